/*
 * Asks the gateway to refresh everything. The request carries no payload, so initialize always
 * accepts it. sendRequest marks it as in process and passes only the site address and the request
 * id.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a refresh all request to tydom
 */

public class TydomRequestPostRefreshAll extends TydomRequest {

    public TydomRequestPostRefreshAll(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // The state is set before the call, so the request already reads as in progress while the
        // connection service handles it.
        connectionService.postRefreshAll(_site != null ? _site.address() : null, String.valueOf(getId()));
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
