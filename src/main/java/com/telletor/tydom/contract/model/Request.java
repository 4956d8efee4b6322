/*
 * Mutable in-memory record of one request tied to a site. It holds an id, site and name, plus
 * params, a state code, a status code, error text, and request and response contents. Id, site id,
 * name and request content are fixed at construction; the other fields have setters for later
 * updates.
 */
package com.telletor.tydom.contract.model;

import com.telletor.tydom.contract.TydomContract;

public class Request {

    private long _id;
    private long _siteId;
    private String _name;
    private String _params;
    private int _state;
    private int _statusCode;
    private String _error;
    private String _requestContent;
    private String _responseContent;

    /**
     * Short form for a new request: params, error and both contents start null, and the status
     * code starts at -1.
     */
    public Request(long id, long siteId, String name, int state) {
        this(id, siteId, name, null, state, -1, null, null, null);
    }

    public Request(long id, long siteId, String name, String params, int state, int statusCode,
                   String error, String requestContent, String responseContent) {
        this._id = id;
        this._siteId = siteId;
        this._name = name;
        this._params = params;
        this._state = state;
        this._statusCode = statusCode;
        this._error = error;
        this._requestContent = requestContent;
        this._responseContent = responseContent;
    }

    public long getId() {
        return _id;
    }

    public long getSiteId() {
        return _siteId;
    }

    public String getName() {
        return _name;
    }

    public String getParams() {
        return _params;
    }

    public void setParams(String params) {
        this._params = params;
    }

    public String getError() {
        return _error;
    }

    public void setError(String error) {
        this._error = error;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public void setStatusCode(int statusCode) {
        _statusCode = statusCode;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        this._state = state;
    }

    public String getRequestContent() {
        return _requestContent;
    }

    public String getResponseContent() {
        return _responseContent;
    }

    public void setResponseContent(String responseContent) {
        this._responseContent = responseContent;
    }

    @Override
    public String toString() {
        // State is rendered through TydomContract.TydomRequestContract.stateToString rather than
        // as its raw number; the status code is not included in the string.
        StringBuffer sb = new StringBuffer("Request{");
        sb.append("id=").append(_id);
        sb.append(", site id=").append(_siteId);
        sb.append(", name=").append(_name);
        sb.append(", params=").append(_params);
        sb.append(", _state=").append(TydomContract.TydomRequestContract.stateToString(_state));
        sb.append(", error=").append(_error);
        sb.append(", request content=").append(_requestContent);
        sb.append(", response content=").append(_responseContent);
        sb.append('}');
        return sb.toString();
    }
}
