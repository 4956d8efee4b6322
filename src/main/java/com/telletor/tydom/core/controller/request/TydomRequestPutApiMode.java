/*
 * Sends an API mode request to the gateway. It has no parameters, so initialize always succeeds.
 * sendRequest sets STATE_PROCESS and passes only the site address and the request id.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send an api mode request to tydom
 */

public class TydomRequestPutApiMode extends TydomRequest {
    
    public TydomRequestPutApiMode(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // If there is no site, the address argument is null, and the id is passed as a decimal
        // string.
        connectionService.putApiMode(_site != null ? _site.address() : null, String.valueOf(getId()));
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
