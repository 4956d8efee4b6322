/*
 * Requests the old configuration file for the site. No input values are needed, so initialize
 * always succeeds, and sendRequest passes only the site address and the request id as a string to
 * the connection service.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

public class TydomRequestGetConfigOldFile extends TydomRequest {

    public TydomRequestGetConfigOldFile(Site site, long requestId, String requestName,
                                        ContentValues contentValues, int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);
    }

    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        // Marks the request as in process before the call is handed over, so its state is already
        // set when a reply can arrive.
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.getConfigOldFile(_site != null ? _site.address() : null, String.valueOf(getId()));

    }

}
