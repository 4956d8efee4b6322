/*
 * Sets data on a device endpoint. initialize requires both the device and endpoint ids and treats
 * the data as optional. sendRequest then forwards the ids as decimal strings with the data to
 * setDevicesData, after marking the request as in process.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a device data request to tydom
 */
public class TydomRequestSetDeviceData extends TydomRequest {
    private Long _deviceId= null;
    private Long _endpointId= null;
    private String _paramData = null;

    public TydomRequestSetDeviceData(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        // retrieve device id parameter
        _deviceId = _requestContent.getAsLong("device_id");
        _endpointId = _requestContent.getAsLong("endpoint_id");
        _paramData = _requestContent.getAsString("param_data");

        // The device id is checked first, then the endpoint id. A value that is absent or cannot
        // be read as a long counts as missing and rejects the request.
        if (_deviceId == null) {
            log.error("device id not defined in request, ignore it");
            return false;
        } else if (_endpointId == null) {
            log.error("device id not defined in request, ignore it");
            return false;
        } else {
            // Device 3, endpoint 1 and data "on" give "{device id=3, endpoint id=1, parameter
            // data=on}".
            setParams("{device id=" + _deviceId + ", endpoint id=" + _endpointId + ", parameter data=" + _paramData + "}");
            return true;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // A null data value is forwarded as null, while the two ids, already checked, become
        // strings such as "3".
        connectionService.setDevicesData(_site != null ? _site.address() : null, String.valueOf(getId()), String.valueOf(_deviceId), String.valueOf(_endpointId), _paramData);
    }
}
