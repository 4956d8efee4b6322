/*
 * Holds the display data for one alarm row together with the alarm endpoint it came from, and
 * answers fault questions by reading that endpoint. The constructor and setAlarmState set the
 * switch state to true only when the alarm state equals the ON mode name. setSwitchState can
 * change it separately afterwards. The have and is queries check for a Tyxal Plus endpoint first
 * and read its flags, and haveDefaults combines four of them.
 */
package com.telletor.tydom.app.alarm;

import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppAlarmTyxalPlusEndpointUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmItem {

    /**
     * The adapter treats -1 as the whole-alarm row and otherwise shows id plus one as a zone
     * number.
     */
    private long _id;
    private boolean _isFavor;
    private String _headerText;
    private String _alarmState;
    private String _image;
    private boolean _switchState;
    private AppAlarmEndpointUtils _endPoint;
    /**
     * Starts empty; setDefaults replaces the list reference rather than filling this one.
     */
    private List<String> _defaults = new ArrayList<>();
    /**
     * Defaults to -1. The adapter treats only -1 as having no zone number.
     */
    private int _numberZone = -1;
    private long _errors;
    private boolean _valueIsValid;

    public AlarmItem(long id,
                     String headerText,
                     String alarmState,
                     AppAlarmEndpointUtils endPoint) {
        _id = id;
        _headerText = headerText;
        _alarmState = alarmState;
        // alarmState must be non-null, since equals is called on it.
        _switchState = _alarmState.equals(AppAlarmEndpointUtils.AlarmMode.ON.name());
        _endPoint = endPoint;
    }

    public void setHeaderText(String headerText) {
        _headerText = headerText;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public String getAlarmState() {
        return _alarmState;
    }

    public void setAlarmState(String alarmState) {
        _alarmState = alarmState;
        // Any state other than ON, including PART or ZONE, turns the switch off.
        _switchState = _alarmState.equals(AppAlarmEndpointUtils.AlarmMode.ON.name());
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

    public boolean getIsFavor() {
        return _isFavor;
    }

    public void setEndPoint(AppAlarmEndpointUtils endPoint) {
        _endPoint = endPoint;
    }

    public AppAlarmEndpointUtils getEndPoint() {
        return _endPoint;
    }

    public List<String> getDefaults() {
        return _defaults;
    }

    public void setDefaults(List<String> defaults) {
        _defaults = defaults;
    }

    public void setNumberZone(int numberZone) {
        _numberZone = numberZone;
    }

    public int getNumberZone() {
        return _numberZone;
    }

    public void setSwitchState(boolean switchState) {
        _switchState = switchState;
    }

    public boolean getSwitchState() {
        return _switchState;
    }

    public long getErrors() {
        return _errors;
    }

    public void setErrors(long errors) {
        _errors = errors;
    }

    public void setValueIsValid(boolean valueIsValid) {
        _valueIsValid = valueIsValid;
    }

    public boolean getValueIsValid() {
        return _valueIsValid;
    }

    public boolean haveDefaults() {
        // True if any of the four checks holds; for endpoints that are not Tyxal Plus only
        // haveUnackedEvents can be true.
        return (haveAutoProtection() || haveCurrentDefects() || haveInactiveProducts() || haveUnackedEvents());
    }

    public boolean haveAutoProtection() {
        if (_endPoint instanceof AppAlarmTyxalPlusEndpointUtils) {
            return ((AppAlarmTyxalPlusEndpointUtils)_endPoint).isSystAutoProtect();
        }
        return false;
    }

    public boolean haveCurrentDefects() {
        if (_endPoint instanceof AppAlarmTyxalPlusEndpointUtils) {
            AppAlarmTyxalPlusEndpointUtils endpoint = (AppAlarmTyxalPlusEndpointUtils)_endPoint;
            // Any one of these eight defect flags counts as a current defect.
            return endpoint.isSystBatteryDefect() || endpoint.isSystSupervisionDefect() || endpoint.isVideoLinkDefect() ||
                    endpoint.isSimDefect() || endpoint.isNetworkDefect() || endpoint.isSystSectorDefect() || endpoint.isSystTechnicalDefect() ||
                    endpoint.isRemoteSurveyDefect();
        }
        return false;
    }

    public boolean haveInactiveProducts() {
        if (_endPoint instanceof AppAlarmTyxalPlusEndpointUtils) {
            return ((AppAlarmTyxalPlusEndpointUtils)_endPoint).isInactiveProduct();
        }
        return false;
    }

    public boolean haveUnackedEvents() {
        if (_endPoint instanceof AppAlarmTyxalPlusEndpointUtils) {
            return ((AppAlarmTyxalPlusEndpointUtils)_endPoint).isUnackedEvent();
        }
        // Any endpoint that is not Tyxal Plus is cast to the Tyxal type, and its seven system
        // flags, auto-protection included, are combined instead of an unacknowledged-event flag.
        AppAlarmTyxalEndpointUtils endpointAlarmTyxal = (AppAlarmTyxalEndpointUtils)_endPoint;
        return endpointAlarmTyxal.isSystBatteryDefect() || endpointAlarmTyxal.isSystSupervisionDefect() || endpointAlarmTyxal.isUnitInternalDefect()
                || endpointAlarmTyxal.isSystSectorDefect() || endpointAlarmTyxal.isSystTechnicalDefect() || endpointAlarmTyxal.isSystAlarmDefect()
                || endpointAlarmTyxal.isSystAutoProtect();
    }

    public boolean isCoupOeil() {
        if (_endPoint instanceof AppAlarmTyxalPlusEndpointUtils) {
            AppAlarmTyxalPlusEndpointUtils endpointAlarmTyxalPlus = (AppAlarmTyxalPlusEndpointUtils)_endPoint;
            // Checks IRV indices 1 to 4 and returns at the first one reported AVAILABLE.
            for(int i = 1 ; i < 5 ; i++) {

                if(endpointAlarmTyxalPlus.getIRVState(i).equals(AppAlarmTyxalPlusEndpointUtils.IRVState.AVAILABLE)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean isOpenIssue() {
        return _endPoint.isSystOpenIssue();
    }

    /**
     * Reads the flag from any endpoint type, whereas haveAutoProtection answers only for Tyxal
     * Plus.
     */
    public boolean isAutoProtect() {
        return _endPoint.isSystAutoProtect();
    }
}
