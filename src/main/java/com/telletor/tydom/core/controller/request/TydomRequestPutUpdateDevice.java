/*
 * Asks the gateway to update one device endpoint. initialize reads the device and endpoint ids
 * plus three descriptor strings (PROTOCOL, TYPE, PROFILE), and accepts the request only when all
 * three strings are present. It then builds a TydomDiscovery from them. sendRequest passes that
 * discovery and both ids, as strings, to putUpdateDevice.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a device update request to tydom
 */
public class TydomRequestPutUpdateDevice extends TydomRequest {
    private TydomDiscovery _discovery = null;
    private Long _deviceId= null;
    private Long _endpointId= null;

    public TydomRequestPutUpdateDevice(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        // retrieve device id parameter
        _deviceId = _requestContent.getAsLong("device_id");
        // The two ids are read but never checked. A missing one reaches sendRequest as the text
        // "null" through String.valueOf.
        _endpointId = _requestContent.getAsLong("endpoint_id");
        String protocol = _requestContent.getAsString("PROTOCOL");
        String type = _requestContent.getAsString("TYPE");
        String profile = _requestContent.getAsString("PROFILE");

        // The checks run in order protocol, type, profile, and only the first missing one is
        // logged before the request is rejected.
        if (protocol == null) {
            log.error("protocol not defined in put update device request, ignore it");
            return false;
        } else if (type == null) {
            log.error("type not defined in put update device request, ignore it");
            return false;
        } else if (profile == null) {
            log.error("profile not defined in put update device request, ignore it");
            return false;
        } else {
            // The discovery is built only on this path, so after a rejected initialize it stays
            // null. The fourth argument is passed as null.
            _discovery = TydomDiscovery.create(protocol, type, profile, null);

            // PROTOCOL "p", TYPE "t", PROFILE "f" give "{protocol=p, type=t, profile=f}".
            setParams("{protocol=" + protocol + ", type=" + type + ", profile=" + profile + "}");
            return true;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        connectionService.putUpdateDevice(_site != null ? _site.address() : null,
                String.valueOf(getId()), _discovery, String.valueOf(_deviceId), String.valueOf(_endpointId));
    }
}
