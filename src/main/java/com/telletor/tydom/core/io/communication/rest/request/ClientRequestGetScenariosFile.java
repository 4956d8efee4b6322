/*
 * Request with no body whose path comes from SecureStorageManager.getInternalDataCleared on PATH;
 * it uses the same PATH value as ClientRequestPostScenariosFile.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetScenariosFile extends ClientRequest {

    private static final String PATH = "RSTalzsLK9fRAoZzBKu/Tg";

    public ClientRequestGetScenariosFile(String id){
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
