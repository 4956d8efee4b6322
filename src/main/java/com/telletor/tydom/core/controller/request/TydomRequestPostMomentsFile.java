/*
 * Sends a moments file to the gateway through the connection service. The file content is read
 * once, at construction, so initialize has nothing to check and always accepts the request.
 * sendRequest marks the request as in process and then hands over the site address, request id and
 * content.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a moments file request to tydom
 */

public class TydomRequestPostMomentsFile extends TydomRequest {
    private String _content;
    
    public TydomRequestPostMomentsFile(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);

        // requestContent is read directly here, so it must not be null; a missing key leaves
        // _content null.
        _content = requestContent.getAsString("requestContent");
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // A null site sends a null address, and the id goes as its decimal string, so 42 becomes
        // "42".
        connectionService.postMomentsFile(_site != null ? _site.address() : null, String.valueOf(getId()), _content);
    }

    @Override
    public boolean initialize() {
        return true;
    }
}
