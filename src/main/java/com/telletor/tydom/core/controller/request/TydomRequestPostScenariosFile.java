/*
 * Sends a scenarios file to the gateway. The content is taken from the "requestContent" key in the
 * constructor rather than in initialize, so initialize always returns true. sendRequest sets the
 * in-process state before passing address, id and content on.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a scenarios file request to tydom
 */
public class TydomRequestPostScenariosFile extends TydomRequest {
    private String _content;
    
    public TydomRequestPostScenariosFile(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);

        // A missing "requestContent" key leaves _content null, and that null is what sendRequest
        // forwards.
        _content = requestContent.getAsString("requestContent");
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.postScenariosFile(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
