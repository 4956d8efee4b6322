package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * Requests the complex metadata of the site's devices. The request reads nothing from its content
 * values, so initialize always succeeds, and sendRequest passes only the site address and the
 * request id as a decimal string to the connection service.
 */
public class TydomRequestGetDeviceCMeta extends TydomRequest {

    private Long _deviceId;
    private Long _endpointId;

    public TydomRequestGetDeviceCMeta(Site site, long requestId, String requestName,
                                      ContentValues contentValues, int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);

    }


    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        // The state is switched before the call so the request already shows as in process once
        // the service has it.
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.getDevicesCMeta(_site != null ? _site.address() : null,
                String.valueOf(getId()));

    }

}
