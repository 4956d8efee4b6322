/*
 * Exposes the presentation view model held by the implementing object.
 */
package com.telletor.tydom.app;

import com.telletor.tydom.app.viewmodel.IPresentationViewModel;

public interface IPresentationViewModelHolder {
    IPresentationViewModel getPresentationVM();
}
