/*
 * Request with no body whose path is the PATH constant run through
 * SecureStorageManager.getInternalDataCleared, with no format arguments applied.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestGetSuspendMoment extends ClientRequest {

    private static final String PATH = "bxibZNyUmy5TYsa4p5KEIj9vo2NKIFkXsF052QWfDBE";

    public ClientRequestGetSuspendMoment(String id){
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
