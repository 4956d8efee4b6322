/*
 * Bodiless request whose path comes from SecureStorageManager.getInternalDataCleared on PATH, the
 * same PATH value that ClientRequestPostInfoMigrateFile uses.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetInfoMigrateFile extends ClientRequest {

    private static final String PATH = "U3Ex9u8ahm0KSfwYLh3bHQtu6ReeMjloLjPcNcJILwJbZNqTibppvssgizRHIjWI";

    public ClientRequestGetInfoMigrateFile(String id){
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
