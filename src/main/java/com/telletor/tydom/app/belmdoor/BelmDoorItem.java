/*
 * Plain data holder for one door entry, which the control fragment uses to label its tabs and to
 * map a tab position to a door id. The constructor sets the ids, type, texts, image, favorite flag
 * and unknown flag. Defaults, error count, position and validity keep their initial values until
 * their setters are called.
 */
package com.telletor.tydom.app.belmdoor;

import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils.DoorPosition;

import java.util.ArrayList;
import java.util.List;

public class BelmDoorItem {


    private long _uid;
    private long _endpoint_id;
    /**
     * The fragment matches this id, not _uid or _endpoint_id, against the selected door.
     */
    private long _id;
    private BelmDoorItemType _type;
    private String _headerText;
    private String _detailText;
    private String _image;
    private boolean _isFavor;
    /**
     * Starts as an empty list, and setDefaults stores the given list reference itself.
     */
    private List<String> _defaults = new ArrayList<>();
    private long _errors;
    /**
     * Stays null until setDoorPosition is called.
     */
    private DoorPosition _podPosition;
    // boolean to determine if position is normal or abnormal
    private boolean _valueIsValid;
    private boolean _valueIsUnknown;

    public enum BelmDoorItemType {normal}

    /**
     * Note the argument order: id comes before uid, and endpointUid is stored in _endpoint_id.
     */
    public BelmDoorItem(long id, long uid, long endpointUid, BelmDoorItemType type, String headerText, String detailText, String image, boolean isFavor, boolean valueIsUnknown) {
        this._id = id;
        this._uid = uid;
        this._endpoint_id = endpointUid;
        this._type = type;
        this._headerText = headerText;
        this._detailText = detailText;
        this._image = image;
        this._isFavor = isFavor;
        this._valueIsUnknown = valueIsUnknown;
    }

    public String getHeaderText() {
        return this._headerText;
    }

    public String getDetailText() {
        return this._detailText;
    }

    public void setDetailText(String detailText) {
        this._detailText = detailText;
    }

    public String getImage() {
        return this._image;
    }

    public void setImage(String image) {
        this._image = image;
    }

    public long getId() {
        return this._id;
    }

    public long getUid() {
        return this._uid;
    }

    public long getEndpointUid() {
        return this._endpoint_id;
    }

    public boolean getIsFavor() {
        return this._isFavor;
    }

    public void setIsFavor(boolean isFavor) {
        this._isFavor = isFavor;
    }

    public void setType(BelmDoorItemType type) {
        this._type = type;
    }

    public BelmDoorItemType getType() {
        return this._type;
    }

    public List<String> getDefaults() {
        return _defaults;
    }

    public void setDefaults(List<String> defaults) {
        this._defaults = defaults;
    }

    public long getErrors() {
        return _errors;
    }

    public void setErrors(long errors) {
        this._errors = errors;
    }

    public DoorPosition getDoorPosition() {
        return this._podPosition;
    }

    public void setDoorPosition(DoorPosition position) {
        this._podPosition = position;
    }

    public void setValueIsValid(boolean valueIsValid) {
        this._valueIsValid = valueIsValid;
    }

    public boolean getValueIsValid() {
        return this._valueIsValid;
    }

    public void setValueIsUnknown(boolean valueIsUnknown) {
        this._valueIsUnknown = valueIsUnknown;
    }

    public boolean getValueIsUnknown() {
        return this._valueIsUnknown;
    }

}
