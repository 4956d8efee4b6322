/*
 * Maps content URIs declared by the nested TydomContract classes to integer codes, so that a
 * caller can switch on one number instead of parsing a URI path itself. A single static UriMatcher
 * is filled once, in the static initializer, by feeding each contract URI and its code through
 * addMatchUri. That helper splits the URI into authority and path and, depending on the running
 * Android API level, removes the leading slash from the path first. match is the only public
 * lookup; it gives back the registered code, or UriMatcher.NO_MATCH when no pattern fits.
 * Registration happens during class initialization, so every match call sees the full table.
 */
package com.telletor.tydom.contract;

import android.content.UriMatcher;
import android.net.Uri;
import android.os.Build;

import com.telletor.tydom.contract.TydomContract.TydomActionContract;
import com.telletor.tydom.contract.TydomContract.TydomAlarmZoneContract;
import com.telletor.tydom.contract.TydomContract.TydomConfigContract;
import com.telletor.tydom.contract.TydomContract.TydomConnectionContract;
import com.telletor.tydom.contract.TydomContract.TydomDayContract;
import com.telletor.tydom.contract.TydomContract.TydomDeviceContract;
import com.telletor.tydom.contract.TydomContract.TydomEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomEnergyContract;
import com.telletor.tydom.contract.TydomContract.TydomGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomGroupEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomHomeContract;
import com.telletor.tydom.contract.TydomContract.TydomHomeEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomHomeGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomHomeUsageContract;
import com.telletor.tydom.contract.TydomContract.TydomMomentActionEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomMomentActionGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomMomentContract;
import com.telletor.tydom.contract.TydomContract.TydomMomentScenarioContract;
import com.telletor.tydom.contract.TydomContract.TydomNotificationContract;
import com.telletor.tydom.contract.TydomContract.TydomPhotoContract;
import com.telletor.tydom.contract.TydomContract.TydomPhotoEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomPhotoGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomPhotoScenarioContract;
import com.telletor.tydom.contract.TydomContract.TydomRequestContract;
import com.telletor.tydom.contract.TydomContract.TydomRoomContract;
import com.telletor.tydom.contract.TydomContract.TydomRoomEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomRoomGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomScenarioActionEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomScenarioActionGroupContract;
import com.telletor.tydom.contract.TydomContract.TydomScenarioContract;
import com.telletor.tydom.contract.TydomContract.TydomSiteContract;
import com.telletor.tydom.contract.TydomContract.TydomSynchroContract;

/**
 * Holds only static members: public code constants that callers compare against, plus the matcher
 * they index into, so the class is never instantiated to be useful.
 */
@SuppressWarnings("WeakerAccess")
public class TydomMatcher {

    // Le suffix _ID correspond à la liste des id du Path et non à l'id de l'élément.
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each code must differ from every other code and from UriMatcher.NO_MATCH (-1), because a
     * caller cannot tell two patterns apart if they share a number.
     */
    public static final int SITE = 1;
    public static final int SITE_ADDR = 2;
    public static final int SITE_ADDR_INFO = 3;
    /**
     * Sits with the site codes but takes 15, after CONNECTION and the request and device codes.
     * Values only need to be unique, not follow declaration order, so check the whole list before
     * picking a new number.
     */
    public static final int SITE_ADDR_FILES_VERSION = 15;
    public static final int CONNECTION = 4;
    public static final int CONNECTION_ID = 5;
    public static final int SITE_ADDR_REQUEST = 6;
    public static final int SITE_ADDR_REQUEST_ID = 7;
    public static final int SITE_ADDR_DEVICE = 8;
    public static final int SITE_ADDR_DEVICE_ID = 9;
    public static final int SITE_ADDR_DEVICE_ID_ENDPOINT = 10;
    public static final int SITE_ADDR_DEVICE_ID_ENDPOINT_ID = 11;
    public static final int SITE_ADDR_DEVICE_ID_ENDPOINT_USER = 12;
    public static final int SITE_ADDR_DEVICE_ID_ENDPOINT_USER_ID = 13;
    public static final int SITE_ADDR_ENDPOINT = 14;
    /**
     * DEVICES_ALL (17) and ENDPOINTS_ALL (16) are declared in the opposite numeric order. Each is
     * tied to its contract's URI constant in the static block, not to a site-address variant.
     */
    public static final int DEVICES_ALL = 17;
    public static final int ENDPOINTS_ALL = 16;
    /**
     * From here on, related URIs share a block of ten or so numbers (scenarios 30s, groups 40s,
     * photos 130s, and so on), which leaves room to add a sibling code inside its family.
     */
    public static final int SCENARIO = 30;
    public static final int SCENARIO_ID = 31;
    public static final int SCENARIO_USER = 32;
    public static final int SCENARIO_USER_ID = 33;
    public static final int SCENARIOS_ALL = 34;
    public static final int GROUP = 40;
    public static final int GROUP_ID = 41;
    public static final int GROUP_USER = 42;
    public static final int GROUP_USER_ID = 43;
    public static final int GROUPS_ALL = 44;
    /**
     * Group-endpoint codes start at 100, out of step with the surrounding 40 to 57 range, so
     * numeric order does not follow declaration order here.
     */
    public static final int GROUP_ENDPOINT = 100;
    public static final int GROUP_ENDPOINT_ID = 101;
    public static final int GROUP_ENDPOINTS_ALL = 102;
    public static final int SCENARIO_ACTION_ENDPOINT = 50;
    public static final int SCENARIO_ACTION_ENDPOINT_ID = 51;
    public static final int SCENARIO_ACTION_ENDPOINT_SCENARIO = 52;
    public static final int SCENARIO_ACTION_ENDPOINTS_ALL = 53;
    public static final int SCENARIO_ACTION_GROUP = 54;
    public static final int SCENARIO_ACTION_GROUP_ID = 55;
    public static final int SCENARIO_ACTION_GROUP_SCENARIO = 56;
    public static final int SCENARIO_ACTION_GROUPS_ALL = 57;
    public static final int ACTION = 60;
    public static final int ACTION_ID = 61;
    public static final int ACTIONS_ALL = 62;
    public static final int DAY = 70;
    public static final int DAY_ID = 71;
    public static final int DAY_MOMENT_ID = 72;
    public static final int DAYS_ALL = 73;
    public static final int MOMENT_ACTION_ENDPOINT = 80;
    public static final int MOMENT_ACTION_ENDPOINT_ID = 81;
    public static final int MOMENT_ACTION_ENDPOINT_MOMENT = 82;
    public static final int MOMENT_ACTION_ENDPOINTS_ALL = 83;
    public static final int MOMENT_ACTION_GROUP = 84;
    public static final int MOMENT_ACTION_GROUP_ID = 85;
    public static final int MOMENT_ACTION_GROUP_MOMENT = 86;
    public static final int MOMENT_ACTION_GROUPS_ALL = 87;
    public static final int MOMENT = 90;
    public static final int MOMENT_ID = 91;
    public static final int MOMENTS_ALL = 92;
    /**
     * Registered against the config contract URIs, which carry no site-address variant in the
     * static block.
     */
    public static final int CP_ENDPOINT_CONFIG = 110;
    public static final int CP_GROUP_CONFIG = 111;
    public static final int CP_SCENARIO_CONFIG = 112;
    public static final int CP_SITE_CONFIG = 113;
    public static final int ALARM_ZONE = 120;
    public static final int ALARM_ZONE_ID = 121;
    public static final int ALARM_ZONES_ALL = 122;
    /**
     * Moment-scenario codes continue the alarm-zone range (123, 124) instead of opening their own
     * block, and have no _ALL code registered.
     */
    public static final int MOMENT_SCENARIO = 123;
    public static final int MOMENT_SCENARIO_ID = 124;
    public static final int PHOTO = 130;
    public static final int PHOTO_ID = 131;
    public static final int PHOTOS_ALL = 132;
    public static final int PHOTO_ENDPOINT = 133;
    public static final int PHOTO_ENDPOINT_ID = 134;
    public static final int PHOTO_ENDPOINTS_ALL = 135;
    public static final int PHOTO_GROUP = 136;
    public static final int PHOTO_GROUP_ID = 137;
    public static final int PHOTO_GROUPS_ALL = 138;
    public static final int PHOTO_SCENARIO = 139;
    public static final int PHOTO_SCENARIO_ID = 140;
    public static final int PHOTO_SCENARIOS_ALL = 141;
    public static final int SITE_ADDR_SYNCHRO = 150;
    public static final int SITE_ADDR_SYNCHRO_INTERNAL = 151;
    public static final int SITE_ADDR_SYNCHRO_EXTERNAL = 152;
    public static final int ENERGY = 160;
    public static final int ENERGY_ID = 161;
    public static final int ENERGYS_ALL = 162;
    public static final int ROOM = 170;
    public static final int ROOM_ID = 171;
    public static final int ROOM_USER = 172;
    public static final int ROOM_USER_ID = 173;
    public static final int ROOMS_ALL = 174;
    public static final int ROOM_ENDPOINT = 175;
    public static final int ROOM_ENDPOINT_ID = 176;
    public static final int ROOM_ENDPOINT_SCENARIO = 177;
    public static final int ROOM_ENDPOINTS_ALL = 178;
    public static final int ROOM_GROUP = 179;
    public static final int ROOM_GROUP_ID = 180;
    public static final int ROOM_GROUP_SCENARIO = 181;
    public static final int ROOM_GROUPS_ALL = 182;

    /**
     * Home codes run as three-code triples (single, id, all) for home, home-endpoint, home-group
     * and home-usage, so 190 to 201 are all taken.
     */
    public static final int HOME = 190;
    public static final int HOME_ID = 191;
    public static final int HOMES_ALL = 192;
    public static final int HOME_ENDPOINT = 193;
    public static final int HOME_ENDPOINT_ID = 194;
    public static final int HOME_ENDPOINTS_ALL = 195;
    public static final int HOME_GROUP = 196;
    public static final int HOME_GROUP_ID = 197;
    public static final int HOME_GROUPS_ALL = 198;
    public static final int HOME_USAGE = 199;
    public static final int HOME_USAGE_ID = 200;
    public static final int HOME_USAGES_ALL = 201;

    /**
     * The last codes registered; a new family should start above 211 or in a gap confirmed free in
     * the list above.
     */
    public static final int NOTIFICATION_NEW_ENDPOINTS = 210;
    public static final int NOTIFICATION_SYNCHRO_ALL = 211;

    static {
        // Runs once, when the JVM initializes the class, and the JVM serializes that step. The
        // table is therefore complete before any thread can reach match.
        addMatchUri(TydomSiteContract.URI, SITE);
        addMatchUri(TydomSiteContract.URI_FOR_SITE_ADDR, SITE_ADDR);
        addMatchUri(TydomSiteContract.URI_FOR_SITE_ADDR_FOR_INFO, SITE_ADDR_INFO);
        // Files-version is registered right after the site info URI even though its code is
        // numerically out of sequence with the other site codes.
        addMatchUri(TydomSiteContract.URI_FOR_SITE_ADDR_FOR_FILES_VERSION, SITE_ADDR_FILES_VERSION);

        // Synchro URIs are attached under the site-address path family but use their own 150-range
        // codes.
        addMatchUri(TydomSynchroContract.URI_FOR_SITE_ADDR_FOR_SYNCHRO, SITE_ADDR_SYNCHRO);
        addMatchUri(TydomSynchroContract.URI_FOR_SITE_ADDR_FOR_SYNCHRO_INTERNAL, SITE_ADDR_SYNCHRO_INTERNAL);
        addMatchUri(TydomSynchroContract.URI_FOR_SITE_ADDR_FOR_SYNCHRO_EXTERNAL, SITE_ADDR_SYNCHRO_EXTERNAL);

        // The connection contract uses URI and URI_FOR_CONNEXION_ID; the differing spelling is the
        // real constant name and must stay as is.
        addMatchUri(TydomConnectionContract.URI, CONNECTION);
        addMatchUri(TydomConnectionContract.URI_FOR_CONNEXION_ID, CONNECTION_ID);

        addMatchUri(TydomRequestContract.URI_FOR_SITE_ADDR_FOR_REQUEST, SITE_ADDR_REQUEST);
        addMatchUri(TydomRequestContract.URI_FOR_SITE_ADDR_FOR_REQUEST_ID, SITE_ADDR_REQUEST_ID);

        // UriMatcher walks a segment's children in the order they were added and takes the first
        // one that fits. If a literal segment and a wildcard (# or *) could both match at the same
        // level, the earlier registration wins, so reordering these calls can change results.
        addMatchUri(TydomDeviceContract.URI_FOR_SITE_ADDR_FOR_DEVICE, SITE_ADDR_DEVICE);
        addMatchUri(TydomDeviceContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID, SITE_ADDR_DEVICE_ID);
        // Each family ends by mapping the contract's own URI constant to an _ALL code, giving a
        // pattern separate from the site-address ones above it.
        addMatchUri(TydomDeviceContract.URI, DEVICES_ALL);

        addMatchUri(TydomEndpointContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT, SITE_ADDR_DEVICE_ID_ENDPOINT);
        addMatchUri(TydomEndpointContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_ID,
                    SITE_ADDR_DEVICE_ID_ENDPOINT_ID);
        addMatchUri(TydomEndpointContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_USER,
                    SITE_ADDR_DEVICE_ID_ENDPOINT_USER);
        addMatchUri(TydomEndpointContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_USER_ID,
                    SITE_ADDR_DEVICE_ID_ENDPOINT_USER_ID);
        addMatchUri(TydomEndpointContract.URI_FOR_SITE_ADDR_FOR_ENDPOINT, SITE_ADDR_ENDPOINT);
        // The endpoint family registers six patterns: four nested under a device id, one for the
        // site-level endpoint list, and the contract base URI.
        addMatchUri(TydomEndpointContract.URI, ENDPOINTS_ALL);

        addMatchUri(TydomScenarioContract.URI_FOR_SITE_ADDR_FOR_SCENARIO, SCENARIO);
        addMatchUri(TydomScenarioContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_ID, SCENARIO_ID);
        addMatchUri(TydomScenarioContract.URI, SCENARIOS_ALL);

        // User variants of scenarios are kept apart from the plain scenario patterns, so a URI of
        // either shape resolves to its own code.
        addMatchUri(TydomScenarioContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_USER, SCENARIO_USER);
        addMatchUri(TydomScenarioContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_USER_ID, SCENARIO_USER_ID);

        addMatchUri(TydomGroupContract.URI_FOR_SITE_ADDR_FOR_GROUP, GROUP);
        addMatchUri(TydomGroupContract.URI_FOR_SITE_ADDR_FOR_GROUP_ID, GROUP_ID);
        addMatchUri(TydomGroupContract.URI_FOR_SITE_ADDR_FOR_GROUP_USER, GROUP_USER);
        addMatchUri(TydomGroupContract.URI_FOR_SITE_ADDR_FOR_GROUP_USER_ID, GROUP_USER_ID);
        addMatchUri(TydomGroupContract.URI, GROUPS_ALL);

        addMatchUri(TydomGroupEndpointContract.URI_FOR_SITE_ADDR_FOR_GROUP_ENDPOINT, GROUP_ENDPOINT);
        addMatchUri(TydomGroupEndpointContract.URI_FOR_SITE_ADDR_FOR_GROUP_ENDPOINT_ID, GROUP_ENDPOINT_ID);
        addMatchUri(TydomGroupEndpointContract.URI, GROUP_ENDPOINTS_ALL);

        addMatchUri(TydomScenarioActionEndpointContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_ENDPOINT,
                    SCENARIO_ACTION_ENDPOINT);
        addMatchUri(TydomScenarioActionEndpointContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_ENDPOINT_ID,
                    SCENARIO_ACTION_ENDPOINT_ID);
        addMatchUri(TydomScenarioActionEndpointContract.URI, SCENARIO_ACTION_ENDPOINTS_ALL);

        addMatchUri(TydomScenarioActionGroupContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_GROUP,
                    SCENARIO_ACTION_GROUP);
        addMatchUri(TydomScenarioActionGroupContract.URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_GROUP_ID,
                    SCENARIO_ACTION_GROUP_ID);
        addMatchUri(TydomScenarioActionGroupContract.URI, SCENARIO_ACTION_GROUPS_ALL);

        // Only ACTION_ID and ACTIONS_ALL are registered for actions, so a caller will never
        // receive ACTION (60) from match.
        addMatchUri(TydomActionContract.URI_FOR_ACTION_ID, ACTION_ID);
        addMatchUri(TydomActionContract.URI, ACTIONS_ALL);

        addMatchUri(TydomDayContract.URI_FOR_SITE_ADDR_FOR_DAY, DAY);
        addMatchUri(TydomDayContract.URI_FOR_SITE_ADDR_FOR_DAY_ID, DAY_ID);
        // A day URI that carries a moment id gets its own code, DAY_MOMENT_ID, separate from
        // DAY_ID.
        addMatchUri(TydomDayContract.URI_FOR_SITE_ADDR_FOR_DAY_FOR_MOMENT_ID, DAY_MOMENT_ID);
        addMatchUri(TydomDayContract.URI, DAYS_ALL);

        addMatchUri(TydomMomentActionEndpointContract.URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_ENDPOINT,
                    MOMENT_ACTION_ENDPOINT);
        addMatchUri(TydomMomentActionEndpointContract.URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_ENDPOINT_ID,
                    MOMENT_ACTION_ENDPOINT_ID);
        addMatchUri(TydomMomentActionEndpointContract.URI, MOMENT_ACTION_ENDPOINTS_ALL);

        addMatchUri(TydomMomentActionGroupContract.URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_GROUP,
                    MOMENT_ACTION_GROUP);
        addMatchUri(TydomMomentActionGroupContract.URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_GROUP_ID,
                    MOMENT_ACTION_GROUP_ID);
        addMatchUri(TydomMomentActionGroupContract.URI, MOMENT_ACTION_GROUPS_ALL);

        addMatchUri(TydomMomentContract.URI_FOR_SITE_ADDR_FOR_MOMENT, MOMENT);
        addMatchUri(TydomMomentContract.URI_FOR_SITE_ADDR_FOR_MOMENT_ID, MOMENT_ID);
        addMatchUri(TydomMomentContract.URI, MOMENTS_ALL);

        // All four config URIs come from TydomConfigContract and map one-to-one onto the
        // CP_*_CONFIG codes; there is no id or _ALL variant.
        addMatchUri(TydomConfigContract.URI_FOR_ENDPOINTS_CONFIG, CP_ENDPOINT_CONFIG);
        addMatchUri(TydomConfigContract.URI_FOR_GROUPS_CONFIG, CP_GROUP_CONFIG);
        addMatchUri(TydomConfigContract.URI_FOR_SCENARIOS_CONFIG, CP_SCENARIO_CONFIG);
        addMatchUri(TydomConfigContract.URI_FOR_SITES_CONFIG, CP_SITE_CONFIG);

        addMatchUri(TydomAlarmZoneContract.URI_FOR_SITE_ADDR_FOR_ALARM_ZONE, ALARM_ZONE);
        addMatchUri(TydomAlarmZoneContract.URI_FOR_SITE_ADDR_FOR_ALARM_ZONE_ID, ALARM_ZONE_ID);
        addMatchUri(TydomAlarmZoneContract.URI, ALARM_ZONES_ALL);

        // Only the list and id patterns are registered for moment scenarios, matching the two
        // codes declared for them.
        addMatchUri(TydomMomentScenarioContract.URI_FOR_SITE_ADDR_FOR_MOMENT_SCENARIO, MOMENT_SCENARIO);
        addMatchUri(TydomMomentScenarioContract.URI_FOR_SITE_ADDR_FOR_MOMENT_SCENARIO_ID, MOMENT_SCENARIO_ID);

        addMatchUri(TydomPhotoContract.URI_FOR_SITE_ADDR_FOR_PHOTO, PHOTO);
        addMatchUri(TydomPhotoContract.URI_FOR_SITE_ADDR_FOR_PHOTO_ID, PHOTO_ID);
        addMatchUri(TydomPhotoContract.URI, PHOTOS_ALL);

        addMatchUri(TydomPhotoEndpointContract.URI_FOR_SITE_ADDR_FOR_PHOTO_ENDPOINT, PHOTO_ENDPOINT);
        addMatchUri(TydomPhotoEndpointContract.URI_FOR_SITE_ADDR_FOR_PHOTO_ENDPOINT_ID, PHOTO_ENDPOINT_ID);
        addMatchUri(TydomPhotoEndpointContract.URI, PHOTO_ENDPOINTS_ALL);

        addMatchUri(TydomPhotoGroupContract.URI_FOR_SITE_ADDR_FOR_PHOTO_GROUP, PHOTO_GROUP);
        addMatchUri(TydomPhotoGroupContract.URI_FOR_SITE_ADDR_FOR_PHOTO_GROUP_ID, PHOTO_GROUP_ID);
        addMatchUri(TydomPhotoGroupContract.URI, PHOTO_GROUPS_ALL);

        addMatchUri(TydomPhotoScenarioContract.URI_FOR_SITE_ADDR_FOR_PHOTO_SCENARIO, PHOTO_SCENARIO);
        addMatchUri(TydomPhotoScenarioContract.URI_FOR_SITE_ADDR_FOR_PHOTO_SCENARIO_ID, PHOTO_SCENARIO_ID);
        addMatchUri(TydomPhotoScenarioContract.URI, PHOTO_SCENARIOS_ALL);

        addMatchUri(TydomEnergyContract.URI_FOR_SITE_ADDR_FOR_ENERGY, ENERGY);
        addMatchUri(TydomEnergyContract.URI_FOR_SITE_ADDR_FOR_ENERGY_ID, ENERGY_ID);
        addMatchUri(TydomEnergyContract.URI, ENERGYS_ALL);

        addMatchUri(TydomRoomContract.URI_FOR_SITE_ADDR_FOR_ROOM, ROOM);
        addMatchUri(TydomRoomContract.URI_FOR_SITE_ADDR_FOR_ROOM_ID, ROOM_ID);
        addMatchUri(TydomRoomContract.URI, ROOMS_ALL);

        // Room user patterns reuse TydomRoomContract instead of a separate contract class, like
        // the scenario user patterns.
        addMatchUri(TydomRoomContract.URI_FOR_SITE_ADDR_FOR_ROOM_USER, ROOM_USER);
        addMatchUri(TydomRoomContract.URI_FOR_SITE_ADDR_FOR_ROOM_USER_ID, ROOM_USER_ID);

        addMatchUri(TydomRoomEndpointContract.URI_FOR_SITE_ADDR_FOR_ROOM_ENDPOINT, ROOM_ENDPOINT);
        addMatchUri(TydomRoomEndpointContract.URI_FOR_SITE_ADDR_FOR_ROOM_ENDPOINT_ID, ROOM_ENDPOINT_ID);
        addMatchUri(TydomRoomEndpointContract.URI, ROOM_ENDPOINTS_ALL);

        addMatchUri(TydomRoomGroupContract.URI_FOR_SITE_ADDR_FOR_ROOM_GROUP, ROOM_GROUP);
        addMatchUri(TydomRoomGroupContract.URI_FOR_SITE_ADDR_FOR_ROOM_GROUP_ID, ROOM_GROUP_ID);
        addMatchUri(TydomRoomGroupContract.URI, ROOM_GROUPS_ALL);

        addMatchUri(TydomHomeContract.URI_FOR_SITE_ADDR_FOR_HOME, HOME);
        addMatchUri(TydomHomeContract.URI_FOR_SITE_ADDR_FOR_HOME_ID, HOME_ID);
        addMatchUri(TydomHomeContract.URI, HOMES_ALL);

        addMatchUri(TydomHomeEndpointContract.URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT, HOME_ENDPOINT);
        addMatchUri(TydomHomeEndpointContract.URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT_ID, HOME_ENDPOINT_ID);
        addMatchUri(TydomHomeEndpointContract.URI, HOME_ENDPOINTS_ALL);

        addMatchUri(TydomHomeGroupContract.URI_FOR_SITE_ADDR_FOR_HOME_GROUP, HOME_GROUP);
        addMatchUri(TydomHomeGroupContract.URI_FOR_SITE_ADDR_FOR_HOME_GROUP_ID, HOME_GROUP_ID);
        addMatchUri(TydomHomeGroupContract.URI, HOME_GROUPS_ALL);

        addMatchUri(TydomHomeUsageContract.URI_FOR_SITE_ADDR_FOR_HOME_USAGE, HOME_USAGE);
        addMatchUri(TydomHomeUsageContract.URI_FOR_SITE_ADDR_FOR_HOME_USAGE_ID, HOME_USAGE_ID);
        addMatchUri(TydomHomeUsageContract.URI, HOME_USAGES_ALL);

        // Notification URIs are registered last. Because they use distinct codes, their position
        // only matters if their paths overlap earlier patterns at the same segment level.
        addMatchUri(TydomNotificationContract.URI_FOR_SITE_ADDR_FOR_NOTIFICATION_NEW_ENDPOINTS, NOTIFICATION_NEW_ENDPOINTS);
        addMatchUri(TydomNotificationContract.URI_FOR_SITE_ADDR_FOR_NOTIFICATION_SYNCHRO_ALL, NOTIFICATION_SYNCHRO_ALL);
    }

    /**
     * Splits a full content URI into the authority and path arguments that UriMatcher.addURI
     * expects. Each contract URI must therefore have a non-null authority and a non-null path.
     */
    private static void addMatchUri(Uri uri, int code){
        // From API 18 (JELLY_BEAN_MR2), addURI accepts a path with a leading slash, so getPath()
        // is passed unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mUriMatcher.addURI(uri.getAuthority(), uri.getPath(), code);
        } else {
            // Older UriMatcher versions split the path on "/", and a leading slash would add an
            // empty first segment that real URIs never match. Dropping the first character turns,
            // for example, "/a/b" into "a/b". This assumes every contract path begins with exactly
            // one slash; otherwise a real character would be cut.
            mUriMatcher.addURI(uri.getAuthority(), uri.getPath().substring(1), code);
        }
    }

    /**
     * Delegates straight to UriMatcher.match on the shared table. The result is one of the
     * constants above, or UriMatcher.NO_MATCH (-1) when the authority or path fits no registered
     * pattern.
     */
    public static int match(Uri uri) {
        return mUriMatcher.match(uri);
    }

}
