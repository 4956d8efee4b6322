/*
 * Turns a device fault code string into a localized message for display, with one static method
 * per device family. Each method compares the code with the _default value of constants from a
 * TydomParser nested type, in order, and returns the string resource of the first equal one. When
 * none matches it returns the common unknown-fault text. Gate, other and garage-door codes reuse
 * the light and shutter messages instead of having texts of their own. The Context serves only to
 * resolve string resources.
 */
package com.telletor.tydom.app;

import android.content.Context;

import com.telletor.tydom.endpointmodel.parser.TydomParser;

public class DefaultsUtils {

    /**
     * Thermic fault codes map to the HVAC_DEFAULT texts. The code must not be null: it is the
     * receiver of equals, so null throws NullPointerException rather than reaching the unknown
     * text. Matching is exact and case-sensitive.
     */
    public static String getTextForHvacDefault(Context context, String default_) {

        // Checks run top to bottom and return on the first match, so if two constants held the
        // same value, the earlier one would decide.
        if (default_.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_PROD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.HVAC_DEFAULT_SENSOR_PROD_DEFECT);
        }
        if (default_.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_DEFECT_BLOCK._default)) {
            return context.getString(R.string.HVAC_DEFAULT_SENSOR_DEFECT);
        }
        if (default_.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_SHORTCUT_BLOCK._default)) {
            return context.getString(R.string.HVAC_DEFAULT_SENSOR_SHORTCUT_DEFECT);
        }
        if (default_.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_SENSOR_OPENCIRC_BLOCK._default)) {
            return context.getString(R.string.HVAC_DEFAULT_SENSOR_OPENCIRC_DEFECT);
        }
        if (default_.equals(TydomParser.HvacThermicDefault.DATA_THERMIC_DEFAULT_BATTERY_DEFECT_BLOCK._default)) {
            return context.getString(R.string.HVAC_DEFAULT_SENSOR_BATT_DEFECT);
        }

        // Reached by any code that equals none of the five constants above.
        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }

    /**
     * Nine shutter codes are recognised, each with its own SHUTTER_DEFAULT text: obstacle,
     * battery, down, up and thermic, plus slope variants of close, open, obstacle and thermic.
     */
    public static String getTextForShutterDefault(Context context, String default_) {

        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_OBSTACLE_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OBSTACLE_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_BATTERY_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_BATTERY_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_DOWN_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_DOWN_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_UP_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_UP_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_THERMIC_DEFECT);
        }
        // Slope codes are separate constants from the plain ones; a slope obstacle code, for
        // example, yields SHUTTER_DEFAULT_OBSTACLE_SLOPE_DEFECT, not the plain obstacle text.
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_SLOPE_CLOSE_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_CLOSE_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_SLOPE_OPEN_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OPEN_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_SLOPE_OBSTACLE_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OBSTACLE_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.ShutterDefault.DATA_SHUTTER_DEFAULT_SLOPE_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_THERMIC_SLOPE_DEFECT);
        }

        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }

    /**
     * Light codes cover load, command, thermic and battery faults, each mapped to a LIGHT_DEFAULT
     * text.
     */
    public static String getTextForLightDefault(Context context, String default_) {

        if (default_.equals(TydomParser.LightDefault.DATA_LIGHT_DEFAULT_LOAD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_LOAD_DEFECT);
        }
        if (default_.equals(TydomParser.LightDefault.DATA_LIGHT_DEFAULT_CMD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_CMD_DEFECT);
        }
        if (default_.equals(TydomParser.LightDefault.DATA_LIGHT_DEFAULT_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_THERMIC_DEFECT);
        }
        if (default_.equals(TydomParser.LightDefault.DATA_LIGHT_DEFAULT_BATT_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_BATT_DEFECT);
        }

        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }

    /**
     * Gate codes have the same four kinds as lights and resolve to the very same LIGHT_DEFAULT
     * strings. A gate command fault therefore shows exactly the light command-fault text; only the
     * compared constants come from GateDefault.
     */
    public static String getTextForGateDefault(Context context, String default_) {

        if (default_.equals(TydomParser.GateDefault.DATA_GATE_DEFAULT_LOAD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_LOAD_DEFECT);
        }
        if (default_.equals(TydomParser.GateDefault.DATA_GATE_DEFAULT_CMD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_CMD_DEFECT);
        }
        if (default_.equals(TydomParser.GateDefault.DATA_GATE_DEFAULT_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_THERMIC_DEFECT);
        }
        if (default_.equals(TydomParser.GateDefault.DATA_GATE_DEFAULT_BATT_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_BATT_DEFECT);
        }

        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }

    /**
     * Follows the gate pattern: the constants are from OtherDefault, the texts are LIGHT_DEFAULT,
     * and anything else gets the unknown text.
     */
    public static String getTextForOtherDefault(Context context, String default_) {

        if (default_.equals(TydomParser.OtherDefault.DATA_OTHER_DEFAULT_LOAD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_LOAD_DEFECT);
        }
        if (default_.equals(TydomParser.OtherDefault.DATA_OTHER_DEFAULT_CMD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_CMD_DEFECT);
        }
        if (default_.equals(TydomParser.OtherDefault.DATA_OTHER_DEFAULT_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_THERMIC_DEFECT);
        }
        if (default_.equals(TydomParser.OtherDefault.DATA_OTHER_DEFAULT_BATT_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_BATT_DEFECT);
        }

        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }

    /**
     * Garage doors mix both families. Load, command and battery faults use LIGHT_DEFAULT texts,
     * while obstacle, down, up, thermic and slope faults use SHUTTER_DEFAULT texts. A garage
     * thermic code therefore shows the shutter thermic message, not the light one.
     */
    public static String getTextForGarageDoorDefault(Context context, String default_) {

        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_LOAD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_LOAD_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_CMD_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_CMD_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_BATT_DEFECT_BLOCK._default)) {
            return context.getString(R.string.LIGHT_DEFAULT_BATT_DEFECT);
        }
        // From here on the mapping mirrors getTextForShutterDefault; only the compared constants
        // differ.
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_OBSTACLE_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OBSTACLE_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_DOWN_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_DOWN_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_UP_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_UP_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_THERMIC_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_SLOPE_CLOSE_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_CLOSE_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_SLOPE_OPEN_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OPEN_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_SLOPE_OBSTACLE_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_OBSTACLE_SLOPE_DEFECT);
        }
        if (default_.equals(TydomParser.GarageDoorDefault.DATA_GARAGE_DOOR_DEFAULT_SLOPE_THERMIC_DEFECT_BLOCK._default)) {
            return context.getString(R.string.SHUTTER_DEFAULT_THERMIC_SLOPE_DEFECT);
        }

        // Eleven codes are recognised above; any other code ends here.
        return context.getString(R.string.COMMON_DEFAULT_UNKNOWN);
    }
}
