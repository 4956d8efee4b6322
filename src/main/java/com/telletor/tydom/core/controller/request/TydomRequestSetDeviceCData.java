/*
 * Sets one named parameter on a device endpoint. initialize reads the device id, endpoint id,
 * parameter name and parameter data. It rejects the request if any of the first three is missing;
 * the data may be null. sendRequest forwards all four to setDevicesCData, with the ids as decimal
 * strings.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a device cdata request to tydom
 */
public class TydomRequestSetDeviceCData extends TydomRequest {
    private Long _deviceId = null;
    private Long _endpointId = null;
    private String _paramName = null;
    private String _paramData = null;

    public TydomRequestSetDeviceCData(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        // retrieve device id parameter
        _deviceId = _requestContent.getAsLong("device_id");
        _endpointId = _requestContent.getAsLong("endpoint_id");
        _paramName = _requestContent.getAsString("param_name");
        _paramData = _requestContent.getAsString("param_data");

        // The checks run in order device id, endpoint id, parameter name, and the first missing
        // value ends initialize with false. getAsLong also yields null for a value that cannot be
        // read as a long.
        if (_deviceId == null) {
            log.error("device id not defined in request, ignore it");
            return false;
        } else if (_endpointId == null) {
            log.error("device id not defined in request, ignore it");
            return false;
        } else if (_paramName == null) {
            log.error("device id not defined in request, ignore it");
            return false;
        } else {
            // Device 3, endpoint 1, name "level", data "50" give "{device id=3, endpoint id=1,
            // parameter name=level, parameter data=50}".
            setParams("{device id=" + _deviceId + ", endpoint id=" + _endpointId + ", parameter name=" + _paramName + ", parameter data=" + _paramData + "}");
            return true;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // The ids were checked in initialize, so 3 and 1 go as "3" and "1"; this relies on
        // initialize having returned true.
        connectionService.setDevicesCData(_site != null ? _site.address() : null, String.valueOf(getId()), String.valueOf(_deviceId), String.valueOf(_endpointId), _paramName, _paramData);
    }
}
