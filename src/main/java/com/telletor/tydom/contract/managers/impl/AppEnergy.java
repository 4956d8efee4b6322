/*
 * Mutable holder for one energy record: an id, a type string, a cost, an intermediate counter and
 * a razDateCounter value, each with a getter and a setter and no validation.
 */
package com.telletor.tydom.contract.managers.impl;

public class AppEnergy {

    long _id;
    String _type;
    /**
     * Boxed types, so cost, intermediateCounter and razDateCounter may hold null and are handed
     * back as given.
     */
    Double _cost;
    Double _intermediateCounter;
    Long _razDateCounter;

    /**
     * Every argument is stored as passed, with no checks or defaults applied.
     */
    public AppEnergy(long id, String type, Double _cost, Double _intermediateCounter, Long _razDateCounter) {
        super();
        this._id = id;
        this._type = type;
        this._cost = _cost;
        this._intermediateCounter = _intermediateCounter;
        this._razDateCounter = _razDateCounter;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public Double getCost() {
        return _cost;
    }

    public void setCost(Double cost) {
        this._cost = cost;
    }

    public Double getIntermediateCounter() {
        return _intermediateCounter;
    }

    public void setIntermediateCounter(Double intermediateCounter) {
        this._intermediateCounter = intermediateCounter;
    }

    public Long getRazDateCounter() {
        return _razDateCounter;
    }

    public void setRazDateCounter(Long razDateCounter) {
        this._razDateCounter = razDateCounter;
    }

}
