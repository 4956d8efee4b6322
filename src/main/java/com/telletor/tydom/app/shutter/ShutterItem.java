/*
 * Holds the state of one shutter or shutter group for the shutter screens. Identity and labels are
 * fixed at construction, and status and display values are changed through setters. The list
 * fragment writes position, errors, defaults, intrusion and validity flags into it when data
 * changes. The list adapter reads them to pick the row's control value, status text and warning
 * icon. Nothing is computed here: each getter returns what was last stored.
 */
package com.telletor.tydom.app.shutter;

import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class ShutterItem {

    /*data properties*/
    private long _id;
    private String _usage;
    private long _uid;
    private long _endpoint_id;
    private ShutterItemType _type;
    private String _headerText;
    private String _detailText;
    private String _image;
    /**
     * Separate from _positionValue: only setPosition and getPosition touch it, while the list
     * adapter reads _positionValue.
     */
    private long _position;
    private boolean _isFavor;
    /**
     * Error count; the list adapter shows the disconnected text and the generic warning icon only
     * when it is strictly above AppUtils.MAX_ERRORS_COUNT.
     */
    private long _errors;
    private boolean _haveIntrusion = false;
    /**
     * Unknown and invalid both make the adapter set the row's control to 100; when the value is
     * not valid, the waiting text replaces the unknown text.
     */
    private boolean _valueIsUnknown;
    private boolean _valueIsValid;
    /**
     * Starts as an empty list, but setDefaults stores whatever it is given, null included, so
     * readers check for null as the adapter does.
     */
    private List<String> _defaults = new ArrayList<>();
    /**
     * Can only go from false to true, through the argument-less setIsGroup; it is kept apart from
     * _type, which the constructor sets.
     */
    private boolean _isGroup = false;
    private boolean _isSwingShutter = false;

    /*display properties*/
    private double _positionValue;
    private int _slopeValue;
    private float _maxValue;
    private float _minValue;
    private float _scaleValue;

    private AppShutterEndpointUtils _endPoint;
    private AppShutterEndpointUtils.ShutterType _shutterType = AppShutterEndpointUtils.ShutterType.shutter;

    /**
     * ShutterItem object.
     */
    public ShutterItem(long id, long uid, String usage, long endpointId, ShutterItemType type, String headerText, String detailText, String image, boolean isFavor) {
        this._id = id;
        this._usage = usage;
        this._uid = uid;
        this._endpoint_id = endpointId;
        this._type = type;
        this._headerText = headerText;
        this._detailText = detailText;
        this._image = image;
        this._isFavor = isFavor;
        // The display range defaults, 0 to 100 with scale 10, are set here; flags start false and
        // counters at 0 from the field defaults.
        this._maxValue = 100;
        this._minValue = 0;
        this._scaleValue = 10;
    }

    public void setValueIsValid(boolean value) {
        _valueIsValid = value;
    }

    public boolean getValueIsValid() {
        return _valueIsValid;
    }

    public void setValueIsUnknown(boolean value) {
        _valueIsUnknown = value;
    }

    public boolean getValueIsUnknown() {
        return _valueIsUnknown;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public String getDetailText() {
        return _detailText;
    }

    public void setDetailText(String _detailText) {
        this._detailText = _detailText;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String _image) {
        this._image = _image;
    }

    public long getId() {
        return _id;
    }

    public long getUid() {
        return _uid;
    }

    public String getUsage() {
        return _usage;
    }

    public long getEndpointId() {
        return _endpoint_id;
    }

    public boolean getIsFavor() {
        return _isFavor;
    }

    public void setIsFavor(boolean value) {
        _isFavor = value;
    }

    public void setPositionValue(double value) {
        _positionValue = value;
    }

    public int getSlopeValue() {
        return _slopeValue;
    }

    public void setSlopeValue(int value) {
        _slopeValue = value;
    }

    /**
     * @return Position value
     */
    public double getPositionValue() {
        return _positionValue;
    }

    public void setMaxValue(float value) {
        _maxValue = value;
    }

    public float getMaxValue() {
        return _maxValue;
    }

    public void setMinValue(float value) {
        _minValue = value;
    }

    public float getMinValue() {
        return _minValue;
    }

    public void setScaleValue(float value) {
        _scaleValue = value;
    }

    public float getScaleValue() {
        return _scaleValue;
    }

    public void setType(ShutterItemType value) {
        _type = value;
    }

    public ShutterItemType getType() {
        return _type;
    }

    public void setShutterType(AppShutterEndpointUtils.ShutterType value) {
        _shutterType = value;
    }

    public AppShutterEndpointUtils.ShutterType getShutterType() {
        return _shutterType;
    }

    public List<String> getDefaults() {
        return _defaults;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getDefaults.
     */
    public void setDefaults(List<String> value) {
        _defaults = value;
    }

    public boolean getIntrusion() {
        return _haveIntrusion;
    }

    public void setIntrusion(boolean value) {
        _haveIntrusion = value;
    }


    public long getErrors() {
        return _errors;
    }

    public void setErrors(long value) {
        _errors = value;
    }

    public boolean isSwingShutter() {
        return _isSwingShutter;
    }

    public void setIsSwingShutter(boolean isSwingShutter) {
        this._isSwingShutter = isSwingShutter;
    }

    public void setIsGroup() {
        this._isGroup = true;
    }

    public boolean getIsGroup() {
        return this._isGroup;
    }

    /**
     * Item kind: single shutter or group.
     */
    public enum ShutterItemType {
        normal,
        group
    }

    public void setPosition(long position) {
        this._position = position;
    }

    public long getPosition() {
        return this._position;
    }

}
