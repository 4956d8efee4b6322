package com.telletor.tydom.contract.managers.impl.json;

/**
 * Tags and values of the json contents (site, groups, scenarios, moments,
 * consumption and migration).
 */
public class JsonConstants  {

    /** (string) format version */
    public static final String JSON_SITE_FORMAT_VERSION = "1.0.0";
    /** (string, default value) fileversion version */
    public static final String JSON_SITE_FILE_VERSION = "1.0.0";

    // json TAGS
    /** (string) version */
    public static final String TAG_VERSION             = "version";
    /** (string) version application */
    public static final String TAG_VERSION_APPLICATION = "version_application";
    /** (long) id */
    public static final String TAG_ID                  = "id";
    /** (long) id of scenario */
    public static final String TAG_SCENARIO            = "scn";
    /** (bool) is scenario active */
    public static final String TAG_SCN_ACT             = "scnAct";
    /** (long) id of program */
    public static final String TAG_EVENT_PROG_ID       = "progId";
    /** (long) id of rdv */
    public static final String TAG_RDV_ID              = "rdvId";
    /** (long) id of moment */
    public static final String TAG_MOM_ID              = "momId";
    /** (long) id of rrule */
    public static final String TAG_EVENT_RULE          = "rRule";
    /** (long) first usage*/
    public static final String TAG_FIRST_USAGE         = "first_usage";
    /** (long) last usage*/
    public static final String TAG_LAST_USAGE          = "last_usage";
    /** (string) application */
    public static final String TAG_ANDROID             = "android";
    /** (string) other os */
    public static final String TAG_OS                  = "os";
    /** (string) name */
    public static final String TAG_NAME                = "name";
    /** (long) id of device */
    public static final String TAG_DEV_ID              = "devId";
    /** (long) id of endpoint */
    public static final String TAG_EP_ID               = "epId";
    /** (bool) endpoint active */
    public static final String TAG_EP_ACT              = "epAct";
    /** (string) type */
    public static final String TAG_TYPE                = "type";
    /** (long) picto identifier */
    public static final String TAG_PICTO               = "picto";
    /** (long) color identifier */
    public static final String TAG_COLOR               = "color";
    /** (array) state */
    public static final String TAG_STATE               = "state";
    /** (int) usage */
    public static final String TAG_USAGE               = "usage";
    /** (numeric) shift */
    public static final String TAG_MOM_SHIFT           = "shift";
    /** date */
    public static final String TAG_DATE                = "date";
    /** limit */
    public static final String TAG_MOM_LIMIT           = "limit";
    /** time */
    public static final String TAG_MOM_HOUR            = "h";
    /** moment */
    public static final String TAG_MOM_MOMENT          = "mom";
    /** moment astro */
    public static final String TAG_MOM_ASTRO           = "astro";

    /** (enum) DAYS Identifiant of moment */
    public enum DaysTags {
        /** not used */
        TAG_MOM_NU       ("nu"),
        /** MONDAY */
        TAG_MOM_MONDAY   ("mon"),
        /** TUESDAY */
        TAG_MOM_TUESDAY  ("tue"),
        /** WEDNESDAY */
        TAG_MOM_WEDNESDAY("wed"),
        /** THURSDAY */
        TAG_MOM_THURSDAY ("thu"),
        /** FRIDAY */
        TAG_MOM_FRIDAY   ("fri"),
        /** SATURDAY */
        TAG_MOM_SATURDAY ("sat"),
        /** SUNDAY */
        TAG_MOM_SUNDAY   ("sun");

        /**
         * Set once by the constructor. This is the short key written into moment json, not the
         * display name of the day.
         */
        private String _dayName; 
        /**
         * Declaration order gives TAG_MOM_NU ordinal 0, so Monday to Sunday take ordinals 1 to 7.
         * Inserting or reordering constants shifts every ordinal.
         */
        DaysTags(String name) {
            _dayName = name;
        }
        /**
         * get day tag
         * @return day tag
          */
        public String getDayTag() {
            // For example, TAG_MOM_MONDAY returns "mon" and TAG_MOM_NU returns "nu".
            return _dayName;
        }
    };

    /** (string) pm value of moment */
    public static final String VALUE_MOM_PM            = "pm";
    /** (string) am value of moment */
    public static final String VALUE_MOM_AM            = "am";

    /** (string) scheduler */
    public static final String TAG_SCHEDULER_TO        = "to";

    /** (string) group all name */
    public static final String TAG_GROUP_ALL = "group_all";


    /** (string) group json section */
    public static final String TAG_GROUPS              = "groups";

    /** (string) scenarios json section */
    public static final String TAG_SCENARIOS           = "scenarios";

    /** (string) moment tag */
    public static final String TAG_MOMENTS             = "moments";

    /** (string) rdv tag */
    public static final String TAG_MOM_RDV             = "rdv";

    /** (string) scheduler tag */
    public static final String TAG_MOM_PROG            = "prog";

    /** (string) scheduler tag */
    public static final String TAG_MOM_EVENT           = "event";

    /** (bool) group action */
    public static final String TAG_GRP_ACT             = "grpAct";

    /** (string) format */
    public static final String TAG_FORMAT              = "format";

    // devices json section
    /** (string) devices json section */
    public static final String TAG_DEVICES             = "devices";
    /** (long) device identifier */
    public static final String TAG_DEVICE_ID           = "id_device";

    // endpoint json section
    /** (string) endpoints json section */
    public static final String TAG_ENDPOINTS           = "endpoints";
    /** (long) endpoint identifier */
    public static final String TAG_ENDPOINT_ID         = "id_endpoint";

    //State json section
    /** (string)tag for the name */
    public static final String TAG_STATE_NAME          = "name";
    /** (string)tag for the value */
    public static final String TAG_STATE_VALUE         = "value";

    // tyxal
    /** tyxal tag */
    public static final String TAG_TYXAL             = "tyxal";
    /** tyxal partials tag */
    public static final String TAG_TYXAL_PARTIALS    = "partials";

    /** site geo loc tag latitude */
    public static final String TAG_GEOLOC_LATITUDE = "latitude";
    /** site geo loc tag longitude */
    public static final String TAG_GEOLOC_LONGITUDE = "longitude";
    /** site geo loc tag timezone */
    public static final String TAG_GEOLOC_TIMEZONE = "timezone";
    /** site geo loc tag summer offset */
    public static final String TAG_GEOLOC_SUMMER_OFF_SET = "summerOffset";

    //Consumption TAGS
    /** tag for the consumption section*/
    public static final String TAG_CONSO_DATA          =   "data";

    /** dest consumption tag*/
    public static final String TAG_CONSO_DEST          = "dest";
    /** src tag */
    public static final String TAG_CONSO_SRC           = "src";
    /** consumption history tag*/
    public static final String TAG_CONSO_ENERGY_HISTO  = "energyHisto";
    /** instant consumption tag*/
    public static final String TAG_CONSO_ENERGY_INSTANT= "energyInstant";
    /** consumption distribution tag*/
    public static final String TAG_CONSO_ENERGY_DISTRIB= "energyDistrib";
    /** consumption index */
    public static final String TAG_CONSO_ENERGY_INDEX  = "energyIndex";
    /** consumption period tag*/
    public static final String TAG_CONSO_PERIOD        = "period";
    /** consumption value tag*/
    public static final String TAG_CONSO_VALUES        = "values";
    /** consumption value status tag*/
    public static final String TAG_CONSO_STATUS        = "status";
    /** consumption value ok tag*/
    public static final String TAG_CONSO_OK            = "OK";

    /** consumption name tag*/
    public static final String TAG_CONSO_NAME          = "name";
    /** consumption electricity tag*/
    public static final String TAG_CONSO_ELEC          = "ELEC";
    /** consumption water tag*/
    public static final String TAG_CONSO_WATER         = "WATER";
    /** consumption gaz tag*/
    public static final String TAG_CONSO_GAS           = "GAS";
    /** consumption temperature tag*/
    public static final String TAG_CONSO_TEMP          = "TEMP";
    /** consumption undefined tag*/
    public static final String TAG_CONSO_UNDEF         = "UNDEF";

    /** consumption factor tag*/
    public static final String TAG_CONSO_FACTOR        = "factor";

    /** xxx unit consumption  */
    public static final String TAG_CONSO_UNIT          = "unit";

    // consumption electricity
    /** ELEC_W unit consumption  */
    public static final String TAG_CONSO_ELEC_W        = "ELEC_W";
    /** ELEC_A unit consumption  */
    public static final String TAG_CONSO_ELEC_A        = "ELEC_A";

    // temperature unit
    /** temperature unit  */
    public static final String TAG_CONSO_UNIT_CELCIUS  = "°C";
    // real unit conversion
    /** real unit kWh  */
    public static final String TAG_CONSO_UNIT_KWH      = "kWh";
    /** real unit euro  */
    public static final String TAG_CONSO_UNIT_EURO     = "€";
    /** real unit m3  */
    public static final String TAG_CONSO_UNIT_M3       = "m3";
    /** real unit W  */
    public static final String TAG_CONSO_UNIT_W        = "W";
    /** real unit A  */
    public static final String TAG_CONSO_UNIT_AMPERE   = "A";

    /** text unit consumption  */
    public static final String TAG_CONSO_UNIT_STR      = "unitStr";

    // consumption api samples tag
    /** graph samples data */
    public static final String TAG_CONSO_SAMPLES       = "samples";
    /** tag translator */
    public static final String TAG_CONSO_UNIT_TRANSLATOR = "unitTranslators";
    /** tag enumeration value */
    public static final String TAG_CONSO_ENUM_VALUE    = "enum_values";

    /** tag param */
    public static final String TAG_CONSO_PARAMETERS    = "parameters";
    /** tag key */
    public static final String TAG_CONSO_KEY           = "key";


    // Migration json TAGS
    /** (string) migration devices */
    public static final String TAG_MIG_DEVICES         = "devices";
    /** (string) migration endpoints */
    public static final String TAG_MIG_ENDPOINTS       = "endpoints";
    /** (string) migration net*/
    public static final String TAG_MIG_NET             = "net";
    /** (string) migration info data */
    public static final String TAG_MIG_INFO_DATA       = "infoData";
    /** (string) migration info calculated data */
    public static final String TAG_MIG_INFO_CDATA      = "infoCData";
    /** (string) migration protocol */
    public static final String TAG_MIG_PROTOCOL        = "protocol";
    /** (string) migration rang */
    public static final String TAG_MIG_RANG            = "rang";
    /** (string) migration addr */
    public static final String TAG_MIG_ADDR            = "addr";
    /** (string) migration sub address */
    public static final String TAG_MIG_SUB_ADDR        = "subAddr";
    /** (string) migration slot */
    public static final String TAG_MIG_SLOT            = "slot";
    /** (string) migration type */
    public static final String TAG_MIG_TYPE            = "type";
    /** (string) migration profile */
    public static final String TAG_MIG_PROFILE         = "profile";
    /** (string) migration access */
    public static final String TAG_MIG_ACCESS          = "access";
    /** (string) migration MSB */
    public static final String TAG_MIG_MSB             = "MSB";
    /** (string) migration LSB */
    public static final String TAG_MIG_LSB             = "LSB";
    /** (string) migration ISB */
    public static final String TAG_MIG_ISB             = "ISB";

}
