/*
 * Callback through which a listener receives one changed controllable.
 */
package com.telletor.tydom.app.viewmodel;

import com.telletor.tydom.endpointmodel.models.IControllable;

public interface ICommandListener {
    void onDataChange(IControllable controllable);
}
