/*
 * Bodiless request whose path is the cleared PATH string used as a String.format pattern filled
 * with three stored values.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetDeviceCData extends ClientRequest {

    private String _deviceId;
    private String _endpointId;
    private String _param;

    private static final String PATH = "XZvx26M0UeI+bvSLLPo/HocIRPyc/rO4CEr6z8x3hUVgj7XGnDecEWDYPgLjsvd8";

    public ClientRequestGetDeviceCData(String id, String deviceId, String endpointId, String param){
        super(id);
        this._deviceId = deviceId;
        this._endpointId = endpointId;
        this._param = param;
    }

    @Override
    public String getPath() {
        // The arguments go in the order deviceId, endpointId, param, so the pattern's placeholders
        // must expect them in that order; too few placeholders leave the extra values unused.
        return String.format(SecureStorageManager.getInternalDataCleared(PATH), _deviceId, _endpointId, _param);
    }

    @Override
    public String getRequestBody() {
        return null;
    }
}
