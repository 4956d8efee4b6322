/*
 * Bodiless request whose path comes from SecureStorageManager.getInternalDataCleared on PATH; this
 * is the same PATH value that ClientRequestPostGroupsFile uses.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetGroupsFile extends ClientRequest {

    private static final String PATH = "lkwQH2D72JJIof+LqJCFwQ";

    public ClientRequestGetGroupsFile(String id){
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
