/*
 * Sends the content passed to the constructor, unchanged, as the body. It uses the same PATH value
 * as ClientRequestGetGroupsFile, and the two differ only in that this one carries a body.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPostGroupsFile extends ClientRequest {

    private String _content;

    private static final String PATH = "lkwQH2D72JJIof+LqJCFwQ";

    public ClientRequestPostGroupsFile(String id, String content){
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
