/*
 * Request with no body whose path is obtained by passing PATH through
 * SecureStorageManager.getInternalDataCleared and returned unformatted.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetDeviceMeta extends ClientRequest {

    private static final String PATH = "peaDrv47WEmPdRjfY1XtHQ";

    public ClientRequestGetDeviceMeta(String id){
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
