/*
 * Base for alarm endpoint models. update parses one data string into an alarm mode, six system
 * flags and an outside temperature, and the getters return these until the next update. Subclasses
 * call super.update and reuse getBooleanValue for their own flags. The nested enums turn command,
 * mode and history strings into constants, falling back to UNKNOWN.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppAlarmEndpointUtils extends AppEndpointUtils {

    /**
     * Both mode fields are only written by update; before the first call the mode is null and its
     * validity is false.
     */
    private AlarmMode _alarmMode;
    private boolean _alarmModeIsValid;

    private boolean _systAutoProtect;
    private boolean _systBatteryDefect;
    private boolean _systSupervisionDefect;
    private boolean _systSectorDefect;
    private boolean _systTechnicalDefect;
    private boolean _systOpenIssue;
    private Double _outTemperature = null;
    private boolean _outTemperatureIsValid = false;

    private Logger log = LoggerFactory.getLogger(AppAlarmEndpointUtils.class);

    @Override
    public AppUsage getUsage() {
        return AppUsage.alarm;
    }

    @Override
    public void update(String data) {
        _alarmMode = getAlarmMode(data);
        // Each flag is read independently, so one missing flag turns only that flag true.
        _systAutoProtect = getBooleanValue(data,"systAutoProtect");
        _systBatteryDefect = getBooleanValue(data,"systBatteryDefect");
        _systSupervisionDefect = getBooleanValue(data,"systSupervisionDefect");
        _systSectorDefect = getBooleanValue(data,"systSectorDefect");
        _systTechnicalDefect = getBooleanValue(data,"systTechnicalDefect");
        _systOpenIssue = getBooleanValue(data,"systOpenIssue");
        _outTemperature = getDoubleValue(data,"outTemperature");

        // Validity comes from the inherited isValid(), not from the outTemperature entry.
        _outTemperatureIsValid = isValid();
    }

    public AlarmMode getAlarmMode() {
        return _alarmMode;
    }

    public boolean getAlarmModeValidity() {
        return _alarmModeIsValid;
    }

    public boolean isSystAutoProtect() {
        return _systAutoProtect;
    }

    public boolean isSystBatteryDefect() {
        return _systBatteryDefect;
    }

    public boolean isSystSupervisionDefect() {
        return _systSupervisionDefect;
    }

    public boolean isSystSectorDefect() {
        return _systSectorDefect;
    }

    public boolean isSystTechnicalDefect() {
        return _systTechnicalDefect;
    }

    public boolean isSystOpenIssue() {
        return _systOpenIssue;
    }

    public Double getOutTemperature() {
        return _outTemperature;
    }

    public boolean getOutTemperatureValidity() {
        return _outTemperatureIsValid;
    }

    private AlarmMode getAlarmMode(String data)
    {
        AlarmMode alarmMode = AlarmMode.UNKNOWN;

        JSONObject jo = TydomParser.getJsonObjectFromName(data, "alarmMode");

        // A missing entry or a null value gives UNKNOWN and leaves _alarmModeIsValid as it was
        // after the previous update.
        if (jo == null) {
            return alarmMode;
        }

        EndpointData alarmModeData = new EndpointData(jo);

        if (alarmModeData.getValue() == null) {
            return alarmMode;
        }

        _alarmModeIsValid = alarmModeData.isValid();
        alarmMode = AlarmMode.getAlarmMode((String)alarmModeData.getValue());

        return alarmMode;
    }

    /**
     * Defaults to true, not false, whenever the flag cannot be read. That covers no entry, no
     * value key, or a value that is not a boolean, which is logged with its stack trace.
     */
    protected boolean getBooleanValue(String data, String key)
    {
        JSONObject jo = TydomParser.getJsonObjectFromName(data, key);

        if (jo == null) {
            return true;
        }

        if (!jo.has("value")) {
            return true;
        } else {
            try {
                // org.json also accepts the strings "true" and "false" in any letter case here.
                return jo.getBoolean("value");
            } catch (JSONException e) {
                log.error("Can't get boolean {} from {}", "value", data);
                e.printStackTrace();
            }
        }

        return true;
    }

    public enum AlarmMode {
        OFF,
        ON,
        MAINTENANCE,
        ZONE,
        PART,
        UNKNOWN;

        /**
         * Names are matched exactly, so "off" or a null input gives UNKNOWN instead of an
         * exception.
         */
        public static AlarmMode getAlarmMode(String alarmMode) {
            try {
                return valueOf(alarmMode);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    public enum CmdParam {
        OFF,
        ON,
        FORCED_ON,
        ACK,
        UNKNOWN;

        public static CmdParam getCmdParam(String value) {
            try {
                return valueOf(value);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    public enum HistoType {
        OPEN_ISSUES,
        AUTOPROTECTION,
        CURRENT_DEFECTS,
        INACTIVE_PRODUCTS,
        UNACKED_EVENTS,
        EVENTS,
        ON_OFF,
        ALL,
        UNKNOWN;

        public static HistoType getAlarmType(String type) {
            try {
                return valueOf(type);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }
}
