/*
 * Bodiless request whose path is PATH passed through SecureStorageManager.getInternalDataCleared;
 * it uses the same PATH value as ClientRequestPostSiteFile.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetSiteFile extends ClientRequest {

    private static final String PATH = "FakiWfiXP0vzlMba3P6Tfw";

    public ClientRequestGetSiteFile(String id){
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
