/*
 * Holds one light or light group as a mutable record: ids, labels, image, brightness value with
 * its valid and unknown flags, range, defaults, error count and position. LightControlFragment
 * uses its id, group flag and header for tabs, and LightListAdapter reads the value, flags,
 * defaults and errors to draw a row. Fields set outside the constructor start at Java defaults:
 * value 0, errors 0 and flags false.
 */
package com.telletor.tydom.app.light;

import java.util.ArrayList;
import java.util.List;

public class LightItem
{
    /**
     * The type is stored separately from _isGroup. setIsGroup does not change it, and the shown
     * callers test isGroup(), not the type.
     */
    public enum LightItemType {
        normal,
        group
    }

    private long _id;
    private long _uid;
    private long _endpointId;
    private LightItemType _type;
    private String _headerText;
    private String _detailText;
    private String _image;
    private double _value;
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    private boolean _isFavor;
    private int _maxValue;
    private int _minValue;
    private int _scaleValue;
    /**
     * Starts as an empty list rather than null. setDefaults can replace it with null, which
     * LightListAdapter checks for before reading the size.
     */
    private List<String> _defaults = new ArrayList<String>();
    private long _errors;
    /**
     * Starts false. The only setter turns it on and nothing shown turns it off again.
     */
    private boolean _isGroup = false;
    private boolean _isTrigger = false;
    private long _position;

    public LightItem(long id, long uid, long endpointId, LightItemType type, String headerText, String detailText, String image, boolean isFavorite) {

        this._id = id;
        this._uid = uid;
        this._endpointId = endpointId;
        this._type = type;
        this._headerText = headerText;
        this._detailText = detailText;
        this._image = image;
        this._isFavor = isFavorite;
        // Every item starts with a range of 0 to 100 and a scale of 10 until the setters change
        // them.
        this._maxValue = 100;
        this._minValue = 0;
        this._scaleValue = 10;

    }

    public String getHeaderText() { return _headerText; }

    public String getDetailText() { return _detailText; }

    public void setDetailText(String detailText) {  this._detailText = detailText; }

    public String getImage() { return _image; }

    public void setImage(String image) {  this._image = image; }

    public void setValue(double value) { this._value = value; }

    public double getValue() { return _value; }

    public void setValueIsValid(boolean value) { this._valueIsValid = value; }

    public boolean getValueIsValid() { return _valueIsValid; }

    public void setValueIsUnknown(boolean value) { this._valueIsUnknown = value; }

    public boolean getValueIsUnknown() { return _valueIsUnknown; }

    public long getId() {  return _id; }

    public long getUid() {  return _uid; }

    public long getEndpointId() { return _endpointId; }

    public boolean getIsFavor() {  return _isFavor; }

    public void setIsFavor(boolean isFavor) {_isFavor = isFavor;}

    public void setMaxValue(int maxValue) { _maxValue = maxValue; };

    public int getMaxValue() { return _maxValue; };

    public void setMinValue(int minValue) { _minValue = minValue; };

    public int getMinValue() { return _minValue; };

    public void setScaleValue(int scaleValue) { _scaleValue = scaleValue; };

    public int getScaleValue() { return _scaleValue; };

    public void setType(LightItemType type) { _type = type; };

    public LightItemType getType() { return _type; };

    public List<String> getDefaults() { return _defaults; }

    public void setDefaults(List<String> defaults) { _defaults = defaults; }

    public long getErrors() { return _errors; }

    public void setErrors(long errors) { _errors = errors; }

    /**
     * Marks the item as a group and leaves _type unchanged.
     */
    public void setIsGroup() { _isGroup = true; }

    public boolean isGroup() { return _isGroup; }

    public boolean getIsTrigger() { return _isTrigger; }

    public void setIsTrigger(boolean value) { _isTrigger = value; }

    public void setPosition(long position) { _position = position; }

    public long getPosition() { return _position; }

}
