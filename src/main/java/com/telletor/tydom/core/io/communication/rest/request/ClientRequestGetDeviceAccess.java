/*
 * Request with no body that takes its path from SecureStorageManager.getInternalDataCleared
 * applied to the PATH constant.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetDeviceAccess extends ClientRequest {

    private static final String PATH = "u557EKx1jqt4KyxU+pbU7g";

    public ClientRequestGetDeviceAccess(String id){
        super(id);
    }

    @Override
    public String getPath() {
        return SecureStorageManager.getInternalDataCleared(PATH);
    }

    @Override
    public String getRequestBody() {
        return null;
    }
}
