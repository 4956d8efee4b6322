/*
 * Sends the fields of a TydomDiscovery as a JSON object body to the path obtained by passing PATH
 * through SecureStorageManager.getInternalDataCleared.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.core.io.bean.TydomDiscovery;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequestDiscover extends ClientRequest {

    private TydomDiscovery _discovery;
    private static final String PATH = "2NHQmc6QpwXWkn0okeucRjHTVfuEkaUOPdivsk7iIOs";
    private static final String TAG_PROTOCOL = "protocol";
    private static final String TAG_TYPE = "type";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_NET = "net";


    public ClientRequestDiscover(String id, TydomDiscovery discovery){
        super(id);
        this._discovery = discovery;
    }

    @Override
    public String getRequestBody() {
        // The protocol, type and profile keys are always attempted. The net key is added only when
        // net() is non-null, and org.json drops a key whose value is null. If put throws
        // JSONException, the trace is printed and the object built so far is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TAG_PROTOCOL, _discovery.protocol());
            jsonObject.put(TAG_TYPE, _discovery.type());
            jsonObject.put(TAG_PROFILE, _discovery.profile());
            if(_discovery.net() != null){
                jsonObject.put(TAG_NET, _discovery.net());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getPath() {
        return SecureStorageManager.getInternalDataCleared(PATH);
    }
}
