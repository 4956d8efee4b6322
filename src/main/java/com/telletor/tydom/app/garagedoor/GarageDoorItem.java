/*
 * Holds the display and live state of one garage door row. The constructor fixes the identity and
 * label fields and sets a default range of 0 to 100 with a step of 10. The list fragment later
 * copies device state into the same instance through the setters. The list adapter reads that
 * state back through the getters each time it draws the row, so changes show once the adapter is
 * notified.
 */
package com.telletor.tydom.app.garagedoor;

import java.util.ArrayList;
import java.util.List;

public class GarageDoorItem {
    public enum GarageDoorItemType {
        normal,
        group;
    }

    /**
     * _id is the value the list fragment matches against incoming device ids, and the value a row
     * click passes to the click listener.
     */
    private long _id;
    private long _uid;
    private String _usage;
    private long _endpointId;
    private String _headerText;
    private String _detailText;
    private String _image;
    private boolean _isFavor;
    private GarageDoorItemType _type;

    /**
     * The list adapter draws 0 as closed and 100 as open; any value in between becomes a
     * percentage text of 100 minus its integer part.
     */
    private double _value;
    /**
     * When _valueIsValid is false or _valueIsUnknown is true, the adapter draws the control at 100
     * instead of _value, and for non-trigger items it replaces the detail text.
     */
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;
    private boolean _haveIntrusion;
    private boolean _isShutterProtocol;
    private boolean _isTrigger;
    /**
     * The adapter shows the disconnected text and the generic icon only when this count exceeds
     * AppUtils.MAX_ERRORS_COUNT.
     */
    private long _errors;
    /**
     * Starts as an empty list, but setDefaults can store null, which the adapter checks for; a
     * non-empty list shows the generic warning icon.
     */
    private List<String> _defaults = new ArrayList<>();

    private float _maxValue;
    private float _minValue;
    private float _scaleValue;

    public GarageDoorItem(long in_id, long in_uid,
                        String in_usage, long in_endpointId,
                        GarageDoorItemType in_type,
                        String in_headerText, String in_detailText,
                        String in_image, boolean in_isFavor) {
        _id = in_id;
        _uid = in_uid;
        _usage = in_usage;
        _endpointId = in_endpointId;
        _type = in_type;
        _headerText = in_headerText;
        _detailText = in_detailText;
        _image = in_image;
        _isFavor = in_isFavor;

        // These values hold until the list fragment copies the device's own min, max and step; the
        // adapter passes min and max to the row control.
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

    public void setDetailText(String in_detailText) {
        this._detailText = in_detailText;
    }

    public String getImage() {
        return _image;
    }

    public void setImage(String in_image) {
        this._image = in_image;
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
        return _endpointId;
    }

    public boolean getIsFavor() {
        return _isFavor;
    }

    public void setIsFavor(boolean in_isFavor) {
        _isFavor = in_isFavor;
    }

    public void setValue(double in_value){
        _value = in_value;
    }
    public double getValue(){
        return _value;
    }

    public void setValueIsValid(boolean in_valueIsValid){
        _valueIsValid= in_valueIsValid;
    }
    public boolean getValueIsValid(){
        return _valueIsValid;
    }

    public void setValueIsUnknown(boolean in_valueIsUnknown){
        _valueIsUnknown= in_valueIsUnknown;
    }
    public boolean getValueIsUnknown(){
        return _valueIsUnknown;
    }

    public void setMaxValue(float in_maxValue){
        _maxValue = in_maxValue;
    }
    public float getMaxValue(){
        return _maxValue;
    }

    public void setMinValue(float in_minValue){
        _minValue = in_minValue;
    }
    public float getMinValue(){
        return _minValue;
    }

    public void setScaleValue(float in_scaleValue){
        _scaleValue = in_scaleValue;
    }
    public float getScaleValue(){
        return _scaleValue;
    }
    public void setType(GarageDoorItemType in_type){
        _type = in_type;
    }
    public GarageDoorItemType getType(){
        return _type;
    }
    /**
     * Returns the stored list itself, so changes made by a caller change this item.
     */
    public List<String> getDefaults() {
        return _defaults;
    }
    public void setDefaults(List<String> defaults) {
        this._defaults = defaults;
    }
    public boolean getIntrusion() {
        return _haveIntrusion;
    }
    public void setIntrusion(boolean in_haveIntrusion) {
        this._haveIntrusion = in_haveIntrusion;
    }
    public long getErrors() {
        return _errors;
    }
    public void setErrors(long in_errors) {
        this._errors = in_errors;
    }
    public boolean getIsShutterProtocol() {
        return _isShutterProtocol;
    }
    public void setIsShutterProtocol(boolean in_isShutterProtocol) {
        this._isShutterProtocol = in_isShutterProtocol;
    }

    public boolean getIsTrigger() {
        return _isTrigger;
    }
    public void setIsTrigger(boolean in_isTrigger) {
        this._isTrigger = in_isTrigger;
    }
}
