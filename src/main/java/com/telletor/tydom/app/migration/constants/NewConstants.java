/*
 * Holds string keys and fixed lookup tables as static members: tag names, endpoint state names,
 * protocol profile and type strings and command strings as public constants, plus four private
 * HashMaps filled once in the static initializer. The maps turn one key string into a picto string
 * or an AppUsage, and they are reachable only through the static getters, which do exact,
 * case-sensitive HashMap lookups. getUsageName builds on getNewUsage and turns its result into
 * text, falling back to the text of AppUsage.invalid. Every field and method here is static, so
 * the class is used without an instance.
 */
package com.telletor.tydom.app.migration.constants;

import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.HashMap;

public class NewConstants {

    /**
     * VERSION and FORMAT_VERSION hold the same string today but are separate constants, so
     * changing one leaves the other as it is.
     */
    public static final String VERSION = "1.0.0";

    //------------------------------FILE---------------------------------
    public static final String FORMAT_VERSION = "1.0.0";

    //-------------------------------TAG---------------------------------
    public static final String TAG_VERSION = "version";
    /**
     * Tag strings are compared as exact text, so case matters; TAG_VERSION and TAG_ID hold the
     * same strings as OldConstants.TAG_VERSION and OldConstants.TAG_ID.
     */
    public static final String TAG_FORMAT = "format";

    public static final String TAG_DEVICES = "devices";
    public static final String TAG_NAME = "name";
    public static final String TAG_COLOR = "color";
    public static final String TAG_ID = "id";
    public static final String TAG_PICTO = "picto";
    public static final String TAG_USAGE = "usage";
    public static final String TAG_VALUE = "value";

    /**
     * TAG_GR_GROUPS and TAG_SITE_GROUPS both hold "groups", so code keyed on the string alone
     * cannot tell which of the two was meant.
     */
    public static final String TAG_GR_GROUPS = "groups";

    //------Site------

    public static final String TAG_HASH = "hash";

    public static final String TAG_SITE_GROUPS = "groups";
    public static final String TAG_SITE_ID_DEVICE = "id_device";
    public static final String TAG_SITE_HASH_DEVICE = "hash_device";
    public static final String TAG_SITE_ID_ENDPOINT = "id_endpoint";
    public static final String TAG_SITE_HASH_ENDPOINT = "hash_endpoint";

    public static final String TAG_SITE_SCENARIOS = "scenarios";

    public static final String TAG_SITE_TYXAL = "tyxal";

    public static final String TAG_SITE_MOMENTS = "moments";

    public static final String TAG_SITE_ENDPOINTS = "endpoints";

    //------Alarme------

    public static final String TAG_AL_CODE = "code";
    public static final String TAG_AL_TYPE = "type";
    public static final String TAG_AL_IDENTIFIANT = "identifiant";
    public static final String TAG_AL_LABEL = "label";
    public static final String TAG_AL_PARTIALS = "partials";
    public static final String TAG_AL_PRODUCTS = "products";
    public static final String TAG_AL_PARTIAL = "partial";
    public static final String TAG_AL_NUMBER = "number";

    //------Scenarios------

    public static final String TAG_SC_SCENARIOS = "Scn";
    /**
     * TAG_SC_ACTION and TAG_SC_GROUPE hold the same "act" and "grp" strings as
     * OldConstants.TAG_ACT and OldConstants.TAG_GRP, while TAG_SC_SCENARIOS is "Scn" with a
     * capital letter, unlike the lower-case site key "scenarios".
     */
    public static final String TAG_SC_ACTION = "act";
    public static final String TAG_SC_GROUPE = "grp";
    public static final String TAG_SC_DEV_ID = "devid";
    public static final String TAG_SC_EP_ID = "epid";
    public static final String TAG_SC_ENDPOINT = "ep";
    public static final String TAG_SC_STATE = "state";

    //-------------------------------------------------------------------

    private static HashMap<String, String> endpointsPictos = new HashMap<>();
    /**
     * All four maps are mutable HashMaps written only by the static initializer and read only
     * through the getters below; any later put would change the result of every caller's lookup.
     */
    private static HashMap<String, String> scenariosPictos = new HashMap<>();
    private static HashMap<String, String> roomsPictos = new HashMap<>();
    private static HashMap<String, AppUsage> newUsages = new HashMap<>();

    static {
        // Runs once when the class is initialised, before any getter can run, so the getters never
        // see a half-filled map. Keys are lower-case and matched exactly, so "Shutter" finds
        // nothing. Several keys share a picto: "shutter", "activhome1", "1ventail_bso" and
        // "1ventail_window" all give "picto_shutter".
        endpointsPictos.put("shutter", "picto_shutter");
        endpointsPictos.put("ceilingwindow", "picto_velux");
        endpointsPictos.put("awning", "picto_awning");
        endpointsPictos.put("light", "picto_lamp");
        endpointsPictos.put("ceilinglight", "picto_ceiling");
        endpointsPictos.put("bottomlight", "picto_lamp2");
        endpointsPictos.put("walllight", "picto_ceiling1");
        endpointsPictos.put("thermic", "picto_thermometer");
        endpointsPictos.put("garagedoor", "picto_sectional_door");
        endpointsPictos.put("gate", "picto_gate");
        endpointsPictos.put("plug", "picto_plug");
        endpointsPictos.put("aquarium", "picto_aquarium");
        endpointsPictos.put("watering", "picto_spray");
        endpointsPictos.put("washingmachine", "picto_washing_machine");
        endpointsPictos.put("dishwasher", "picto_dishwasher");
        endpointsPictos.put("ecs", "picto_hot_water");
        endpointsPictos.put("vmc", "picto_vmc");
        endpointsPictos.put("pool", "picto_swimming_pool");
        // "fireplace" gives the same picto as "plug", so the mapping cannot be reversed to recover
        // the key.
        endpointsPictos.put("fireplace", "picto_plug");
        endpointsPictos.put("audio", "picto_music");
        endpointsPictos.put("activhome1", "picto_shutter");
        endpointsPictos.put("activhome2", "picto_shutter");
        endpointsPictos.put("activhome3", "picto_shutter");
        endpointsPictos.put("1ventail_bso", "picto_shutter");
        // The numbered variants step through picto_shutter, picto_shutter1 and picto_shutter2 in
        // the same way for the _bso and the _window families.
        endpointsPictos.put("2ventaux_bso", "picto_shutter1");
        endpointsPictos.put("3ventaux_bso", "picto_shutter2");
        endpointsPictos.put("1ventail_window", "picto_shutter");
        endpointsPictos.put("2ventaux_window", "picto_shutter1");
        endpointsPictos.put("3ventaux_window", "picto_shutter2");
        endpointsPictos.put("frontdoor", "picto_detect_door_front");

        // "bedroom", "television", "garage" and "party" are also keys of roomsPictos, but the maps
        // are looked up separately, so "garage" gives "picto_scenario_car" here and "" there.
        scenariosPictos.put("inside", "picto_scenario_arrival");
        scenariosPictos.put("bedroom", "picto_scenario_sleep");
        scenariosPictos.put("outside", "picto_scenario_leaving");
        scenariosPictos.put("day", "picto_scenario_day");
        scenariosPictos.put("night", "picto_scenario_night");
        scenariosPictos.put("party", "picto_scenario_party");
        scenariosPictos.put("television", "picto_scenario_tv");
        scenariosPictos.put("garage", "picto_scenario_car");
        scenariosPictos.put("clap", "picto_scenario_clap");

        // Every room key maps to the empty string, so getNewRoomPicto returns "" for these nine
        // keys and null for any other key; the result tells a listed key from an unlisted one,
        // never a picto.
        roomsPictos.put("garage", "");
        roomsPictos.put("television", "");
        roomsPictos.put("bedroom", "");
        roomsPictos.put("kitchen", "");
        roomsPictos.put("office", "");
        roomsPictos.put("eating", "");
        roomsPictos.put("party", "");
        roomsPictos.put("children", "");
        roomsPictos.put("bathroom", "");

        newUsages.put("shutter", AppUsage.shutter);
        newUsages.put("light", AppUsage.light);
        // The thermic and sensor keys all collapse onto AppUsage.hvac, so this map is many-to-one
        // and a usage cannot be turned back into the key it came from.
        newUsages.put("thermic", AppUsage.hvac);
        newUsages.put("sensor", AppUsage.hvac);
        newUsages.put("thermic_level", AppUsage.hvac);
        newUsages.put("thermic_setpoint", AppUsage.hvac);
        newUsages.put("thermic_switch", AppUsage.hvac);
        newUsages.put("gate", AppUsage.gate);
        newUsages.put("garagedoor", AppUsage.garage_door);
        newUsages.put("automaticcontrol", AppUsage.others);
        newUsages.put("consumption", AppUsage.conso);
        newUsages.put("alarm", AppUsage.alarm);
        // "video" is mapped explicitly to AppUsage.invalid, so getUsageName returns the same text
        // for it as for a key that is not in the map.
        newUsages.put("video", AppUsage.invalid);
        newUsages.put("frontdoor", AppUsage.klineDoor);

    }

    /**
     * Returns the value for an exact key match and null for any other key, including null itself;
     * for example "clap" gives "picto_scenario_clap" while "Clap" gives null, so callers must
     * handle null.
     */
    public static String getNewScenarioPicto(String oldPicto) {
        try {
            return scenariosPictos.get(oldPicto);
        }
        catch (Exception e) {
            return "night";
        }
    }

    /**
     * Same lookup against endpointsPictos: "2ventaux_window" gives "picto_shutter1", and an
     * unlisted key gives null rather than "".
     */
    public static String getNewEndpointPicto(String oldPicto) {
        try {
            return endpointsPictos.get(oldPicto);
        }
        catch (Exception e) {
            return "";
        }
    }

    public static String getNewRoomPicto(String oldPicto) {
        try {
            return roomsPictos.get(oldPicto);
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns null for an unmapped key; getUsageName relies on that null to reach its fallback.
     */
    public static AppUsage getNewUsage(String oldUsage) {
        try {
            return newUsages.get(oldUsage);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Example trace: "sensor" gives AppUsage.hvac and returns its toString(); "unknown" makes
     * getNewUsage return null, the toString() call throws NullPointerException, and the catch
     * returns the text of AppUsage.invalid.
     */
    public static String getUsageName(String oldUsage) {
        // Checks null before the lookup, so a null key returns the invalid text directly instead
        // of going through the exception path.
        if(oldUsage == null)
            return AppUsage.invalid.toString();
        try {
            return getNewUsage(oldUsage).toString();
        }
        catch (Exception e) {
            return AppUsage.invalid.toString();
        }
    }

    //-------------------------ENDPOINT---------------------------

    public static final String STATE_NAME_UNKNOWN = "unknown";
    /**
     * Shutter and light state names come in pairs, a value name and the same name with a Cmd
     * suffix ("position"/"positionCmd", "level"/"levelCmd"); thermic uses "setpoint" and
     * "thermicLevel" instead.
     */
    public static final String STATE_NAME_SHUTTER_NUM = "position";
    public static final String STATE_NAME_SHUTTER_CMD = "positionCmd";
    public static final String STATE_NAME_LIGHT_NUM = "level";
    public static final String STATE_NAME_LIGHT_CMD = "levelCmd";
    public static final String STATE_NAME_THERMIC_NUM = "setpoint";
    public static final String STATE_NAME_THERMIC_LEVEL = "thermicLevel";

    public static final String PROTOCOL_PROFILE_SHUTTER = "shutter";
    public static final String PROTOCOL_PROFILE_ALARM = "alarm";
    /**
     * PROTOCOL_PROFILE_POD and PROTOCOL_PROFILE_LIGHT both hold "light", so a profile string alone
     * cannot tell them apart.
     */
    public static final String PROTOCOL_PROFILE_POD = "light";
    public static final String PROTOCOL_PROFILE_LIGHT = "light";
    public static final String PROTOCOL_PROFILE_THERMIC = "thermic";
    public static final String PROTOCOL_PROFILE_TEMP = "temperature";
    public static final String PROTOCOL_PROFILE_RT2012 = "rt2012";
    public static final String PROTOCOL_PROFILE_RT2012_MEAS = "rt2012_meas";

    public static final String PROTOCOL_X3D = "X3D";

    public static final String PROTOCOL_TYPE_X3D_PPE = "x3d_pped";
    public static final String PROTOCOL_TYPE_X2D_AM = "x2d_d";

    public static final String PROTOCOL_TYPE_X3D_ALARM_V3 = "x3d_ppa";
    public static final String PROTOCOL_TYPE_X2D_ALARM_V1 = "x2d_a";
    public static final String PROTOCOL_TYPE_X3D_MESH = "x3d_rm";

    public static final String CMD_UNKNOWN = "unknown";
    /**
     * Command strings overlap across device kinds: "STOP" is shared by shutter, light and thermic,
     * and "TOGGLE", "FAVORIT1" and "FAVORIT2" by shutter and light, so code that receives only the
     * string also needs the device kind to know which command set it belongs to.
     */
    public static final String CMD_SHUTTER_UP = "UP";
    public static final String CMD_SHUTTER_DOWN = "DOWN";
    public static final String CMD_SHUTTER_STOP = "STOP";
    public static final String CMD_SHUTTER_TOGGLE = "TOGGLE";
    public static final String CMD_SHUTTER_FAVORIT1 = "FAVORIT1";
    public static final String CMD_SHUTTER_FAVORIT2 = "FAVORIT2";
    public static final String CMD_SHUTTER_UP_SLOW = "UP_SLOW";
    public static final String CMD_SHUTTER_DOWN_SLOW = "DOWN_SLOW";
    public static final String CMD_LIGHT_ON = "ON";
    public static final String CMD_LIGHT_OFF = "OFF";
    public static final String CMD_LIGHT_STOP = "STOP";
    public static final String CMD_LIGHT_TOGGLE = "TOGGLE";
    public static final String CMD_LIGHT_FAVORIT1 = "FAVORIT1";
    public static final String CMD_LIGHT_FAVORIT2 = "FAVORIT2";
    public static final String CMD_LIGHT_ON_SLOW = "ON_SLOW";
    public static final String CMD_LIGHT_OFF_SLOW = "OFF_SLOW";
    public static final String CMD_THERMIC_AUTO = "AUTO";
    public static final String CMD_THERMIC_STOP = "STOP";
    public static final String CMD_THERMIC_ANTIFROST = "ANTI_FROST";
    public static final String CMD_THERMIC_ECO = "ECO";
    public static final String CMD_THERMIC_COMFORT = "COMFORT";
    public static final String CMD_THERMIC_MEDIO = "MEDIO";
    public static final String CMD_THERMIC_MODERATO = "MODERATO";

    //-----------------------------------------------------------------------
}
