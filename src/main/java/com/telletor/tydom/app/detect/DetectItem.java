/*
 * Holds the display and state data for one row of the detection list, which is either a single
 * detector endpoint or a group of them. The constructor fixes identity, labels, image and the
 * group flag. Live state (pod position, window state, door opening, defaults, error count, French
 * inversion) is filled in later through setters as updates arrive. The list adapter reads these
 * values to pick each row's text and picto.
 */
package com.telletor.tydom.app.detect;

import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class DetectItem {
    private long _id;
    /**
     * Group id: the adapter passes it to the group manager to list a group's endpoints, whereas
     * _id is used to look up a single endpoint and is what a row click reports.
     */
    private long _uid;
    private long _endpoint_id;
    /**
     * Kept separately from _isGroup, and neither setter changes the other; the adapter branches on
     * _isGroup, not on this value.
     */
    private detectItemType _type;
    private String _headerText;
    private String _detailText;
    private boolean _isFavor;
    private String _image;
    private boolean _isGroup;
    private AppDetectEndpointUtils.DetectType _detectType;
    /**
     * Starts as an empty list, so getDefaults returns null only if setDefaults was given null.
     */
    private List<String> _defaults = new ArrayList<>();
    /**
     * The adapter shows the disconnected label and the default picto once this exceeds
     * AppUtils.MAX_ERRORS_COUNT.
     */
    private long _errors;

    /**
     * Null until a state update sets it; the adapter shows any value other than OPEN, CLOSE or
     * LOCK with the unknown label.
     */
    private AppDetectEndpointUtils.PodPosition _podPosition;
    private AppDetectEndpointUtils.WindowState _windowState;
    private boolean _doOpened;

    /**
     * For window groups, tells the adapter to swap the open and hopper-open labels and pictos.
     */
    private boolean _isWindowsFrenchInversion;

    public DetectItem(long id, long uid, long endpoint_id, detectItemType type, String headerText, String detailText, String image,  boolean is_favor, boolean isGroup) {
        this._id = id;
        this._uid = uid;
        this._endpoint_id = endpoint_id;
        this._type = type;
        this._headerText = headerText;
        this._detailText = detailText;
        this._image = image;
        this._isFavor = is_favor;
        this._isGroup = isGroup;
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

    public long getEndpointUid() {
        return _endpoint_id;
    }

    public boolean getIsFavor() { return _isFavor; }

    public void setIsFavor(boolean is_favor) { this._isFavor = is_favor; }

    public void setType(detectItemType type) {
        this._type = type;
    }

    public detectItemType getType() {
        return _type;
    }

    public List<String> getDefaults() {return _defaults;}
    public void setDefaults(List<String> defaults) {this._defaults = defaults;}

    public long getErrors() {return _errors;}

    public void setErrors(long errors) {this._errors = errors;}

    public AppDetectEndpointUtils.PodPosition getPodPosition() {
        return _podPosition;
    }

    public void setPodPosition(AppDetectEndpointUtils.PodPosition podPosition) {
        this._podPosition = podPosition;
    }

    public AppDetectEndpointUtils.WindowState getWindowState() {
        return _windowState;
    }

    public void setWindowState(AppDetectEndpointUtils.WindowState windowState) {
        this._windowState = windowState;
    }

    public boolean isDoOpened() {return _doOpened;}

    public void setDoOpened(boolean doOpened) {this._doOpened = doOpened;}

    public boolean isGroup() {
        return _isGroup;
    }

    public void setGroup(boolean group) {
        _isGroup = group;
    }

    public AppDetectEndpointUtils.DetectType getDetectType() {
        return _detectType;
    }

    public void setDetectType(AppDetectEndpointUtils.DetectType detectType) {
        this._detectType = detectType;
    }

    public boolean isWindowsFrenchInversion() {
        return _isWindowsFrenchInversion;
    }

    public void setWindowsFrenchInversion(boolean windowsFrenchInversion) {
        _isWindowsFrenchInversion = windowsFrenchInversion;
    }

    public enum detectItemType {
        normal, group
    }
}
