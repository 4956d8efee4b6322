/*
 * Sends data for one group to the gateway. initialize reads the group id and the parameter data,
 * and accepts the request only when the id is present. sendRequest then passes the id as a decimal
 * string together with the data to putGroupData.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a group data request to tydom
 */
public class TydomRequestPutGroupData extends TydomRequest {
    private Long _groupId = null;
    private String _paramData = null;

    public TydomRequestPutGroupData(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        // retrieve group id parameter
        _groupId = _requestContent.getAsLong("_id");
        // The data is optional: a null value neither rejects the request nor stops it being
        // forwarded.
        _paramData = _requestContent.getAsString("param_data");
        
        // getAsLong gives null when "_id" is absent or cannot be read as a long, which is the only
        // rejection case.
        if (_groupId == null) {
            log.error("group id not defined in request, ignore it");
            return false;
        } else {
            // Group 7 with data "on" gives "{group id=7, parameter data=on}".
            setParams("{group id=" + _groupId + ", parameter data=" + _paramData + "}");
            return true;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putGroupData(_site != null ? _site.address() : null, String.valueOf(getId()), String.valueOf(_groupId), _paramData);
    }
}
