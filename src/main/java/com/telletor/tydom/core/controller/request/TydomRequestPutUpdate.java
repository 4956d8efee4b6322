/*
 * Asks the gateway to update. With no payload, initialize always accepts the request. sendRequest
 * marks it as in process and passes the site address and the request id to putUpdate.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send an update request to tydom
 */

public class TydomRequestPutUpdate extends TydomRequest {

    public TydomRequestPutUpdate(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // A null site gives a null address, and the id is turned into its decimal string.
        connectionService.putUpdate(_site != null ? _site.address() : null, String.valueOf(getId()));
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
