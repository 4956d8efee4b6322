/*
 * Requests complex data for one device endpoint, optionally narrowed by param_data, and buffers
 * the responses in arrival order. initialize must succeed before sendRequest, because it loads the
 * device and endpoint ids that are sent as strings. setResponseContent appends each response to a
 * synchronized list and getResponseContent removes and returns the oldest one, so several
 * responses can be queued and read one at a time.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TydomRequestGetDeviceCData extends TydomRequest {

    private Long _deviceId;
    private Long _endpointId;
    private String _param;
    /**
     * Synchronized so that setResponseContent and getResponseContent can be called from different
     * threads.
     */
    private List<String> _responseContentList;

    public TydomRequestGetDeviceCData(Site site, long requestId, String requestName,
                                      ContentValues contentValues, int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);
        _responseContentList = Collections.synchronizedList(new ArrayList<String>());
    }

    public boolean initialize() {
        _deviceId = _requestContent.getAsLong("device_id");
        _endpointId = _requestContent.getAsLong("endpoint_id");
        // param_data is optional; when it is absent, null goes to the connection service and the
        // summary shows parameter name=null.
        _param = _requestContent.getAsString("param_data");
        if (_deviceId == null) {
            log.error("device id not defined in get device complex data request, ignore it");
            return false;
        }
        if (_endpointId == null) {
            log.error("device id not defined in get device complex data request, ignore it");
            return false;
        }
        // For device 5, endpoint 2 and parameter level, the summary is {device id=5, endpoint
        // id=2, parameter name=level}.
        setParams("{device id=" + _deviceId + ", endpoint id=" + _endpointId
                + ", parameter name=" + _param + "}");
        return true;
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.getDeviceCData(_site != null ? _site.address() : null,
                String.valueOf(getId()), String.valueOf(_deviceId),
                String.valueOf(_endpointId), _param);

    }

    @Override
    public String getResponseContent() {
        String responseContent = null;
        // The size check and the removal share one lock, so two readers cannot take the same
        // element; an empty list yields null.
        synchronized (_responseContentList) {
            if (_responseContentList.size() > 0) {
                responseContent = _responseContentList.get(0);
                _responseContentList.remove(0);
            }
        }
        return responseContent;
    }

    @Override
    public void setResponseContent(String methodResponse) {
        _responseContentList.add(methodResponse);
    }

}
