package com.telletor.tydom.contract.managers;

import java.util.ArrayList;

/**
 * La modélisation d'un Device pour l'app
 */

public class AppDevice {

    /**
     * _id is shared: setDeviceUid, getDeviceUid and getId all read or write this one field.
     * The endpoint id is kept apart in _endpointId and starts equal to the device uid.
     */
    private long _id;
    private long _endpointId;
    private long _deviceId; // Id du dispositif
    private String _name;
    private String _picto;
    private ArrayList<Long> _endpoints;

    public AppDevice(long deviceUId, long deviceId, String name, String picto)
    {
        _id = deviceUId;
        _endpointId = deviceUId;
        _deviceId = deviceId;
        _name = name;
        _picto = picto;
        _endpoints = new ArrayList<>();
    }

    public void setDeviceUid(long value) {
        _id = value;
    }

    public long getDeviceUid() {
        return _id;
    }

    public long getDeviceId() { return _deviceId; }
    /**
     * Despite its name, this sets _deviceId, not _id.
     */
    public void setId(long value) { _deviceId = value; }

    public void setEndpointId(long value) {
        _endpointId = value;
    }

    public long getEndpointId() {
        return _endpointId;
    }

    public long getId() { return _id; }

    public void clearEndpointsList() { _endpoints.clear(); }

    public void addEndpoint(long endpoint) { _endpoints.add(endpoint); }

    public boolean hasEndpoint(long endpoint) {

        for (long ep : _endpoints) {
            if (ep == endpoint)
                return true;
        }

        return false;
    }

    /**
     * Keeps the caller's list, not a copy. A null list makes hasEndpoint and addEndpoint throw.
     */
    public void setEndpoints(ArrayList<Long> endpoints) { _endpoints = endpoints; }

    public ArrayList<Long> getEndpoints() { return _endpoints; }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public String getPicto() { return _picto; }

    public void setPicto(String value) {
        _picto = value;
    }
}
