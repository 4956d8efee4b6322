/*
 * Sends a clock value to the gateway. Unlike the file requests, the content is read in initialize,
 * so initialize must run before sendRequest or _content is still null when sent. initialize also
 * records the content in the request params.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a clock request to tydom
 */

public class TydomRequestPutClock extends TydomRequest {
    private String _content;
    
    public TydomRequestPutClock(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        _content = _requestContent.getAsString("requestContent");
        
        // Content "abc" gives "{parameter data=abc}"; a missing key gives "{parameter data=null}"
        // because concatenation prints null as "null".
        setParams("{parameter data=" + _content + "}");
        return true;
    }
    
    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putClock(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }
}
