/*
 * Request with no body whose path is the PATH constant passed through
 * SecureStorageManager.getInternalDataCleared.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetInfo extends ClientRequest {

    private static final String PATH =  "gi6hMjyu12CZWtzTjUfD7Q";

    public ClientRequestGetInfo(String id){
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
