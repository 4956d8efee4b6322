/*
 * Sends a site file to the gateway. The file body is captured from "requestContent" when the
 * object is built, so initialize has no condition to check and returns true. sendRequest marks the
 * request as in process, then forwards it.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a site file request to tydom
 */
public class TydomRequestPostSiteFile extends TydomRequest {
    private String _content;
    
    public TydomRequestPostSiteFile(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);

        // requestContent must be non-null here; without the key, _content stays null and is sent
        // as such.
        _content = requestContent.getAsString("requestContent");
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.postSiteFile(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
