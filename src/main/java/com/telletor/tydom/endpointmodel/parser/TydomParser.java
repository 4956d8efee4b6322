/*
 * Static helpers that read Tydom JSON payloads, given as text, into plain Java values, plus the
 * key names those payloads use. Most lookups parse a JSON array, scan it in order for the first
 * object whose chosen key equals a given string, and hand that object to a private block parser
 * that extracts numeric metadata, enum choices, a double, a string or a boolean. Every failure is
 * swallowed and turned into a fallback: null, an empty list or string, false, -1, or
 * Double.MIN_VALUE for numbers. getNumericDataValue also records in a shared static flag whether
 * its last result was that fallback, so isUnknownValue must be read right after it.
 */
package com.telletor.tydom.endpointmodel.parser;

import com.telletor.tydom.endpointmodel.models.NumericData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so callers use the class directly and never need an instance.
 */
public class TydomParser {
    private static Logger TydomParserlog = LoggerFactory.getLogger(TydomParser.class);

    // Tydom Version file tags
    public static final String TAG_INFO_TYDOM_FILE_VERSION = "TYDOM.dat";
    /**
     * File names of version descriptors, kept beside the TYDOM.dat tag above.
     */
    public static final String TAG_INFO_GATEWAY_FILE_VERSION = "gateway.dat";
    public static final String TAG_INFO_MOM_FILE_VERSION = "mom.json";
    public static final String TAG_INFO_BDD_FILE_VERSION = "bdd.json";

    // Tydom File additional data
    public static final String TAG_FILE_VERSION = "version";

    //Data keys
    public static final String DATA_NAME_BLOCK_KEY = "name";
    public static final String DATA_VALUE = "value";
    public static final String DATA_VALUES = "values";
    public static final String DATA_VALIDITY = "validity";
    public static final String DATA_TEMPERATURE_BLOCK = "temperature";
    public static final String DATA_HVAC_MODE_BLOCK = "hvacMode";
    public static final String DATA_CURRENTSETPOINT_BLOCK = "setpoint";
    public static final String DATA_POSITION_BLOCK = "position";
    public static final String DATA_LEVEL_BLOCK = "level";

    public static final String DATA_BSO_SLOPE_BLOCK = "slope";
    public static final String DATA_THERMIC_INFO_ANTI_FROST_ON_OPEN_BLOCK = "antifrostOn";
    /**
     * Same string as DATA_HVAC_MODE_BLOCK, so a lookup with either constant selects the same
     * entry.
     */
    public static final String DATA_THERMIC_INFO_ABSENCE_OPEN_BLOCK = "hvacMode";
    public static final String DATA_THERMIC_INFO_ISSUE_OPEN_BLOCK = "openingDetected";
    public static final String DATA_THERMICLEVEL_BLOCK = "thermicLevel";
    public static final String DATA_AUTHORIZATION_BLOCK = "authorization";
    public static final String DATA_SHUTTER_INFO_INTRUSION_BLOCK = "intrusion";
    /**
     * Same string as DATA_SHUTTER_INFO_INTRUSION_BLOCK; shutter and garage door payloads use the
     * same key.
     */
    public static final String DATA_GARAGE_DOOR_INFO_INTRUSION_BLOCK = "intrusion";

    // Data Default
    public enum HvacThermicDefault {
        /**
         * Each constant carries the JSON key of one heating fault flag in its _default field.
         */
        DATA_THERMIC_DEFAULT_PROD_DEFECT_BLOCK("productionDefect"),
        DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK("tempSensorDefect"),
        DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK("tempSensorShortCut"),
        DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK("tempSensorOpenCirc"),
        DATA_THERMIC_DEFAULT_BATTERY_DEFECT_BLOCK("batteryCmdDefect");

        /**
         * Set once by the constructor from the constant's argument and read directly by callers.
         */
        public String _default;
        private HvacThermicDefault(String defaultv){
            this._default = defaultv;
        }
    };

    /**
     * Shutter fault flag keys; the slope variants sit beside the plain up, down, obstacle and
     * thermic ones.
     */
    public enum ShutterDefault {
        DATA_SHUTTER_DEFAULT_UP_DEFECT_BLOCK("upDefect"),
        DATA_SHUTTER_DEFAULT_DOWN_DEFECT_BLOCK("downDefect"),
        DATA_SHUTTER_DEFAULT_OBSTACLE_BLOCK("obstacleDefect"),
        DATA_SHUTTER_DEFAULT_THERMIC_DEFECT_BLOCK("thermicDefect"),
        DATA_SHUTTER_DEFAULT_SLOPE_OPEN_DEFECT_BLOCK("openSlopeDefect"),
        DATA_SHUTTER_DEFAULT_SLOPE_CLOSE_DEFECT_BLOCK("closeSlopeDefect"),
        DATA_SHUTTER_DEFAULT_SLOPE_OBSTACLE_BLOCK("obstacleSlopeDefect"),
        DATA_SHUTTER_DEFAULT_SLOPE_THERMIC_DEFECT_BLOCK("thermicSlopeDefect"),
        DATA_SHUTTER_DEFAULT_BATTERY_DEFECT_BLOCK("battDefect");

        public String _default;
        private ShutterDefault(String defaultv){
            this._default = defaultv;
        }
    };

    /**
     * Reuses every key string of ShutterDefault except battDefect's position and adds loadDefect
     * and cmdDefect, so the same JSON key can be reached through either enum.
     */
    public enum GarageDoorDefault {
        DATA_GARAGE_DOOR_DEFAULT_LOAD_DEFECT_BLOCK("loadDefect"),
        DATA_GARAGE_DOOR_DEFAULT_CMD_DEFECT_BLOCK("cmdDefect"),
        DATA_GARAGE_DOOR_DEFAULT_THERMIC_DEFECT_BLOCK("thermicDefect"),
        DATA_GARAGE_DOOR_DEFAULT_BATT_DEFECT_BLOCK("battDefect"),
        DATA_GARAGE_DOOR_DEFAULT_UP_DEFECT_BLOCK("upDefect"),
        DATA_GARAGE_DOOR_DEFAULT_DOWN_DEFECT_BLOCK("downDefect"),
        DATA_GARAGE_DOOR_DEFAULT_OBSTACLE_BLOCK("obstacleDefect"),
        DATA_GARAGE_DOOR_DEFAULT_SLOPE_OPEN_DEFECT_BLOCK("openSlopeDefect"),
        DATA_GARAGE_DOOR_DEFAULT_SLOPE_CLOSE_DEFECT_BLOCK("closeSlopeDefect"),
        DATA_GARAGE_DOOR_DEFAULT_SLOPE_OBSTACLE_BLOCK("obstacleSlopeDefect"),
        DATA_GARAGE_DOOR_DEFAULT_SLOPE_THERMIC_DEFECT_BLOCK("thermicSlopeDefect");

        public String _default;
        private GarageDoorDefault(String defaultv){
            this._default = defaultv;
        }
    };

    /**
     * GateDefault, LightDefault and OtherDefault all map to the same four key strings.
     */
    public enum GateDefault {
        DATA_GATE_DEFAULT_LOAD_DEFECT_BLOCK("loadDefect"),
        DATA_GATE_DEFAULT_CMD_DEFECT_BLOCK("cmdDefect"),
        DATA_GATE_DEFAULT_THERMIC_DEFECT_BLOCK("thermicDefect"),
        DATA_GATE_DEFAULT_BATT_DEFECT_BLOCK("battDefect");

        public String _default;
        private GateDefault(String defaultv){
            this._default = defaultv;
        }
    };

    public enum LightDefault {
        DATA_LIGHT_DEFAULT_LOAD_DEFECT_BLOCK("loadDefect"),
        DATA_LIGHT_DEFAULT_CMD_DEFECT_BLOCK("cmdDefect"),
        DATA_LIGHT_DEFAULT_THERMIC_DEFECT_BLOCK("thermicDefect"),
        DATA_LIGHT_DEFAULT_BATT_DEFECT_BLOCK("battDefect");

        public String _default;
        private LightDefault(String defaultv){
            this._default = defaultv;
        }
    };

    public enum OtherDefault {
        DATA_OTHER_DEFAULT_LOAD_DEFECT_BLOCK("loadDefect"),
        DATA_OTHER_DEFAULT_CMD_DEFECT_BLOCK("cmdDefect"),
        DATA_OTHER_DEFAULT_THERMIC_DEFECT_BLOCK("thermicDefect"),
        DATA_OTHER_DEFAULT_BATT_DEFECT_BLOCK("battDefect");

        public String _default;
        private OtherDefault(String defaultv){
            this._default = defaultv;
        }
    };

    // ALARM part data
    public static final String DATA_ALARM_ACK_EVENT_CMD = "ackEventCmd";
    public static final String DATA_ALARM_ALARM_CMD = "alarmCmd";
    public static final String DATA_ALARM_ALARM_MODE = "alarmMode";
    /**
     * Zone keys run from zone1State to zone8State, one constant per zone.
     */
    public static final String DATA_ALARM_ZONE1_STATE = "zone1State";
    public static final String DATA_ALARM_ZONE2_STATE = "zone2State";
    public static final String DATA_ALARM_ZONE3_STATE = "zone3State";
    public static final String DATA_ALARM_ZONE4_STATE = "zone4State";
    public static final String DATA_ALARM_ZONE5_STATE = "zone5State";
    public static final String DATA_ALARM_ZONE6_STATE = "zone6State";
    public static final String DATA_ALARM_ZONE7_STATE = "zone7State";
    public static final String DATA_ALARM_ZONE8_STATE = "zone8State";
    /**
     * Part keys run from part1State to part4State.
     */
    public static final String DATA_ALARM_PART1_STATE = "part1State";
    public static final String DATA_ALARM_PART2_STATE = "part2State";
    public static final String DATA_ALARM_PART3_STATE = "part3State";
    public static final String DATA_ALARM_PART4_STATE = "part4State";
    /**
     * irv keys run from irv1State to irv4State.
     */
    public static final String DATA_ALARM_IRV1_STATE = "irv1State";
    public static final String DATA_ALARM_IRV2_STATE = "irv2State";
    public static final String DATA_ALARM_IRV3_STATE = "irv3State";
    public static final String DATA_ALARM_IRV4_STATE = "irv4State";
    public static final String DATA_ALARM_SIM_DEFECT = "simDefect";
    public static final String DATA_ALARM_NETWORK_DEFECT = "networkDefect";
    public static final String DATA_ALARM_VIDEO_LINK_DEFECT = "videoLinkDefect";
    public static final String DATA_ALARM_UNACKED_EVENT = "unackedEvent";
    public static final String DATA_ALARM_OUT_TEMPERATURE = "outTemperature";
    public static final String DATA_ALARM_UNIT_INTERNAL_DEFECT = "unitInternalDefect";
    public static final String DATA_ALARM_INACTIVE_PRODUCT = "inactiveProduct";
    public static final String DATA_ALARM_REMOTE_SURVEY_DEFECT = "remoteSurveyDefect";
    public static final String DATA_ALARM_SYST_BATTERY_DEFECT = "systBatteryDefect";
    public static final String DATA_ALARM_SYST_AUTO_PROTECT = "systAutoProtect";
    public static final String DATA_ALARM_SYST_SUPERVISION_DEFECT = "systSupervisionDefect";
    public static final String DATA_ALARM_SYST_OPEN_ISSUE = "systOpenIssue";
    public static final String DATA_ALARM_SYST_ALARM_DEFECT = "systAlarmDefect";
    public static final String DATA_ALARM_SYST_TECHNICAL_DEFECT = "systTechnicalDefect";
    public static final String DATA_ALARM_SYST_SECTOR_DEFECT = "systSectorDefect";

    // Metadata keys
    public static final String META_NAME_BLOCK_KEY = "name";
    /**
     * These keys are read by parseNumericMetadataBlock when building a NumericData.
     */
    public static final String META_TYPE_BLOCK_KEY = "type";
    public static final String META_MIN_BLOCK_KEY = "min";
    public static final String META_MAX_BLOCK_KEY = "max";
    public static final String META_STEP_BLOCK_KEY = "step";
    public static final String META_UNIT_BLOCK_KEY = "unit";
    public static final String META_PERMISSION_BLOCK_KEY = "permission";

    public static final String META_TEMPERATURE_BLOCK = "temperature";
    public static final String META_OUT_TEMPERATURE_BLOCK = "outTemperature";
    public static final String META_THERMIC_LEVEL_BLOCK = "thermicLevel";
    public static final String META_MODE_BLOCK = "hvacMode";
    public static final String META_SETPOINT_BLOCK = "setpoint";

    public static final String META_SHUTTER_POSITION_BLOCK = "position";
    public static final String META_LIGHT_LEVEL_BLOCK = "level";
    public static final String META_AUTHORIZATION_BLOCK = "authorization";

    public static final String META_LIGHT_CMD_LEVEL_BLOCK = "levelCmd";
    public static final String META_SHUTTER_CMD_POSITION_BLOCK = "positionCmd";
    public static final String META_BSO_SLOPE_BLOCK = "slope";

    // Alarm keys
    public static final String META_ALARM_MODE = "alarmMode";
    public static final String META_ZONE1_STATE = "zone1State";

    public static final String META_PART1_STATE = "part1State";
    public static final String META_INTRUSION_DETECT = "intrusionDetect";
    public static final String META_LOCALISATION = "localisation";

    public static final String META_HYGRO_IN__BLOCK = "hygroIn";
    public static final String META_OPEN_STATE = "openState";

    // Energy
    public static final String CMETADATA_ENERGY_INDEX = "energyIndex";
    /**
     * Keys for the energy index, distribution, history and instant blocks.
     */
    public static final String CMETADATA_ENERGY_DISTRIB = "energyDistrib";
    public static final String CMETADATA_ENERGY_HISTO = "energyHisto";
    public static final String CMETADATA_ENERGY_INSTANT = "energyInstant";

    // Common meta
    public static final String META_CUMULATIVE_RUNNING_TIME_BLOCK = "cumulativeRunningTime";
    public static final String META_MODE_ASSO = "modeAsso";
    public static final String META_POD_POSITION = "podPosition";
    public static final String META_SOFT_VERSION_BLOCK = "softVersion";

    // Common alarm data
    public static final String CDATA_ALARM_ALARM_CMD = "alarmCmd";
    public static final String CDATA_ALARM_ACK_EVENT_CMD = "ackEventCmd";
    public static final String CDATA_ALARM_PART_CMD = "partCmd";
    public static final String CDATA_ALARM_ZONE_CMD = "zoneCmd";
    public static final String CDATA_ALARM_IRV_CMD = "irvCmd";
    public static final String CDATA_ALARM_EVENT = "event";
    public static final String CDATA_ALARM_AUTHENT_CMD = "authentCmd";
    public static final String CDATA_ALARM_AUTHENT = "authent";
    public static final String CDATA_ALARM_HISTO = "histo";

    public static final String CDATA_ALARM_ZONES = "zones";
    public static final String CDATA_ALARM_ID = "id";
    public static final String CDATA_ALARM_LABEL = "label";
    public static final String CDATA_ALARM_ZONES_NUMBER = "number";
    /**
     * Same string as CDATA_ALARM_ZONES_NUMBER and CDATA_ALARM_IR_VIDEO_NUMBER; the separate names
     * only tell which block a caller is reading.
     */
    public static final String CDATA_ALARM_NUMBER = "number";

    public static final String CDATA_ALARM_ZONES_ID = "id";
    public static final String CDATA_ALARM_NAME = "name";
    public static final String CDATA_ALARM_ROLE = "role";
    public static final String CDATA_ALARM_DEFECTS = "defects";
    public static final String CDATA_ALARM_STEP = "step";

    public static final String CDATA_ALARM_IR_VIDEO = "irVideo";
    public static final String CDATA_ALARM_PRODUCT = "product";

    public static final String CDATA_ALARM_IR_VIDEO_ID = "id";
    public static final String CDATA_ALARM_IR_VIDEO_NAME_STD = "nameStd";
    public static final String CDATA_ALARM_IR_VIDEO_NAME_CUSTOM = "nameCustom";
    public static final String CDATA_ALARM_NAME_STD = "nameStd";
    public static final String CDATA_ALARM_NAME_CUSTOM = "nameCustom";
    public static final String CDATA_ALARM_IR_VIDEO_TYPE_SHORT = "typeShort";
    public static final String CDATA_ALARM_IR_VIDEO_TYPE_LONG = "typeLong";

    public static final String CDATA_ALARM_IR_VIDEO_NUMBER = "number";
    public static final String CDATA_ALARM_ERROR = "error";

    public static final String CDATA_ALARM_RESULT = "result";
    public static final String CDATA_ALARM_ACCESS_CODE = "accessCode";
    public static final String CDATA_ALARM_PWD = "pwd";

    public static final String CDATA_ALARM_ZONES_NAME_STD = "nameStd";
    public static final String CDATA_ALARM_ZONES_NAME_CUSTOM = "nameCustom";
    public static final String CDATA_ALARM_TYPE_SHORT = "typeShort";
    public static final String CDATA_ALARM_TYPE_LONG = "typeLong";
    public static final String CDATA_ALARM_VALUES = "values";
    public static final String CDATA_ALARM_PARAMETERS = "parameters";

    /**
     * Three spellings of an element count key; each names a distinct JSON key, so a caller must
     * pick the one its payload uses.
     */
    public static final String CDATA_ALARM_NB_ELEM = "nbElem";
    public static final String CDATA_ALARM_NB_ELEMENT = "nbElement";
    public static final String CDATA_ALARM_NB_ELT = "nbElt";

    public static final String CDATA_ALARM_INDEX_START = "indexStart";
    public static final String CDATA_ALARM_INDEX = "index";
    public static final String CDATA_ALARM_VALUE = "value";
    public static final String CDATA_ALARM_NB_ELEM_TOT = "nbElemTot";
    public static final String CDATA_ALARM_DATE = "date";
    public static final String CDATA_ALARM_TYPE = "type";
    public static final String CDATA_ALARM_PART = "part";
    public static final String CDATA_ALARM_IRV_ID = "irvId";

    // other states
    public static final String TAG_INFO_API_MODE = "apiMode";
    public static final String TAG_INFO_X3D_EMPTY = "x3dEmpty";
    public static final String DATA_UP_TO_DATE = "upToDate";

    private static final boolean DEBUG = false;

    /**
     * Written only by getNumericDataValue: true when its last call returned the Double.MIN_VALUE
     * fallback, false when it found a parsable value. It starts false and is shared by all
     * callers.
     */
    private static boolean unknownValue = false;

    /**
     * Meaningful only right after getNumericDataValue, since any later call to it overwrites the
     * flag.
     */
    public static boolean isUnknownValue() {
        return unknownValue;
    }

    /**
     *
     * Retrieves the JSONObject whose "name" entry matches the given name.
     * @param jsonArray array
     *
     * @return the matching JSONObject, or null
     */

    public static JSONObject getJsonObjectFromName(JSONArray jsonArray, String name) {
        // Any exception, such as an element that is not an object or lacks a "name" entry, ends
        // the scan and makes the method return null, even if a later element would have matched.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The first match wins; later objects with the same name are never reached.
                if (jsonObject.getString("name").equals(name)) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
        }

        return null;
    }
    /**
     * Parses the text as an array, then delegates; text that fails to parse yields null instead of
     * an exception.
     */
    public static JSONObject getJsonObjectFromName(String jsonArray, String name) {
        try {
            JSONArray jsonObjects = new JSONArray(jsonArray);
            return getJsonObjectFromName(jsonObjects, name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     *
     * Retrieves the numeric metadata of the entry whose tag matches the given value.
     * @param jsonObjects array
     *
     * @return the parsed NumericData, or null
     */

    public static NumericData getNumericMetadata(String jsonObjects, String tag, String value) {
        // Unlike getJsonObjectFromName, the key to match is chosen by the caller through tag, for
        // example tag "name" with value "setpoint".
        try {
            JSONArray jsonArray = new JSONArray(jsonObjects);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(tag).equals(value)) {
                    // Exceptions thrown while building the NumericData are caught below, so a
                    // block with any unusable field makes this method return null.
                    return parseNumericMetadataBlock(jsonObject);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds a NumericData from one metadata block. Each field starts as "" and is read in its own
     * try, but the final conversions reject "", so in practice name, permission, min, max, step
     * and unit must all be present. For example min "10", max "30" and step "0.5" become 10.0,
     * 30.0 and 0.5.
     */
    private static NumericData parseNumericMetadataBlock(JSONObject jsonObject) {

        String name = "";
        String min = "";
        String max = "";
        String step = "";
        String unit = "";
        String permission = "";

        try {
            // name and permission share one try: if name is missing, permission is never read and
            // stays "".
            name = jsonObject.getString(META_NAME_BLOCK_KEY);
            permission = jsonObject.getString(META_PERMISSION_BLOCK_KEY);
        } catch (NullPointerException | JSONException e) {
        }
        try {
            min = jsonObject.getString(META_MIN_BLOCK_KEY);
        } catch (NullPointerException | JSONException e) {
        }
        try {
            max = jsonObject.getString(META_MAX_BLOCK_KEY);
        } catch (NullPointerException | JSONException e) {
        }
        try {
            step = jsonObject.getString(META_STEP_BLOCK_KEY);
        } catch (NullPointerException | JSONException e) {
        }
        try {
            unit = jsonObject.getString(META_UNIT_BLOCK_KEY);
            // "%" is not a valid enum constant name, so it is mapped to the percent constant
            // before Unit.valueOf runs below.
            if (unit.equals("%"))
                unit = TydomDeviceMeta.UnitInfoRange.Unit.percent.toString();
        } catch (NullPointerException | JSONException e) {
        }

        // Permission.valueOf and Unit.valueOf need exact constant names and Double.valueOf needs
        // numeric text; any mismatch throws to getNumericMetadata. The current value is set to
        // Double.MIN_VALUE, the class's marker for "no value".
        return new NumericData(name, TydomDeviceMeta.Metadata.Permission.valueOf(permission),
                Double.valueOf(min),
                Double.valueOf(max),
                Double.valueOf(step),
                Double.MIN_VALUE,
                TydomDeviceMeta.UnitInfoRange.Unit.valueOf(unit));
    }


    /**
     * Never returns null: null text, text that does not parse, or no matching entry all give an
     * empty list.
     */
    public static ArrayList<String> getEnumStringMetadata(String jsonObjects,String tag,String value) {
        ArrayList<String> enum_list = new ArrayList<String>();

        if (jsonObjects == null) {
            return enum_list;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonObjects);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(tag).equals(value)) {
                    return parseEnumStringMetadataBlock(jsonObject);
                }
            }
        } catch (Exception e) {
        }

        return enum_list;
    }

    /**
     * Reads the "enum_values" array of the matched block and copies its entries in order; a
     * missing or non-array entry gives an empty list.
     */
    private static ArrayList<String> parseEnumStringMetadataBlock(JSONObject jsonObject) {

        ArrayList<String> enum_list = new ArrayList<String>();

        if (jsonObject == null) {
            return enum_list;
        }

        // Enum Values
        JSONArray enum_values = null;
        try {
            enum_values = jsonObject.getJSONArray("enum_values");
        } catch (NullPointerException | JSONException e) {
        }
        if (enum_values == null) {
            return enum_list;
        }
        String value = "";
        for (int i = 0; i < enum_values.length(); i++) {
            try {
                value = enum_values.getString(i);
            } catch (NullPointerException | JSONException e) {
            }
            enum_list.add(value);
        }
        return enum_list;
    }

    /**
     * Looks up a block and returns its "value" as a double, updating unknownValue on every path.
     * For example, [{"name":"temperature","value":"21.5"}] with tag "name" and value "temperature"
     * returns 21.5 and clears the flag. A missing block, a missing value or unparsable text
     * returns Double.MIN_VALUE and sets the flag.
     */
    public static double getNumericDataValue(String jsonObjects, String tag, String value) {
        if (jsonObjects == null) {
            // Double.MIN_VALUE is the smallest positive double, not a negative number; callers
            // must compare against it or check isUnknownValue.
            unknownValue = true;
            return Double.MIN_VALUE;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonObjects);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(tag).equals(value)) {
                    double ret = parseNumericDataBlock(jsonObject);
                    // The flag is derived from the block parser's result because that parser also
                    // returns the sentinel when the value is missing or empty.
                    unknownValue = (ret == Double.MIN_VALUE);
                    return ret;
                }
            }
        } catch (Exception e) {
        }
        unknownValue = true;
        return Double.MIN_VALUE;
    }

    /**
     * Returns the sentinel for a null block or a missing or empty "value"; otherwise it parses the
     * text.
     */
    private static double parseNumericDataBlock(JSONObject jsonObject) {
        if (jsonObject == null) {
            return Double.MIN_VALUE;
        }
        String value = "";
        try {
            value = jsonObject.getString(DATA_VALUE);
        } catch (NullPointerException | JSONException e) {
        }

        if ("".equals(value)) {
            return Double.MIN_VALUE;
        }

        // Non-numeric text throws NumberFormatException here, which getNumericDataValue catches
        // and treats as unknown.
        return Double.parseDouble(value);
    }


    /**
     * Returns "" for null text, a parse failure, no matching block, or a block without "value", so
     * a genuinely empty value looks the same as a missing one.
     */
    public static String getStringDataValue(String jsonObjects,String tag,String value) {
        if (jsonObjects == null) {
            return "";
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonObjects);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(tag).equals(value)) {
                    return parseStringDataBlock(jsonObject);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private static String parseStringDataBlock(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        String value = "";
        try {
            value = jsonObject.getString(DATA_VALUE);
        } catch (NullPointerException | JSONException e) {
        }
        return value;
    }

    /**
     * Returns false on every failure path, so false cannot be told apart from a missing or
     * malformed entry.
     */
    public static boolean getBooleanDataValue(String jsonObjects,String tag,String value) {
        if (jsonObjects == null) {
            return false;
        }

        try {
            JSONArray jsonArray = new JSONArray(jsonObjects);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(tag).equals(value)) {
                    return Boolean.valueOf(parseBooleanDataBlock(jsonObject));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean parseBooleanDataBlock(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        boolean value = false;
        try {
            // JSONObject.getBoolean accepts a JSON boolean or the strings "true" and "false";
            // anything else throws and leaves value false.
            value = jsonObject.getBoolean(DATA_VALUE);
        } catch (NullPointerException | JSONException e) {
        }
        return value;
    }


    /**
     * Reads one key from a single JSON object, not an array, and returns null if the text is null,
     * does not parse, or lacks the key.
     */
    public static String getStringValueFromJsonObject(String jsonObjects, String tag) {
        if (jsonObjects == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObjects);
            return jsonObject.getString(tag);
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * Returns -1 when the text is null, does not parse, or the key is missing or not convertible
     * to an int, so a stored -1 looks the same as a failure.
     */
    public static int getIntValueFromJsonObject(String jsonObjects, String tag) {
        if (jsonObjects == null) {
            return -1;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObjects);
            return jsonObject.getInt(tag);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Reads one boolean key from a single JSON object; null text, a parse failure or a missing key
     * all give false.
     */
    public static boolean getBooleanValueFromJsonObject(String jsonObjects, String tag) {
        if (jsonObjects == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObjects);
            return jsonObject.getBoolean(tag);
        } catch (Exception e) {
        }
        return false;
    }
}
