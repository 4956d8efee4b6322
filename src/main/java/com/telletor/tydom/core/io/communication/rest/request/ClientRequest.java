/*
 * Holds the shared state of one request: subclasses supply the path and body, and the caller later
 * passes the reply to addMessage, which records the status, error or decoded content and marks the
 * request complete. Until then isComplete and isSuccess are false, the status code is 0, and the
 * content and error are null.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import android.os.Handler;

import com.telletor.tydom.core.io.communication.rest.BodyAlgorithm;
import com.telletor.tydom.core.io.communication.rest.RestResponse;

public abstract class ClientRequest {

    private String _id;
    private boolean _isComplete = false;
    private boolean _isSuccess = false;
    private int _statusCode;
    private String _error;
    private String _responseContent;

    /**
     * Built during construction, so the no-argument Android Handler binds to the constructing
     * thread's Looper; constructing a request on a thread without a Looper throws.
     */
    private Handler _handler = new Handler();

    protected ClientRequest(String id){
        this._id = id;
    }

    public String getId(){
        return _id;
    }

    public abstract String getPath();

    public abstract String getRequestBody();

    /**
     * A later call overwrites the earlier result, but an ERROR leaves any earlier content in
     * place, and a success leaves any earlier error text.
     */
    public void addMessage(RestResponse message){
        if(message.status() == RestResponse.Status.ERROR) {
            this._isSuccess = false;
            this._isComplete = true;
            this._statusCode = message.statusCode();
            this._error = message.reason();
        } else {
            // The body is decoded before any flag is set, so if decodeBody throws, the request
            // stays incomplete.
            this._responseContent = BodyAlgorithm.decodeBody(message.rawBody(), message.chuncked());
            this._statusCode = message.statusCode();
            this._isSuccess = true;
            this._isComplete = true;
        }
    }

    public String getResponseContent(){
        return _responseContent;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public String getError() {
        return _error;
    }

    public boolean isSuccess(){
        return _isSuccess;
    }

    public boolean isComplete() {
        return _isComplete;
    }

    public Handler getHandler() {
        return _handler;
    }

}
