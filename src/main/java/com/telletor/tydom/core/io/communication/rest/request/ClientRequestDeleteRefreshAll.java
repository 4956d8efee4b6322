/*
 * Bodiless request whose path is the PATH constant passed through
 * SecureStorageManager.getInternalDataCleared; it uses the same PATH value as
 * ClientRequestPostRefreshAll.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestDeleteRefreshAll extends  ClientRequest {

    private static final String PATH = "Z77uYDuRnroPPZ6l8DspDw";

    public ClientRequestDeleteRefreshAll(String id){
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
