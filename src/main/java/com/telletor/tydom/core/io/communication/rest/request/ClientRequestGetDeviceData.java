/*
 * Bodiless request taking its path from SecureStorageManager.getInternalDataCleared applied to
 * PATH; getRequestBody returns null.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetDeviceData extends ClientRequest {

    private static final String PATH = "gpb92T1QslYdPN+jkuyYvA";

    public ClientRequestGetDeviceData(String id){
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
