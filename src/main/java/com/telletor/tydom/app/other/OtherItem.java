/*
 * Holds the state of one "other" item: fixed ids, a header and type, and mutable display, value,
 * range, error, favourite and trigger fields. OtherControlFragment reads getId to match tabs to
 * endpointId and getHeaderText for tab titles. Until the setters are called, the range is 0 to 100
 * with a scale of 10, the value and error count are 0, and every flag except the favourite is
 * false.
 */
package com.telletor.tydom.app.other;

import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class OtherItem {
    private AppOtherEndpointUtils _endPoint;
    /**
     * Starts at 0 and changes only through setErrors.
     */
    private long _errors;

    /**
     * Compared with endpointId when building tabs and finding the selected one.
     */
    private long _id;
    private long _uid;
    private long _endpointId;
    private OtherItemType _type;

    private String _headerText;
    private String _detailText;
    private String _image;

    private float _maxValue;
    private float _minValue;
    private float _scaleValue;
    private double _value;
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    private boolean _isFavor;

    private boolean _isTrigger;

    /**
     * getDefaults returns this same list, not a copy, so changes made through it alter the item.
     * setDefaults replaces the reference.
     */
    private List<String> _defaults = new ArrayList<String>();

    public OtherItem(long id, long uid, long endpointId, OtherItemType type,
                     String headerText, String detailText, String image, boolean isFavor) {
        _id = id;
        _uid = uid;

        _endpointId = endpointId;
        _type = type;
        _headerText = headerText;
        _detailText = detailText;
        _image = image;
        _isFavor = isFavor;

        // Default range of 0 to 100, with the scale set to 10.
        _maxValue = 100;
        _minValue = 0;
        _scaleValue = 10;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public String getDetailText() {
        return _detailText;
    }

    public void setDetailText(String detailText) {
        _detailText = detailText;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String image) {
        _image = image;
    }

    public long getId() {
        return _id;
    }

    public long getUid() {
        return _uid;
    }

    public long getEndpointId() {
        return _endpointId;
    }

    public boolean getIsFavor() {
        return _isFavor;
    }

    public void setIsFavor(boolean isFavor) {
        _isFavor = isFavor;
    }

    public void setValue(double value) {
        _value = value;
    }

    public double getValue() {
        return _value;
    }

    public void setValueIsValid(boolean valueIsValid) {
        _valueIsValid = valueIsValid;
    }

    public boolean getValueIsValid() {
        return _valueIsValid;
    }

    public void setValueIsUnknown(boolean valueIsUnknown) {
        _valueIsUnknown = valueIsUnknown;
    }

    public boolean getValueIsUnknown() {
        return _valueIsUnknown;
    }

    public void setMaxValue(float maxValue) {
        _maxValue = maxValue;
    }

    public float getMaxValue() {
        return _maxValue;
    }

    public void setMinValue(float minValue) {
        _minValue = minValue;
    }

    public float getMinValue() {
        return _minValue;
    }

    public void setScaleValue(float scaleValue) {
        _scaleValue = scaleValue;
    }

    public float getScaleValue() {
        return _scaleValue;
    }

    public void setType(OtherItemType type) {
        _type = type;
    }

    public OtherItemType getType() {
        return _type;
    }

    public List<String> getDefaults() {
        return _defaults;
    }

    public void setDefaults(List<String> defaults) {
        _defaults = defaults;
    }

    public long getErrors() {
        return _errors;
    }

    public void setErrors(long errors) {
        _errors = errors;
    }

    public boolean getIsTrigger() {
        return _isTrigger;
    }

    public void setIsTrigger(boolean isTrigger) {
        _isTrigger = isTrigger;
    }

    /**
     * Either normal or group. setType can change it after construction.
     */
    public enum OtherItemType {
        normal, group
    }
}
