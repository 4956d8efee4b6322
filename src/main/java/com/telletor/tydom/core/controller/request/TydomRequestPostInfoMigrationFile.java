/*
 * Uploads a migration information file whose body comes from the requestContent value read in the
 * constructor. initialize always returns true. sendRequest marks the request as in process before
 * passing the site address, the request id as a string and the body to the connection service.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

public class TydomRequestPostInfoMigrationFile extends TydomRequest {

    private String _content;


    public TydomRequestPostInfoMigrationFile(Site site, long requestId, String requestName,
                                             ContentValues contentValues, int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);
        // getAsString returns null when requestContent is absent, and that null is what
        // sendRequest later forwards.
        _content = contentValues.getAsString("requestContent");
    }


    @Override
    public boolean initialize() {
        return true;
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.postInfoMigrateFile(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }

}
