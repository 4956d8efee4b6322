/*
 * Holds fixed lookup tables that the rest of the program reads directly, since the class has no
 * methods. Four maps turn numeric code strings into command or level names, one each for shutters,
 * lights and two kinds of thermic devices. A fifth map turns a device type key into JSON array
 * text that lists the attributes of that type. All five maps are filled once, in the static
 * initializer, when the JVM first initializes the class. After that they are ordinary public
 * HashMaps: a lookup with an absent key returns null, and any code can still change them.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.HashMap;

/**
 * Every member is a public static field, so callers work with the maps themselves; final keeps the
 * class from being subclassed.
 */
public final class DeviceUtil
{

    /**
     * Keys are type strings of the form "x2d:Name", mostly followed by a space and a version such
     * as "v2". Values are JSON array text, or an empty string for some keys. Each array element
     * names one attribute with a type of numeric, string or boolean and a permission of r, w or
     * rw. Numeric attributes also carry min, max, step and unit, and string attributes carry
     * enum_values.
     */
    public static HashMap<String, String> TYPES_TABLE = new HashMap<>();

    /**
     * Maps shutter codes "101" to "109" to names. For example, get("108") gives "TOGGLE", while
     * get("110") gives null because no entry exists for it.
     */
    public static HashMap<String, String> VALUES_TABLE_SHUTTER = new HashMap<>();

    /**
     * Uses the same keys as the shutter table and the same names for all but two of them: "102"
     * and "103" give ON_SLOW and OFF_SLOW here, where the shutter table gives UP_SLOW and
     * DOWN_SLOW.
     */
    public static HashMap<String, String> VALUES_TABLE_LIGHT = new HashMap<>();

    /**
     * Maps codes "241" to "248". Codes 241 to 246 carry the same six names, in the same order, as
     * AM codes 0 to 5. For those six, the code minus 241 gives the AM key: "243" and "2" both give
     * MEDIO.
     */
    public static HashMap<String, String> VALUES_TABLE_MESH_THERMIC = new HashMap<>();

    /**
     * Holds keys "0" to "5" and "7" only. get("6") therefore returns null, and "7" gives AUTO, a
     * name the mesh table does not contain.
     */
    public static HashMap<String, String> VALUES_TABLE_AM_THERMIC = new HashMap<>();

    /**
     * Runs once during class initialization, after the field initializers above it, so all five
     * maps already exist when the puts below execute.
     */
    static
    {
        // Keys are Strings, and HashMap matches keys with equals, so a code must be looked up as
        // "101". An Integer 101 never equals a String and would return null.
        VALUES_TABLE_SHUTTER.put("101", "STOP");
        VALUES_TABLE_SHUTTER.put("102", "UP_SLOW");
        VALUES_TABLE_SHUTTER.put("103", "DOWN_SLOW");
        VALUES_TABLE_SHUTTER.put("104", "FAVORIT1");
        // Codes 105, 106 and 109 all map to "unknown". Because several codes share that name,
        // inverting this map cannot recover a single code for it.
        VALUES_TABLE_SHUTTER.put("105", "unknown");
        VALUES_TABLE_SHUTTER.put("106", "unknown");
        VALUES_TABLE_SHUTTER.put("107", "FAVORIT2");
        VALUES_TABLE_SHUTTER.put("108", "TOGGLE");
        VALUES_TABLE_SHUTTER.put("109", "unknown");

        // Lookups here behave exactly as in the shutter table. For example, "108" gives TOGGLE and
        // "101" gives STOP.
        VALUES_TABLE_LIGHT.put("101", "STOP");
        VALUES_TABLE_LIGHT.put("102", "ON_SLOW");
        VALUES_TABLE_LIGHT.put("103", "OFF_SLOW");
        VALUES_TABLE_LIGHT.put("104", "FAVORIT1");
        VALUES_TABLE_LIGHT.put("105", "unknown");
        VALUES_TABLE_LIGHT.put("106", "unknown");
        VALUES_TABLE_LIGHT.put("107", "FAVORIT2");
        VALUES_TABLE_LIGHT.put("108", "TOGGLE");
        VALUES_TABLE_LIGHT.put("109", "unknown");

        // Codes "247" and "248" both map to "unknown", so only 241 to 246 resolve to a named
        // level.
        VALUES_TABLE_MESH_THERMIC.put("241", "ECO");
        VALUES_TABLE_MESH_THERMIC.put("242", "MODERATO");
        VALUES_TABLE_MESH_THERMIC.put("243", "MEDIO");
        VALUES_TABLE_MESH_THERMIC.put("244", "COMFORT");
        VALUES_TABLE_MESH_THERMIC.put("245", "STOP");
        VALUES_TABLE_MESH_THERMIC.put("246", "ANTI_FROST");
        VALUES_TABLE_MESH_THERMIC.put("247", "unknown");
        VALUES_TABLE_MESH_THERMIC.put("248", "unknown");

        // Keys are single digits with no padding, so "00" or " 0" returns null even though "0"
        // gives ECO.
        VALUES_TABLE_AM_THERMIC.put("0", "ECO");
        VALUES_TABLE_AM_THERMIC.put("1", "MODERATO");
        VALUES_TABLE_AM_THERMIC.put("2", "MEDIO");
        VALUES_TABLE_AM_THERMIC.put("3", "COMFORT");
        VALUES_TABLE_AM_THERMIC.put("4", "STOP");
        VALUES_TABLE_AM_THERMIC.put("5", "ANTI_FROST");
        // This is the only entry that maps to AUTO in any of the four value tables.
        VALUES_TABLE_AM_THERMIC.put("7", "AUTO");

        // Assigning a fresh map here means TYPES_TABLE holds exactly the puts that follow, in
        // whatever iteration order HashMap gives them rather than in the order they are added.
        TYPES_TABLE = new HashMap<String, String>();
        // Eleven attributes. position runs from 0 to 100 with step 100, so only 0 and 100 are
        // reachable from min. positionCmd is write-only with five commands, recFav is a write-only
        // string whose enum_values list is empty, and the remaining eight are read-only booleans.
        TYPES_TABLE.put("x2d:GroupShutter", "[" +
            "{\"name\":\"position\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":100,\"unit\":\"%\"}," +
            "{\"name\":\"positionCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Same text as the GroupShutter entry, so this switch type exposes the same eleven
        // attributes with the same ranges.
        TYPES_TABLE.put("x2d:ShutterSwitch v2", "[" +
            "{\"name\":\"position\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":100,\"unit\":\"%\"}," +
            "{\"name\":\"positionCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Differs from the other shutter entries only in the position step of 10. That gives the
        // eleven positions 0, 10, 20 and so on up to 100.
        TYPES_TABLE.put("x2d:ShutterPositioner v2", "[" +
            "{\"name\":\"position\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":10,\"unit\":\"%\"}," +
            "{\"name\":\"positionCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Same text as the GroupShutter entry, including the step of 100 on position.
        TYPES_TABLE.put("x2d:ShutterTrigger v2", "[" +
            "{\"name\":\"position\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":100,\"unit\":\"%\"}," +
            "{\"name\":\"positionCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Same layout as the shutter entries, except that the numeric attribute is named level and
        // its command is levelCmd. level again runs from 0 to 100 with step 100.
        TYPES_TABLE.put("x2d:GroupLight", "[" +
            "{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":100,\"unit\":\"%\"}," +
            "{\"name\":\"levelCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Same text as the GroupLight entry.
        TYPES_TABLE.put("x2d:LightSwitch v2", "[" +
            "{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":100,\"unit\":\"%\"}," +
            "{\"name\":\"levelCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // level uses step 10 here, which gives the eleven values 0 to 100 in tens. The rest
        // matches GroupLight.
        TYPES_TABLE.put("x2d:LightDimmer v2", "[" +
            "{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":10,\"unit\":\"%\"}," +
            "{\"name\":\"levelCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"FAVORIT1\",\"FAVORIT2\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // level uses step 1, which gives 101 values from 0 to 100. levelCmd offers only ON, OFF
        // and TOGGLE, without the two FAVORIT commands the other light entries list.
        TYPES_TABLE.put("x2d:LightTrigger v2", "[" +
            "{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}," +
            "{\"name\":\"levelCmd\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ON\",\"OFF\",\"TOGGLE\"]}," +
            "{\"name\":\"recFav\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[]}," +
            "{\"name\":\"loadDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"cmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"thermicDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"battDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onFavPos\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onPresenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"onDusk\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // The value is an empty string, not null. containsKey is true for this key, but the value
        // holds no attribute list, so a caller must check both for null and for length zero.
        TYPES_TABLE.put("x2d:GroupThermic", "");

        // Describes a level-driven thermic group. thermicLevel and DelayThermicLevel accept the
        // six names that AM codes 0 to 5 map to, and there is no setpoint attribute. TimeDelay
        // runs from 0 to 65535 minutes in steps of 1, which is about 45.5 days. temperature is
        // read-only, from -99.9 to 99.9 degC in steps of 0.01.
        TYPES_TABLE.put("x2d:GroupThermicLevel", "[{\"name\":\"authorization\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\",\"HEATING\"]}," +
            "{\"name\":\"thermicLevel\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"ECO\",\"MODERATO\",\"MEDIO\",\"COMFORT\",\"STOP\",\"ANTI_FROST\"]}," +
            "{\"name\":\"DelayThermicLevel\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"ECO\",\"MODERATO\",\"MEDIO\",\"COMFORT\",\"STOP\",\"ANTI_FROST\"]}," +
            "{\"name\":\"HvacMode\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"NORMAL\",\"STOP\",\"ANTI_FROST\"]}," +
            "{\"name\":\"TimeDelay\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":65535,\"step\":1,\"unit\":\"minute\"}," +
            "{\"name\":\"temperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-99.9,\"max\":99.9,\"step\":0.01,\"unit\":\"degC\"}," +
            "{\"name\":\"tempoOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"antifrostOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"loadSheddingOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"openingDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"presenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"absence\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"productionDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"batteryCmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorShortCut\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorOpenCirc\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"boostOn\",\"type\":\"boolean\",\"permission\":\"rw\",\"unit\":\"boolean\"},{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"authorization\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}]");

        // Twenty attributes. setpoint and DelaySetpoint run from 10 to 30 degC in steps of 0.5,
        // which gives 41 values: 10, 10.5 and so on up to 30. thermicLevel and DelayThermicLevel
        // accept only STOP. authorization is a writable string of STOP, HEATING or COOLING, and
        // boostOn is the only writable boolean.
        TYPES_TABLE.put("x2d:GroupThermicSetpoint", "[" +
            "{\"name\":\"authorization\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\",\"HEATING\",\"COOLING\"]}," +
            "{\"name\":\"setpoint\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"}," +
            "{\"name\":\"thermicLevel\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\"]}," +
            "{\"name\":\"DelaySetpoint\",\"type\":\"numeric\",\"permission\":\"w\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"}," +
            "{\"name\":\"DelayThermicLevel\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"STOP\"]}," +
            "{\"name\":\"HvacMode\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"NORMAL\",\"STOP\",\"ANTI_FROST\"]}," +
            "{\"name\":\"TimeDelay\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":65535,\"step\":1,\"unit\":\"minute\"}," +
            "{\"name\":\"temperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-99.9,\"max\":99.9,\"step\":0.01,\"unit\":\"degC\"}," +
            "{\"name\":\"tempoOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"antifrostOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"loadSheddingOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"openingDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"presenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"absence\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"productionDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"batteryCmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"tempSensorDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"tempSensorShortCut\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"tempSensorOpenCirc\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"}," +
            "{\"name\":\"boostOn\",\"type\":\"boolean\",\"permission\":\"rw\",\"unit\":\"boolean\"}]");

        // Maps to an empty string, unlike the v2 thermostat keys below, which carry full attribute
        // lists.
        TYPES_TABLE.put("x2d:Thermostat v1", "");

        // Also maps to an empty string, so a lookup succeeds but yields no attributes.
        TYPES_TABLE.put("x2d:ThermalSystem", "");

        // Carries the same twenty attributes, in the same order and with the same ranges, as
        // GroupThermicSetpoint, written as a single string literal.
        TYPES_TABLE.put("x2d:PilotWireHeatThermostat v2", "[{\"name\":\"authorization\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\",\"HEATING\",\"COOLING\"]},{\"name\":\"setpoint\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"thermicLevel\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\"]},{\"name\":\"DelaySetpoint\",\"type\":\"numeric\",\"permission\":\"w\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"DelayThermicLevel\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"STOP\"]},{\"name\":\"HvacMode\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"NORMAL\",\"STOP\",\"ANTI_FROST\"]},{\"name\":\"TimeDelay\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":65535,\"step\":1,\"unit\":\"minute\"},{\"name\":\"temperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-99.9,\"max\":99.9,\"step\":0.01,\"unit\":\"degC\"},{\"name\":\"tempoOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"antifrostOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"loadSheddingOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"openingDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"presenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"absence\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"productionDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"batteryCmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorShortCut\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorOpenCirc\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"boostOn\",\"type\":\"boolean\",\"permission\":\"rw\",\"unit\":\"boolean\"}]");

        // Identical attribute text to the PilotWireHeatThermostat v2 entry, including COOLING in
        // the authorization values.
        TYPES_TABLE.put("x2d:DigitalReversibleThermostat v2", "[{\"name\":\"authorization\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\",\"HEATING\",\"COOLING\"]},{\"name\":\"setpoint\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"thermicLevel\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\"]},{\"name\":\"DelaySetpoint\",\"type\":\"numeric\",\"permission\":\"w\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"DelayThermicLevel\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"STOP\"]},{\"name\":\"HvacMode\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"NORMAL\",\"STOP\",\"ANTI_FROST\"]},{\"name\":\"TimeDelay\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":65535,\"step\":1,\"unit\":\"minute\"},{\"name\":\"temperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-99.9,\"max\":99.9,\"step\":0.01,\"unit\":\"degC\"},{\"name\":\"tempoOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"antifrostOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"loadSheddingOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"openingDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"presenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"absence\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"productionDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"batteryCmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorShortCut\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorOpenCirc\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"boostOn\",\"type\":\"boolean\",\"permission\":\"rw\",\"unit\":\"boolean\"}]");

        // Identical attribute text to the two thermostat entries above, so all three v2 thermostat
        // keys describe the same attributes.
        TYPES_TABLE.put("x2d:DigitalHeatThermostat v2", "[{\"name\":\"authorization\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\",\"HEATING\",\"COOLING\"]},{\"name\":\"setpoint\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"thermicLevel\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"STOP\"]},{\"name\":\"DelaySetpoint\",\"type\":\"numeric\",\"permission\":\"w\",\"min\":10,\"max\":30,\"step\":0.5,\"unit\":\"degC\"},{\"name\":\"DelayThermicLevel\",\"type\":\"string\",\"permission\":\"w\",\"enum_values\":[\"STOP\"]},{\"name\":\"HvacMode\",\"type\":\"string\",\"permission\":\"rw\",\"enum_values\":[\"NORMAL\",\"STOP\",\"ANTI_FROST\"]},{\"name\":\"TimeDelay\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":65535,\"step\":1,\"unit\":\"minute\"},{\"name\":\"temperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-99.9,\"max\":99.9,\"step\":0.01,\"unit\":\"degC\"},{\"name\":\"tempoOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"antifrostOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"loadSheddingOn\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"openingDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"presenceDetected\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"absence\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"productionDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"batteryCmdDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorDefect\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorShortCut\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"tempSensorOpenCirc\",\"type\":\"boolean\",\"permission\":\"r\",\"unit\":\"boolean\"},{\"name\":\"boostOn\",\"type\":\"boolean\",\"permission\":\"rw\",\"unit\":\"boolean\"}]");

        // Every key from here to the end of the initializer maps to an empty string.
        TYPES_TABLE.put("x2d:Meter v3", "");

        // The version is separated from the name by a space, as in most keys in this table.
        TYPES_TABLE.put("x2d:AlarmCentralUnit v1", "");

        // This key uses an underscore before the version. Keys match only as exact strings, so
        // get("x2d:AlarmCentralUnit v3") with a space returns null.
        TYPES_TABLE.put("x2d:AlarmCentralUnit_v3", "");

        // Maps to an empty string, like the other alarm keys.
        TYPES_TABLE.put("x2d:AlarmPeripheral v1", "");

        // The v1 and v3 peripheral keys differ only in their suffix, and both map to an empty
        // string.
        TYPES_TABLE.put("x2d:AlarmPeripheral v3", "");

        // Maps to an empty string, so this sensor type has no attribute list in the table.
        TYPES_TABLE.put("x2d:OutdoorTemperatureSensor v3", "");

        // This is the last entry added. It maps to an empty string, like the outdoor sensor key
        // above.
        TYPES_TABLE.put("x2d:IndoorTemperatureSensor v3", "");

    }
}
