package com.telletor.tydom.contract.managers.impl;

import com.telletor.tydom.contract.model.Endpoint;

public class AppEndpointConso {

    private Endpoint.WithUser _endpoint; // Endpoint with user

    /**
     * Constructor
     *
     * @param endpoint
     */
    public AppEndpointConso(Endpoint.WithUser endpoint) {
        _endpoint = endpoint;
    }

    /**
     * getEndpoint
     *
     * @return the endpoint with its user data
     */
    public Endpoint.WithUser getEndpointWithUser() {
        return this._endpoint;
    }

    /**
     * @return the metaData
     */
    public String getCMetadata() {
        // Returns null when built without an endpoint.
        if (_endpoint != null) {
            return this._endpoint.getCMetadata();
        }
        return null;
    }
}
