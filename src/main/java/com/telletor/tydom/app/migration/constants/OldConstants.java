/*
 * Holds plain constants with no lookup logic: YES/NO strings, int command and status codes, tag
 * and attribute name strings, a date pattern, file and folder names, and the DaysTags enum, which
 * pairs each of its constants with a short day string. Every field is public static final except
 * the private instance int _value, and DaysTags.getDayTag is the only method. Many int codes and
 * strings repeat across groups, so a bare value read back from data does not show which constant
 * produced it.
 */
package com.telletor.tydom.app.migration.constants;

public class OldConstants {

    // app specific constants
    public static final String YES = "YES";
    /**
     * YES and NO are upper-case strings, not booleans, so they must be compared with equals and in
     * that exact case.
     */
    public static final String NO = "NO";

    // Names, labels, and values
    public static final String VALUE_LEVEL = "level";

    // Command status values
    public static final int STATUS_COMMAND_DOWN = 0x0000;
    /**
     * Status codes are plain ints and several share a value: STATUS_COMMAND_DOWN,
     * STATUS_COMMAND_IMPULSION_SHUTTER and STATUS_COMMAND_ALARM_OFF are all 0x0000, and
     * STATUS_COMMAND_UP equals STATUS_COMMAND_IMPULSION_LIGHT. STATUS_COMMAND_HALF lies between
     * DOWN and UP.
     */
    public static final int STATUS_COMMAND_HALF = 0x0032;
    public static final int STATUS_COMMAND_UP = 0x0064;
    public static final int STATUS_COMMAND_IMPULSION_SHUTTER = 0x0000;
    public static final int STATUS_COMMAND_IMPULSION_LIGHT = 0x0064;
    /**
     * A hex literal with the top bit set is a negative Java int: 0xFFFFFFF6 is -10 and 0xFFFFFFF5
     * is -11, so these two sort below every non-negative status.
     */
    public static final int STATUS_COMMAND_PLUS_THERMIC = 0xFFFFFFF6;
    public static final int STATUS_COMMAND_MINUS_THERMIC = 0xFFFFFFF5;
    public static final int STATUS_COMMAND_STOP = 0x0065;
    public static final int STATUS_COMMAND_ALARM_ON = 0x0001;
    public static final int STATUS_COMMAND_ALARM_OFF = 0x0000;
    /**
     * Has the same value as THERMIC_STOP in the thermic family further down.
     */
    public static final int STATUS_COMMAND_THERMIC_STOP = 0x00F5;
    /**
     * This and the four sentinels after it are small negative ints: NO_STATUS is -3, UNKNOW -2,
     * VARIOUS -1, FAILURE -4 and UNAVAILABLE -5, so a test such as value < 0 also catches the two
     * thermic codes above.
     */
    public static final int STATUS_COMMAND_NO_STATUS = 0xFFFFFFFD;
    // Default value when no status defined
    public static final int STATUS_COMMAND_UNKNOW = 0XFFFFFFFE;
    // When there is various status
    public static final int STATUS_COMMAND_VARIOUS = 0XFFFFFFFF;
    // When command failed
    public static final int STATUS_COMMAND_FAILURE = 0XFFFFFFFC;
    // When command comes back unavailable
    public static final int STATUS_COMMAND_UNAVAILABLE = 0XFFFFFFFB;

    // Shutter magic numbers
    public static final int SHUTTER_UP = 0X0064;
    /**
     * Shutter codes reuse status values: SHUTTER_UP equals STATUS_COMMAND_UP, SHUTTER_DOWN equals
     * STATUS_COMMAND_DOWN and SHUTTER_STOP equals STATUS_COMMAND_STOP. The rest run from 0x0066 to
     * 0x006D, with 0x006A taken by SHUTTER_ALARM_PAIRING, declared after the list under its own
     * heading.
     */
    public static final int SHUTTER_DOWN = 0X0000;
    public static final int SHUTTER_STOP = 0X0065;
    public static final int SHUTTER_UP_SLOW = 0X0066;
    public static final int SHUTTER_DOWN_SLOW = 0X0067;
    public static final int SHUTTER_GO_FAVORITE_1 = 0X0068;
    public static final int SHUTTER_CHECK_MASTER = 0X0069;
    public static final int SHUTTER_GO_FAVORITE_2 = 0X006B;
    public static final int SHUTTER_TOGGLE = 0X006C;
    public static final int SHUTTER_STAND_OUT = 0X006D;
    // Alarm magic number
    public static final int SHUTTER_ALARM_PAIRING = 0X006A;

    // Thermic magic numbers
    public static final int THERMIC_OFF = 0X00F8;
    /**
     * THERMIC_ON and THERMIC_OFF sit just above the family block, so the thermic ints fill 0x00F1
     * to 0x00F8 with no value repeated.
     */
    public static final int THERMIC_ON = 0X00F7;
    /**
     * Unlike the int codes around them, the two group names are strings.
     */
    public static final String GROUP_THERMIC_LEVEL = "GroupThermicLevel";
    public static final String GROUP_THERMIC_SETPOINT = "GroupThermicSetpoint";
    // FAMILY
    public static final int THERMIC_REDUCED = 0X00F1;
    /**
     * Family values rise by one from THERMIC_REDUCED to THERMIC_ANTI_FROST; the NewConstants
     * CMD_THERMIC_* strings list modes in a different order and include AUTO and ECO but no
     * REDUCED, so the int order says nothing about that list.
     */
    public static final int THERMIC_MODERATO = 0X00F2;
    public static final int THERMIC_MEDIO = 0X00F3;
    public static final int THERMIC_COMFORT = 0X00F4;
    public static final int THERMIC_STOP = 0X00F5;
    public static final int THERMIC_ANTI_FROST = 0X00F6;

    // Light magic numbers
    public static final int LIGHT_UP = 0X0064;
    /**
     * Light codes share nine values with the shutter codes, but 0x0069 is LIGHT_ALARM_PAIRING here
     * and SHUTTER_CHECK_MASTER there, 0x006A is LIGHT_STAND_OUT here and SHUTTER_ALARM_PAIRING
     * there, and 0x006D is LIGHT_NA here and SHUTTER_STAND_OUT there. Turning an int back into a
     * constant therefore needs the device kind.
     */
    public static final int LIGHT_DOWN = 0X0000;
    public static final int LIGHT_STOP = 0X0065;
    public static final int LIGHT_UP_SLOW = 0X0066;
    public static final int LIGHT_DOWN_SLOW = 0X0067;
    public static final int LIGHT_GO_FAVORITE_1 = 0X0068;
    public static final int LIGHT_ALARM_PAIRING = 0X0069;
    public static final int LIGHT_GO_FAVORITE_2 = 0X006B;
    public static final int LIGHT_TOGGLE = 0X006C;
    public static final int LIGHT_STAND_OUT = 0X006A;
    public static final int LIGHT_NA = 0X006D;

    // Ids and location based tags
    public static final String TAG_PROGID = "progId";
    public static final String TAG_GENERAL_THERMIC = "isGeneralThermic";
    public static final String TAG_LOCATION = "location";
    /**
     * Tags are matched as exact text and some start with a capital letter ("Day", "RDV", "Prog",
     * "RRule", "Mom", "Event"), so they must not be lower-cased before comparison.
     */
    public static final String TAG_DAY = "Day";

    // Dynamic based tags
    public static final String TAG_ID = "id";
    /**
     * Several constants hold the same string under different names: TAG_APP_VERSION and
     * TAG_VERSION are both "version", and "level" is held by VALUE_LEVEL, TAG_LEVEL,
     * TAG_DATA_LEVEL and ATTRIBUTE_LEVEL; changing one does not change the others.
     */
    public static final String TAG_USER_CODE = "userCode";
    public static final String TAG_USER_MAIL = "userMail";
    public static final String TAG_INSTALLER_CODE = "installerCode";
    public static final String TAG_FIRST_SYNCHRO_POP_UP = "firstSynchroPopup";
    public static final String TAG_MODIFIED = "modified";
    public static final String TAG_APP_VERSION = "version";
    public static final String TAG_VERSION = "version";
    public static final String TAG_NAME = "name";
    public static final String TAG_LEVEL = "level";
    public static final String TAG_SITE = "site";
    public static final String TAG_POSITION = "position";
    public static final String TAG_PICTO = "picto";
    public static final String TAG_PERMISSIONS = "permissions";
    public static final String TAG_HOME_REFRESH = "isHomeRefresh";
    public static final String TAG_IS_SAMPLE = "isSample";
    public static final String TAG_MOM_ID = "momId";
    public static final String TAG_STOP = "stop";
    /**
     * Equals ATTRIBUTE_BUTTON_TEXT, just as TAG_IS_ALL_GROUP equals ATTRIBUTE_IS_ALL_GROUP.
     */
    public static final String TAG_IS_NAME_TEXT = "isNameText";
    public static final String TAG_TYPE = "type";
    public static final String TAG_VALUE = "value";
    public static final String TAG_ADDR = "addr";
    public static final String TAG_SADDR = "saddr";
    public static final String TAG_DEV = "dev";
    public static final String TAG_SCEN = "scen";
    public static final String TAG_SCALE = "scale";
    public static final String TAG_ALPHA = "alpha";
    public static final String TAG_IS_ALL_GROUP = "isAllGroup";
    public static final String TAG_GRP = "grp";
    public static final String TAG_ACT = "act";
    public static final String TAG_PID = "pid";
    public static final String TAG_SETP = "setp";
    public static final String TAG_ASTR = "astr";
    public static final String TAG_ZONE = "zone";
    public static final String TAG_SHFT = "shft";
    public static final String TAG_ST = "st";
    public static final String TAG_RDV = "RDV";
    public static final String TAG_TYCAM = "tycam";
    public static final String TAG_PROG = "Prog";
    public static final String TAG_RRULE = "RRule";
    public static final String TAG_ROOT = "root";
    public static final String TAG_RM_VR = "RM_VR";
    public static final String TAG_RM_TH = "RM_TH";
    public static final String TAG_RM_LIGHT = "RM_LIGHT";
    public static final String TAG_PPE_TH = "PPE_TH";

    // Sub elements
    public static final String TAG_MOM = "Mom";
    public static final String TAG_DATA = "data";
    public static final String TAG_DATA_LEVEL = "level";
    public static final String TAG_INFO = "info";
    public static final String TAG_INFO_POS = "pos";
    public static final String TAG_INFO_LIGHT = "light";
    public static final String TAG_INFO_HEAT = "heat";
    public static final String TAG_PHOTOS = "photos";
    public static final String TAG_PHOTO = "photo";
    public static final String TAG_HOUSE = "house";
    public static final String TAG_GEO = "geo";
    public static final String TAG_SITES = "sites";
    public static final String TAG_DEVICES = "devices";
    public static final String TAG_DEVICE = "device";
    public static final String TAG_ALARM = "alarm";
    public static final String TAG_SCENARIO = "scenario";
    public static final String TAG_S = "s";
    public static final String TAG_H = "h";
    public static final String TAG_EVENT = "Event";
    public static final String TAG_R = "r";
    public static final String TAG_ROOMS = "rooms";
    public static final String TAG_ROOM = "room";
    public static final String TAG_GROUPS = "groups";
    public static final String TAG_GROUP = "group";
    public static final String TAG_M = "m";
    public static final String TAG_E = "e";
    public static final String TAG_SID = "sid";
    public static final String TAG_APPLICATION = "application";
    /**
     * Holds "favourites" while ATTRIBUTE_FAVORITE holds "favorite"; the two spellings are distinct
     * keys and do not match each other.
     */
    public static final String TAG_FAV = "favourites";
    public static final String TAG_GID = "gid";
    public static final String TAG_SCENARIOS = "scenarios";
    public static final String TAG_FILE = "file";
    public static final String TAG_ENERGY_DATAS = "energyDatas";
    public static final String TAG_ENERGY_DATA = "energyData";

    // Value attributes
    public static final String TAG_VALUE_UP = "UP";
    /**
     * Value strings are upper-case; "UP", "DOWN", "ON", "OFF" and "ECO" equal NewConstants command
     * strings, while "MED", "MOD", "CONF", "HG" and "ARR" appear nowhere in NewConstants.
     */
    public static final String TAG_VALUE_DOWN = "DOWN";
    public static final String TAG_VALUE_MED = "MED";
    public static final String TAG_VALUE_MOD = "MOD";
    public static final String TAG_VALUE_CONF = "CONF";
    public static final String TAG_VALUE_HG = "HG";
    public static final String TAG_VALUE_ON = "ON";
    public static final String TAG_VALUE_OFF = "OFF";
    public static final String TAG_VALUE_ARR = "ARR";
    public static final String TAG_VALUE_ECO = "ECO";

    // Simple elements only (String type Object)
    public static final String ATTRIBUTE_ID = "id";
    /**
     * Attribute names overlap the tag names above: ATTRIBUTE_ID, ATTRIBUTE_NAME, ATTRIBUTE_PICTO,
     * ATTRIBUTE_POSITION and ATTRIBUTE_VALUE hold the same strings as TAG_ID, TAG_NAME, TAG_PICTO,
     * TAG_POSITION and TAG_VALUE.
     */
    public static final String ATTRIBUTE_CODE = "code";
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_PASSWORD = "password";
    public static final String ATTRIBUTE_NETWORK_NAME = "networkName";
    public static final String ATTRIBUTE_LOCATION = "location";
    public static final String ATTRIBUTE_LOC_SERVER = "locServer";
    public static final String ATTRIBUTE_MEDIATION_SERVER = "mediationServer";
    public static final String ATTRIBUTE_POSITION = "position";
    public static final String ATTRIBUTE_LEVEL = "level";
    public static final String ATTRIBUTE_COUNTER = "counter";
    public static final String ATTRIBUTE_ENERGY = "energy";
    public static final String ATTRIBUTE_DATE = "date";
    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_COST = "cost";
    public static final String ATTRIBUTE_FILE = "file";
    public static final String ATTRIBUTE_SAMPLE_IMAGE = "sampleImage";
    public static final String ATTRIBUTE_PICTO = "picto";
    public static final String ATTRIBUTE_IDENTIFIER = "identifier";
    public static final String ATTRIBUTE_NUM_ZONE = "numZone";
    public static final String ATTRIBUTE_FAVORITE = "favorite";
    public static final String ATTRIBUTE_ZONES = "zones";
    public static final String ATTRIBUTE_ALARM_ZONES = "alarmZones";
    public static final String ATTRIBUTE_LABEL = "label";
    public static final String ATTRIBUTE_GEO_COUNTRY_CODE = "countryCode";
    public static final String ATTRIBUTE_GEO_TIME_ZONE = "timeZone";
    public static final String ATTRIBUTE_GEO_SCENARIO_IN = "geoScenarioIn";
    public static final String ATTRIBUTE_GEO_SCENARIO_OUT = "geoScenarioOut";
    public static final String ATTRIBUTE_GEO_ZONE = "geoZone";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_LATITUDE = "latitude";
    public static final String ATTRIBUTE_LONGITUDE = "longitude";
    public static final String ATTRIBUTE_NUMBER = "number";
    /**
     * These two attribute names begin with a capital letter, unlike the rest of this block, and
     * exact matching keeps that difference.
     */
    public static final String ATTRIBUTE_LAST_PUBLIC_ADDRESS = "LastPublicAddress";
    public static final String ATTRIBUTE_LAST_PUBLIC_PORT = "LastPublicPort";
    public static final String ATTRIBUTE_BUTTON_ALPHA = "buttonAlpha";
    public static final String ATTRIBUTE_BUTTON_SCALE = "buttonScale";
    public static final String ATTRIBUTE_IS_ALL_GROUP = "isAllGroup";
    public static final String ATTRIBUTE_BUTTON_TEXT = "isNameText";
    public static final String ATTRIBUTE_PASSWORD_PROTECTION = "passwordProtection";
    public static final String ATTRIBUTE_URI = "uri";
    /**
     * Uses the SimpleDateFormat and DateTimeFormatter letter syntax: upper-case MM is the month
     * and lower-case mm the minutes, HH is the 0 to 23 hour, and with no seconds field a value
     * parsed with it keeps only minute precision.
     */
    public static final String DATE_FORMAT_ENERGY = "yyyy-MM-dd HH:mm";

    // File names and folder names
    public static final String FILE_CONFIG = "config.json";
    /**
     * FILE_CONFIG, FILE_PREFS, FILE_VERSIONS and FILE_MOM end in .json, the site files in .xml and
     * FILE_GATEWAY in .dat; FILE_CONFIG_SITE_BAK differs from FILE_CONFIG_SITE only by its _bak
     * suffix.
     */
    public static final String FILE_CONFIG_LIST_SITES = "tabSites.xml";
    public static final String FILE_CONFIG_SITE = "site.xml";
    public static final String FILE_CONFIG_SITE_BAK = "site_bak.xml";
    public static final String FILE_PREFS = "preferences.json";
    public static final String FILE_VERSIONS = "versions.json";
    public static final String FILE_GATEWAY = "gateway.dat";
    public static final String FILE_MOM = "mom.json";
    /**
     * DIR_SITES holds the same "sites" string as TAG_SITES.
     */
    public static final String DIR_SITES = "sites";
    public static final String DIR_EXPORT = "exportSites";
    public static final String DIR_SITE_I = "site%i";
    public static final String DIR_GENERAL = "general";


    /**
     * Declaration order sets the ordinals: TAG_MOM_NU is 0, then TAG_MOM_MONDAY 1 through
     * TAG_MOM_SUNDAY 7, so ordinal() equals a Monday-is-1 weekday number; reordering the constants
     * changes every ordinal and the order of values().
     */
    public enum DaysTags {
        TAG_MOM_NU("nu"),
        TAG_MOM_MONDAY("mon"),
        TAG_MOM_TUESDAY("tue"),
        TAG_MOM_WEDNESDAY("wed"),
        TAG_MOM_THURSDAY("thu"),
        TAG_MOM_FRIDAY("fri"),
        TAG_MOM_SATURDAY("sat"),
        TAG_MOM_SUNDAY("sun");

        /**
         * Starts as "" but the constructor overwrites it, and each of the eight constants passes a
         * non-empty literal.
         */
        private String _dayName = "";

        private DaysTags(String dayName) {
            _dayName = dayName;
        }

        /**
         * Returns the short tag, e.g. TAG_MOM_FRIDAY.getDayTag() gives "fri", whereas name() would
         * give "TAG_MOM_FRIDAY".
         */
        public String getDayTag() {
            return _dayName;
        }
    }

    private int _value = 0;
}
