/*
 * Exposes the control view model held by the implementing object.
 */
package com.telletor.tydom.app;

import com.telletor.tydom.app.viewmodel.IControlViewModel;

public interface IControlViewModelHolder {
    IControlViewModel getControlViewModel();
}
