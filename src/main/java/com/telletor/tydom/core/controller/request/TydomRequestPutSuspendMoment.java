/*
 * Sends a suspend-moment value to the gateway. initialize copies "requestContent" into _content
 * and into the params, and always returns true. sendRequest forwards that content, so calling it
 * before initialize would send null.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a suspend moment request to tydom
 */

public class TydomRequestPutSuspendMoment extends TydomRequest {
    private String _content;
    
    public TydomRequestPutSuspendMoment(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        _content = _requestContent.getAsString("requestContent");
        
        // The content is also kept in readable form for the request params, as in "{parameter
        // data=abc}".
        setParams("{parameter data=" + _content + "}");
        return true;
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putSuspendMoment(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }
}
