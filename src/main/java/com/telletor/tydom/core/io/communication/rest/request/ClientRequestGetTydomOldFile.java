/*
 * Bodiless request whose path is obtained by passing its PATH constant through
 * SecureStorageManager.getInternalDataCleared; getRequestBody returns null.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetTydomOldFile extends ClientRequest {

    private static final String PATH = "U3Ex9u8ahm0KSfwYLh3bHQ3mO7rWVq3jWmu7KNWsjfQ";

    public ClientRequestGetTydomOldFile(String id){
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
