/*
 * Bodiless request whose path is the PATH constant passed through
 * SecureStorageManager.getInternalDataCleared and then used as a String.format pattern filled with
 * the device id.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestDeleteDevice extends  ClientRequest {

    private String _deviceId;
    private static final String PATH = "2kyfEAHlqWu2q2gmJddakA";

    public ClientRequestDeleteDevice(String id, String deviceId){
        super(id);
        this._deviceId = deviceId;
    }

    @Override
    public String getPath() {
        // If the pattern asks for more than one argument, String.format throws
        // MissingFormatArgumentException.
        return String.format(SecureStorageManager.getInternalDataCleared(PATH), _deviceId);
    }

    @Override
    public String getRequestBody() {
        return null;
    }
}
