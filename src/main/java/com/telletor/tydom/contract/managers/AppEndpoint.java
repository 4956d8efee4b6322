/*
 * Holds the app-side state of one controllable endpoint: the ids that tie it to a remote device,
 * display data, a numeric value with validity flags and a min/max/step range, and extra state for
 * thermal, shutter, detection and door endpoints. The constructor fills only the common identity
 * and value fields. Every type-specific field keeps its Java default (0, false or null) until its
 * own setter is called. Implementing IControllable lets callers read endpoints and groups through
 * the same accessors.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.ArrayList;
import java.util.List;

/**
 * La modélisation d'un dispositif pour l'app
 */

public class AppEndpoint
        implements IControllable
{
    /**
     * This empty list is always replaced by the constructor's defaults argument, which is kept as
     * passed, so getDefaults can return null if null was given.
     */
    private List<String> _defaults = new ArrayList<>();

    /**
     * Endpoint uid from the constructor's first argument, read by getId; it is distinct from
     * _endpointId and from the device ids.
     */
    private long _id;
    private long _deviceUid; // Uid du device distant
    private long _deviceId; // Id du dispositif
    private long _endpointId;
    private String _name;
    private String _picto;
    /**
     * Exposed as the "first" usage through getFirstUsage/setFirstUsage, paired with _lastUsage.
     */
    private AppUsage _usage;
    private AppUsage _lastUsage;
    private String _type;
    private boolean _favorite;
    private long _position;
    /**
     * Meaningful only together with _valueIsValid and _valueIsUnknown, which have no setters and
     * so stay as constructed.
     */
    private double _value;
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    /**
     * Range and step for the value; setters may change them independently, and nothing here checks
     * that min <= max.
     */
    private double _minValue;
    private double _maxValue;
    private double _stepValue;
    /**
     * Set only by the constructor; there is no setter.
     */
    private long _errors;
    private boolean _isTrigger;

    /**
     * None of the fields from here down are constructor arguments, so they start at 0, false or
     * null.
     */
    private double _hygrometry;
    private int _slopeValue;
    private boolean _isIntrusion;
    private boolean _isSwingShutter;

    private int _hvacModeFlags;
    private AppHvacEndpointUtils.HvacThermicLevelState _hvacThermicLevelState;

    private int _authorizationFlags;
    private int _authorization;
    private double _temperature;
    private boolean _isDoOpen;
    private boolean _issueOpen;
    private boolean _absence;
    private boolean _antiFrost;
    private boolean _isShutterProtocol;
    /**
     * Each detection or door state is a triple: the enum value (null until set), a validity flag
     * and an unknown flag (both false until set).
     */
    private AppDetectEndpointUtils.PodPosition _podPosition;
    private boolean _podPositionValidity;
    private boolean _podPositionUnknown;
    private AppDetectEndpointUtils.WindowState _windowState;
    private boolean _windowStateValidity;
    private boolean _windowStateUnknown;
    private AppBelmDoorEndpointUtils.DoorPosition _belmDoorPosition;
    private boolean _belmDoorPositionValidity;
    private boolean _belmDoorPositionUnknown;
    private AppShutterEndpointUtils.ShutterType _shutterType;

    /**
     * Note the parameter order minValue, maxValue, which is the reverse of AppGroup's constructor.
     */
    public AppEndpoint(long endpointUid, long deviceUid, long deviceId, long endpointId, String name, String picto, AppUsage firstUsage, AppUsage lastUsage, String type, boolean favorite, long position, double value, boolean valueIsValid, boolean valueIsUnknown, double minValue, double maxValue, double stepValue, long errors, boolean isTrigger, List<String> defaults)
    {
        _id = endpointUid;
        _deviceUid = deviceUid; // Uid du device distant
        _deviceId = deviceId; // Id du dispositif
        _endpointId = endpointId;
        _name = name;
        _picto = picto;
        _usage = firstUsage;
        _lastUsage = lastUsage;
        _type = type;
        _favorite = favorite;
        _position = position;
        _value = value;
        _valueIsValid = valueIsValid;
        _valueIsUnknown = valueIsUnknown;
        _minValue = minValue;
        _maxValue = maxValue;
        _stepValue = stepValue;
        _errors = errors;
        _isTrigger = isTrigger;
        _defaults = defaults;
    }

    public void setDeviceUid(long value) {
        _deviceUid = value;
    }

    public long getDeviceId() { return _deviceId; }
    public long getDeviceUid() {
        return _deviceUid;
    }

    public void setId(long value) {
        _id = value;
    }
    public long getId() {
        return _id;
    }

    public void setEndpointId(long value) {
        _endpointId = value;
    }
    public long getEndpointId() {
        return _endpointId;
    }

    public String getName() {
        return _name;
    }
    public void setName(String value) {
        _name = value;
    }

    public AppUsage getFirstUsage() {
        return _usage;
    }
    public AppUsage getLastUsage() {
        return _lastUsage;
    }
    public void setFirstUsage(AppUsage firstUsage) {
        _usage = firstUsage;
    }
    public void setLastUsage(AppUsage lastUsage) {
        _lastUsage = lastUsage;
    }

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
    /**
     * Takes an int, widened to the long field, so positions beyond the int range cannot be set
     * here.
     */
    public void setPosition(int value) {
        _position = value;
    }

    public void setValue(double value) {
        _value = value;
    }
    public double getValue() {
        return _value;
    }

    /**
     * Fixed at construction; no setter exists for this or valueIsUnknown.
     */
    public boolean valueIsValid() {
        return _valueIsValid;
    }
    public boolean valueIsUnknown() {
        return _valueIsUnknown;
    }

    public void setMinValue(double value) {
        _minValue = value;
    }
    public double getMinValue() {
        return _minValue;
    }

    public void setMaxValue(double value) {
        _maxValue = value;
    }
    public double getMaxValue() {
        return _maxValue;
    }

    public void setStepValue(double value) {
        _stepValue = value;
    }
    public double getStepValue() {
        return _stepValue;
    }

    public long getErrors() {
        return _errors;
    }
    public boolean getIsTrigger() { return _isTrigger; }

    public List<String> getDefaults() {
        return _defaults;
    }

    public void setHygrometry(double value) {
        _hygrometry = value;
    }
    public double getHygrometry() {
        return _hygrometry;
    }

    //INTRUSION///

    public boolean getIntrusion() {
        return _isIntrusion;
    }
    public void setIntrusion(boolean value) { _isIntrusion = value; }

    //PERSIENNES ORIENTABLES //
    public boolean getIsSwingShutter() { return _isSwingShutter;  }
    public void setIsSwingShutter(boolean value) { _isSwingShutter = value; }

    public int getSlope() {
        return _slopeValue;
    }
    public void setSlope(int value) {
        _slopeValue = value;
    }

    public AppShutterEndpointUtils.ShutterType getShutterType()
    {
        return _shutterType;
    }
    public void setShutterType(AppShutterEndpointUtils.ShutterType value)
    {
        _shutterType = value;
    }

    public AppHvacEndpointUtils.HvacThermicLevelState getHvacThermicLevelState() { return _hvacThermicLevelState; }

    public void setHvacThermicLevelState(AppHvacEndpointUtils.HvacThermicLevelState hvacThermicLevelState) {
        _hvacThermicLevelState = hvacThermicLevelState;
    }

    public void setAuthorization(int authorization) {
        _authorization = authorization;
    }
    public int getAuthorization() {
        return _authorization;
    }

    public void setAuthorizationFlags(int authorizationFlags) {
        _authorizationFlags = authorizationFlags;
    }
    public int getAuthorizationFlags() {
        return _authorizationFlags;
    }

    public void setTemperature(double temperature) {
        _temperature = temperature;
    }
    public double getTemperature() {
        return _temperature;
    }

    /**
     * Assigns and then returns the new value, so the call can be used inside an expression.
     */
    public boolean setAbsence(boolean absence) {
        return _absence = absence;
    }
    public boolean getAbsence() {
        return _absence;
    }

    /**
     * Same assign-and-return pattern as setAbsence.
     */
    public boolean setAntiFrost(boolean antiFrost) {
        return _antiFrost = antiFrost;
    }
    public boolean getAntiFrost() {
        return _antiFrost;
    }

    /**
     * Same assign-and-return pattern as setAbsence.
     */
    public boolean setIssueOpen(boolean issueOpen) { return _issueOpen = issueOpen; }
    public boolean getIssueOpen() {
        return _issueOpen;
    }

    public boolean getIsShutterProtocol() {return _isShutterProtocol; }
    public void setIsShutterProtocol(boolean isShutterProtocol) {_isShutterProtocol = isShutterProtocol; }


    // DETECTION //
    public AppDetectEndpointUtils.PodPosition getPodPosition() {
        return _podPosition;
    }

    public void setPodPosition(AppDetectEndpointUtils.PodPosition podPosition) {
        _podPosition = podPosition;
    }

    /**
     * Read together with getPodPosition and podPositionIsUnknown to decide whether the pod
     * position can be shown.
     */
    public boolean podPositionIsValid() {
        return _podPositionValidity;
    }
    public void setPodPositionValidity(boolean value) { _podPositionValidity = value; }

    public boolean podPositionIsUnknown() { return _podPositionUnknown;    }
    public void setPodPositionUnknown(boolean value) {
        _podPositionUnknown = value;
    }

    public AppDetectEndpointUtils.WindowState getWindowState() {
        return _windowState;
    }

    public void setWindowState(AppDetectEndpointUtils.WindowState windowState) {
        _windowState = windowState;
    }

    /**
     * Read together with getWindowState and windowStateIsUnknown; both flags are false until their
     * setters run.
     */
    public boolean windowStateIsValid() {
        return _windowStateValidity;
    }
    public void setWindowStateValidity(boolean value) { _windowStateValidity = value; }

    public boolean windowStateIsUnknown() { return _windowStateUnknown;  }
    public void setWindowStateUnknown(boolean value) {
        _windowStateUnknown = value;
    }

    public boolean isDoOpen() {
        return _isDoOpen;
    }

    public void setDoOpen(boolean doOpen) {
        _isDoOpen = doOpen;
    }

    //HVAC Modes//
    public int getHvacModeFlags() {
        return _hvacModeFlags;
    }
    public void setHvacModeFlags(int hvacModeFlags) {
        _hvacModeFlags = hvacModeFlags;
    }

    // DEPORTATION PORTE BELM //
    public AppBelmDoorEndpointUtils.DoorPosition getBelmDoorPosition() {
        return _belmDoorPosition;
    }

    public void setBelmDoorPosition(AppBelmDoorEndpointUtils.DoorPosition belmDoorPosition) {
        _belmDoorPosition = belmDoorPosition;
    }

    /**
     * Read with getBelmDoorPosition and belmDoorPositionIsUnknown, in the same pattern as the
     * detection triples.
     */
    public boolean belmDoorPositionIsValid() {
        return _belmDoorPositionValidity;
    }
    public void setBelmDoorPositionValidity(boolean value) { _belmDoorPositionValidity = value; }

    public boolean belmDoorPositionIsUnknown() { return _belmDoorPositionUnknown;    }
    public void setBelmDoorPositionUnknown(boolean value) {
        _belmDoorPositionUnknown = value;
    }
}
