/*
 * Sends a geolocation value to the gateway. initialize reads the "requestContent" value and stores
 * it as params; it always returns true. sendRequest depends on that earlier call, since it
 * forwards the _content filled there.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a geoloc request to tydom
 */

public class TydomRequestPutGeoloc extends TydomRequest {
    private String _content;
    
    public TydomRequestPutGeoloc(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        _content = _requestContent.getAsString("requestContent");

        // The params text only wraps the content, so "x" becomes "{parameter data=x}"; it is not
        // what gets sent.
        setParams("{parameter data=" + _content + "}");
        return true;
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putGeoloc(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }
}
