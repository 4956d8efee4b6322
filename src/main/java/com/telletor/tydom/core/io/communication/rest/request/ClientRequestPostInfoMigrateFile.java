/*
 * Sends the constructor's content string, unchanged, as the body. It uses the same PATH value as
 * ClientRequestGetInfoMigrateFile, so the two share a path, and this one alone carries a body.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPostInfoMigrateFile extends ClientRequest {

    private String _content;

    private static final String PATH = "U3Ex9u8ahm0KSfwYLh3bHQtu6ReeMjloLjPcNcJILwJbZNqTibppvssgizRHIjWI";

    public ClientRequestPostInfoMigrateFile(String id, String content){
        super(id);
        this._content = content;
    }


    @Override
    public String getRequestBody() {
        return _content;
    }

    @Override
    public String getPath() {
        return SecureStorageManager.getInternalDataCleared(PATH);
    }
}
