/*
 * Sends a gateway password change. initialize reads the content from "requestContent" and always
 * returns true. It must run before sendRequest, which forwards that _content to putPassword after
 * setting the in-process state.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a gateway password request to tydom
 */
public class TydomRequestPutPassword extends TydomRequest {
    private String _content;
    
    public TydomRequestPutPassword(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        _content = _requestContent.getAsString("requestContent");

        // The params string embeds the same content that will be sent, so content "p" gives
        // "{parameter data=p}".
        setParams("{parameter data=" + _content + "}");
        return true;
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putPassword(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }
}
