/*
 * Holds the state of one gate product; GateControlFragment turns each one into a tab, showing
 * getHeaderText() as the label and matching getId(), not getEndpointId(), against its endpoint id.
 * The class only stores values: nothing here checks ranges or keeps the value flags consistent
 * with each other.
 */
package com.telletor.tydom.app.gate;

import java.util.ArrayList;
import java.util.List;

public class GateItem {

    private List<String> _defaults;

    public enum GateItemType {normal, group};

    private GateItemType _type;
    private long _id;
    private long _uid;
    private long _endpointId;
    private String _headerText;
    private String _detailText;
    private String _image;
    private boolean _isFavor;
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    private double _value;
    private float _minValue;
    private float _maxValue;
    private float _scaleValue;
    private long _errors;
    private boolean _isTrigger;

    /**
     * Starts with an empty defaults list, a range of 0 to 100 and a scale of 10; value, errors and
     * the valid, unknown and trigger flags keep Java's zero and false defaults until their setters
     * are called.
     */
    public GateItem(long id, long uid, long endpointId, GateItemType type, String headerText, String detailText, String image, boolean isFavor ) {
        _defaults = new ArrayList<>();
        _id = id;
        _uid = uid;
        _endpointId = endpointId;
        _type = type;
        _headerText = headerText;
        _detailText = detailText;
        _image = image;
        _isFavor = isFavor;
        _maxValue = 100;
        _minValue = 0;
        _scaleValue = 10;
    }

    public String getHeaderText() { return _headerText;}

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

    public boolean getIsFavor() { return _isFavor; }

    public void setIsFavor(boolean isFavor){ _isFavor = isFavor; }

    public void setValue(double value){ this._value = value; }

    public double getValue(){ return this._value; }

    public void setValueIsValid(boolean isValid){_valueIsValid = isValid;}

    public boolean getValueIsValid(){return this._valueIsValid;}

    public void setValueIsUnknown(boolean isUnknown){_valueIsUnknown = isUnknown;}

    public boolean getValueIsUnknown(){return this._valueIsUnknown;}

    public void setMaxValue(float maxValue){_maxValue = maxValue;}

    public float getMaxValue(){return this._maxValue;}

    public void setMinValue(float minValue){_minValue = minValue;}

    public float getMinValue(){return this._minValue;}

    public void setScaleValue(float scaleValue){_scaleValue = scaleValue;}

    public float getScaleValue(){return this._scaleValue;}

    public void setType(GateItemType type){_type = type;}

    public GateItemType getType(){return this._type;}

    /**
     * Returns the held list itself, so changes made through it change this item; after
     * setDefaults(null) it returns null.
     */
    public List<String> getDefaults(){return this._defaults;}

    public void setDefaults(List<String> defaults){_defaults = defaults;}

    public long getErrors() {return _errors;}

    public void setErrors(long errors) {this._errors = errors;}

    public boolean getIsTrigger(){ return this._isTrigger; }

    public void setIsTrigger(boolean isTrigger){ this._isTrigger = isTrigger; }

}
