/*
 * Sends the content string given at construction, unchanged, as the body. The path is obtained by
 * passing PATH through SecureStorageManager.getInternalDataCleared.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPostBddMigrateFile extends ClientRequest {

    private String _content;

    private static final String PATH = "U3Ex9u8ahm0KSfwYLh3bHapqf+Ra8c0JGo18US5kjNI";

    public ClientRequestPostBddMigrateFile(String id, String content){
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
