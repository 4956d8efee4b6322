/*
 * Sends the content passed at construction, unchanged, as the body. It uses the same PATH value as
 * ClientRequestGetSiteFile, and the two differ only in that this one carries a body.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPostSiteFile extends ClientRequest {

    private String _content;

    private static final String PATH = "FakiWfiXP0vzlMba3P6Tfw";

    public ClientRequestPostSiteFile(String id, String content){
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
