/*
 * Request with no body whose path is PATH run through SecureStorageManager.getInternalDataCleared;
 * it uses the same PATH value as ClientRequestPostMomentsFile.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetMomentsFile extends ClientRequest {

    private static final String PATH = "jZ5bbDUy3V5+rzZIUwO5sA";

    public ClientRequestGetMomentsFile(String id){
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
