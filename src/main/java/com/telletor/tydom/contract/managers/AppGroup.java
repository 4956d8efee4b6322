/*
 * Models a group of endpoint ids that can be driven like a single endpoint through IControllable
 * and sorted by position. A single _id answers every id accessor. Endpoint-only state (hygrometry,
 * slope, intrusion, swing shutter, trigger) returns fixed values, and getShutterType always
 * reports a plain shutter. A widget behaviour JSON string can be read or edited key by key; the
 * setter returns the edited text without storing it.
 */
package com.telletor.tydom.contract.managers;

import android.support.annotation.NonNull;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * La modélisation d'un groupe pour l'app
 */

public class AppGroup implements IControllable, Comparable
{
    /**
     * Backs setDeviceUid, setId and setEndpointId and all their getters, so changing any one of
     * them changes every id the group reports.
     */
    private long _id;
    private String _name;
    private String _picto;
    private boolean _isGroupAll;
    private AppUsage _firstUsage;
    /**
     * Not a constructor argument; null until setLastUsage is called.
     */
    private AppUsage _lastUsage;
    private String _type;
    private long _position;
    private boolean _favorite;
    /**
     * Holds endpoint ids, duplicates allowed. The constructor turns null into an empty list, but
     * setEndpoints stores its argument as given, so callers should pass a non-null list.
     */
    private ArrayList<Long> _endpoints;
    private double _value;
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    private double _minValue;
    private double _maxValue;
    private double _stepValue;
    private long _errors;

    /**
     * JSON object text, possibly null, used by the widget behaviour helpers below.
     */
    private String _widgetBehavior;

    /**
     * These fields are not constructor arguments and start at null, 0 or false.
     */
    private AppHvacEndpointUtils.HvacThermicLevelState _hvacThermicLevelState;
    private int _authorization;
    private AppDetectEndpointUtils.WindowState _windowState;
    private boolean _isDoOpen;
    private int _hvacModeFlags;

    /**
     * Takes maxValue before minValue, the reverse of AppEndpoint's constructor. Last usage and the
     * thermal, authorization and window fields are left unset.
     */
    public AppGroup(long groupUid, String name, String picto, boolean isGroupAll, AppUsage firstUsage, String type, String widgetBehavior, boolean favorite, long position, ArrayList<Long> endpoints, double value, boolean valueIsValid, boolean valueIsUnknown, double maxValue, double minValue, double stepValue, long errors)
    {
        _id = groupUid;
        _name = name;
        _picto = picto;
        _isGroupAll = isGroupAll;
        _firstUsage = firstUsage;
        _type = type;
        _position = position;
        _favorite = favorite;
        _endpoints = (endpoints == null) ? new ArrayList<Long>() : endpoints;
        _value = value;
        _valueIsValid = valueIsValid;
        _valueIsUnknown = valueIsUnknown;
        _minValue = minValue;
        _maxValue = maxValue;
        _stepValue = stepValue;
        _errors = errors;
        _widgetBehavior =widgetBehavior;
    }

    public void setDeviceUid(long value) { _id = value; }
    public long getDeviceUid() {
        return _id;
    }

    public void setId(long value) { _id = value; }
    public long getDeviceId() { return _id; }
    public long getId() { return _id; }

    public void setEndpointId(long value) { _id = value; }
    public long getEndpointId() { return _id; }

    public void clearEndpointsList() { _endpoints.clear(); }

    public void addEndpoint(long endpoint) { _endpoints.add(endpoint); }

    /**
     * Linear scan over the list, unboxing each Long; returns true at the first match, so
     * duplicates do not matter.
     */
    public boolean hasEndpoint(long endpoint) {

        for (long ep : _endpoints) {
            if (ep == endpoint)
                return true;
        }

        return false;
    }

    public void setEndpoints(ArrayList<Long> endpoints) { _endpoints = endpoints; }

    public ArrayList<Long> getEndpoints() { return _endpoints; }

    public String getName() {
        return _name;
    }

    public void setName(String value) {
        _name = value;
    }

    public boolean isGroupAll() { return _isGroupAll; }
    public void setGroupAll(boolean value) { _isGroupAll = value; }

    public AppUsage getFirstUsage() { return _firstUsage; }
    public AppUsage getLastUsage() { return _lastUsage; }
    public void setFirstUsage(AppUsage value) { _firstUsage = value; }
    public void setLastUsage(AppUsage value) { _lastUsage = value; }

    public String getType() { return _type; }
    public void setType(String value) { _type = value; }

    public String getPicto() {
        return _picto;
    }
    public void setPicto(String value) {
        _picto = value;
    }

    public boolean getFavorite() {
        return _favorite;
    }
    public void setFavorite(boolean value) {
        _favorite = value;
    }

    public long getPosition() {
        return _position;
    }
    public void setPosition(int value) {
        _position = value;
    }

    /**
     * Casts the argument to AppGroup, so any other type throws ClassCastException. It returns the
     * sign of the position difference, e.g. positions 3 and 5 give diff -2 and result -1, which
     * sorts 3 first.
     */
    public int compareTo(@NonNull Object other) {

        long thisPosition = this.getPosition();
        long otherPosition = ((AppGroup)other).getPosition();

        //ascending order
        long diff =  thisPosition - otherPosition;

        if (diff > 0)
            return 1;
        else if (diff == 0)
            return 0;
        else
            return -1;
    }

    public double getValue() {
        return _value;
    }

    public boolean valueIsValid() {
        return _valueIsValid;
    }

    public boolean valueIsUnknown() {
        return _valueIsUnknown;
    }

    public double getMinValue() {
        return _minValue;
    }

    public double getMaxValue() {
        return _maxValue;
    }

    public double getStepValue() {
        return _stepValue;
    }

    public long getErrors() {
        return _errors;
    }

    /**
     * Returns a new empty list on each call because groups carry no defaults.
     */
    public List<String> getDefaults() {
        return new ArrayList<>();
    }

    public void setHvacModeFlags(int value) {
        _hvacModeFlags = value;
    }

    public int getHvacModeFlags() {
        return _hvacModeFlags;
    }

    //VOLETS ROULANTS

    public AppShutterEndpointUtils.ShutterType getShutterType() { return AppShutterEndpointUtils.ShutterType.shutter; }

    // Température
    public AppHvacEndpointUtils.HvacThermicLevelState getHvacThermicLevelState() {
        return _hvacThermicLevelState;

    }

    public void setHvacThermicLevelState(AppHvacEndpointUtils.HvacThermicLevelState hvacThermicLevelState) {
        _hvacThermicLevelState = hvacThermicLevelState;
    }

    public void setAuthorization(int authorization) {
        _authorization = authorization;
    }

    public int getAuthorization() {
        return _authorization;
    }

    public AppDetectEndpointUtils.WindowState getWindowState() {
        return _windowState;
    }

    public void setWindowState(AppDetectEndpointUtils.WindowState windowState) {
        this._windowState = windowState;
    }

    public boolean isDoOpen() {
        return _isDoOpen;
    }

    public void setDoOpen(boolean isDoOpen) {
        this._isDoOpen = isDoOpen;
    }

    /**
     * Groups have no hygrometry, slope, intrusion, swing or trigger state, so these accessors
     * return 0 or false.
     */
    public double getHygrometry() {
        return 0;
    }

    public int getSlope() { return 0;  }

    public boolean getIntrusion() {
        return false;
    }

    public boolean getIsSwingShutter() {
        return false;
    }

    public boolean getIsTrigger() { return false; }

    // WIDGET BEHAVIOR

    public String getWidgetBehavior() { return _widgetBehavior; }

    /**
     * Builds a new JSON text with key set to value and returns it without storing it; the caller
     * must keep the result. Example: with no behaviour yet, key "a" and value "b" give {"a":"b"}.
     * If parsing fails, the current text is returned unchanged.
     */
    public String setWidgetBehaviorElement(String key,String value){
        try {

            // A null behaviour is treated as an empty JSON object so that the first key can be
            // added.
            String widgetBehavior = _widgetBehavior == null ? "{}" : _widgetBehavior;
            JSONObject oldBehavior = new JSONObject(widgetBehavior);

            // put replaces any existing value for the same key.
            oldBehavior.put(key,value);

            return oldBehavior.toString();
        }catch (JSONException err) {
        }

        return getWidgetBehavior();
    }

    /**
     * Returns the key's value converted to a string, or null when there is no behaviour, the key
     * is absent or the text is not valid JSON.
     */
    public String getWidgetBehaviorElement(String key){
        if(_widgetBehavior == null)return null;

        try {
            JSONObject oldBehavior = new JSONObject(_widgetBehavior);
            return oldBehavior.has(key) ? oldBehavior.get(key).toString() : null;

        }catch (JSONException err) {
        }

        return null;
    }
}
