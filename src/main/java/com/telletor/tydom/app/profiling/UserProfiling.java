/*
 * Reports app usage to Firebase Analytics in two ways. addEvent logs a named event with no
 * parameters, and the public constants are the event names. UpdateProfile sets user properties
 * that describe the user's installation: the number of sites and, when a site is selected, that
 * site's device counts per usage, its product name and software version, and the counts of its
 * groups, scenarios, photos and moments. Each number is turned into a string, because Firebase
 * user properties hold string values. Every call builds its own managers over the given
 * ContentResolver, so calls share no state.
 */
package com.telletor.tydom.app.profiling;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.PhotoManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class UserProfiling {
	//Events
	public static final String ACCESS_MAP = "access_map";
	public static final String ACCESS_ALARM_DEFAULT = "access_alarm_default";
	public static final String ACCESS_ALARM_HISTORIC = "access_alarm_historic";
	public static final String ACCESS_ALARM_DEFAULT_ISSUES = "access_alarm_default_issues";
	public static final String ALARM_DEFAULT_ACQUITEMENT_YES = "alarm_default_acquitement_yes";
	public static final String ALARM_DEFAULT_ACQUITEMENT_NO = "alarm_default_acquitement_no";
	public static final String ACCESS_SETTINGS = "access_settings";
	public static final String ACCESS_SETTINGS_GROUPS = "access_settings_groups";
	public static final String ACCESS_SETTINGS_SCENARIOS = "access_settings_scenarios";
	public static final String ACCESS_SETTINGS_PHOTOS = "access_settings_photos";
	public static final String ACCESS_SETTINGS_SITES = "access_settings_sites";
	public static final String ACCESS_SETTINGS_PRODUCTS = "access_settings_products";
	public static final String ACCESS_SETTINGS_WEB_SITE = "access_settings_web_site";
	public static final String ACCESS_SETTINGS_CONTACT_US = "access_settings_contact_us";
	public static final String ACCESS_SETTINGS_FIND_US = "access_settings_find_us";
	public static final String ACCESS_SETTINGS_HELP = "access_settings_help";
	public static final String CMD_ASSOCIATION_EXPERT = "cmd_association_expert";
	public static final String CMD_ASSOCIATION_NOT_EXPERT = "cmd_association_not_expert";
	public static final String CMD_LIGHT_HOME = "cmd_light_home";
	public static final String CMD_LIGHT_PHOTO = "cmd_light_photo";
	public static final String ACCESS_TILE_LIGHT = "access_tile_light";
	public static final String CMD_LIGHT_GROUP_HOME = "cmd_light_group_home";
	public static final String CMD_LIGHT_GROUP_PHOTO = "cmd_light_group_photo";
	public static final String CMD_LIGHT_GROUP_ALL_HOME = "cmd_light_group_all_home";
	public static final String CMD_LIGHT_GROUP_ALL_PHOTO = "cmd_light_group_all_photo";
	public static final String CMD_SHUTTER_HOME = "cmd_shutter_home";
	public static final String CMD_SHUTTER_PHOTO = "cmd_shutter_photo";
	public static final String ACCESS_TILE_SHUTTER = "access_tile_shutter";
	public static final String CMD_SHUTTER_GROUP_HOME = "cmd_shutter_group_home";
	public static final String CMD_SHUTTER_GROUP_PHOTO = "cmd_shutter_group_photo";
	public static final String CMD_SHUTTER_GROUP_ALL_HOME = "cmd_shutter_group_all_home";
	public static final String CMD_SHUTTER_GROUP_ALL_PHOTO = "cmd_shutter_group_all_photo";
	public static final String CMD_HVAC_HOME = "cmd_hvac_home";
	public static final String CMD_HVAC_PHOTO = "cmd_hvac_photo";
	public static final String ACCESS_TILE_HVAC = "access_tile_hvac";
	public static final String CMD_HVAC_GROUP_HOME = "cmd_hvac_group_home";
	public static final String CMD_HVAC_GROUP_PHOTO = "cmd_hvac_group_photo";
	/**
	 * The logged name carries an "hvac" prefix that the constant name lacks, so analytics reports
	 * show it among the hvac events.
	 */
	public static final String CMD_ACF_HOME = "cmd_hvac_acf_home";
	public static final String CMD_GARAGE_DOOR_HOME = "cmd_garage_door_home";
	public static final String CMD_GARAGE_DOOR_PHOTO = "cmd_garage_door_photo";
	public static final String ACCESS_TILE_GARAGE_DOOR = "access_tile_garage_door";
	public static final String CMD_GATE_HOME = "cmd_gate_home";
	public static final String CMD_GATE_PHOTO = "cmd_gate_photo";
	public static final String ACCESS_TILE_GATE = "access_tile_gate";
	public static final String ACCESS_TILE_CONSUMPTION = "access_tile_consumption";
	public static final String ACCESS_TILE_ALARM = "access_tile_alarm";
	public static final String ACCESS_TILE_OTHER = "access_tile_other";
	public static final String ACCESS_TILE_CAMERA = "access_tile_camera";
	public static final String ACCESS_TILE_KLINE_DETECT = "access_tile_kline_detect";
	public static final String CMD_OTHER_HOME = "cmd_other_home";
	public static final String CMD_OTHER_PHOTO = "cmd_other_photo";
	public static final String ACCESS_TILE_BELM_DOOR = "access_tile_belm_door";
	public static final String CMD_SCENARIO = "cmd_scenario";
	public static final String TILES_MOVED = "tiles_moved";
	public static final String NOTIFICATION_RECEIVED = "notification_received";
	public static final String MIGRATION_SUCCESS = "migration_success";
	public static final String MIGRATION_FAILURE = "migration_failure";
	public static final String TUTORIAL_SCROLLED = "tutorial_scrolled";
	/**
	 * The word order of the logged value differs from the constant name, so a search in analytics
	 * must use the value.
	 */
	public static final String TUTORIAL_ENTIRELY_SCROLLED_AND_ASSOCIATION = "tutorial_scrolled_entirely_and_association";



	//User properties
	private static final String NUMBER_OF_SITES = "numberOfSites";
	/**
	 * These keys are private, so these user properties are written only through UpdateProfile, and
	 * the key strings are what appear in Firebase.
	 */
	private static final String NUMBER_OF_LIGHTS = "numberOfLights";
	private static final String NUMBER_OF_SHUTTERS = "numberOfShutters";
	private static final String NUMBER_OF_HVACS = "numberOfHvacs";
	private static final String NUMBER_OF_GARAGE_DOORS = "numberOfGarageDoors";
	private static final String NUMBER_OF_GATES = "numberOfGates";
	private static final String NUMBER_OF_CONSUMPTIONS = "numberOfConsumptions";
	private static final String NUMBER_OF_ALARMS = "numberOfAlarms";
	private static final String NUMBER_OF_OTHERS = "numberOfOthers";
	private static final String NUMBER_OF_CAMERAS = "numberOfCameras";
	private static final String NUMBER_OF_KLINE_DETECTS = "numberOfKlineDetects";
	private static final String NUMBER_OF_BELM_DOORS = "numberOfBelmDoors";
	private static final String TYDOM_VERSION_SW = "tydomVersionSw";
	private static final String TYDOM_NAME = "tydomName";
	private static final String NUMBER_OF_PHOTOS = "numberOfPhotos";
	private static final String NUMBER_OF_SCENARIOS = "numberOfScenarios";
	private static final String NUMBER_OF_GROUPS = "numberOfGroups";
	private static final String NUMBER_OF_MOMENTS = "numberOfMoments";
	private static final String NUMBER_OF_MOMENTS_WITH_ASTRO = "numberOfMomentsWithAstro";


	/**
	 * When no site is selected, only the site count is sent and the per-site properties are left
	 * untouched by this call. The per-site values always describe the selected site only, never
	 * all sites together.
	 */
	public static void UpdateProfile(FirebaseAnalytics firebaseAnalytics, ContentResolver contentResolver) {

		SiteManager siteManager = new SiteManager(contentResolver);
		EndpointManager endpointManager = new EndpointManager(contentResolver);

		// Only NullPointerException is caught, so a null from any manager call ends the update
		// quietly at that point. Properties set before it stay sent, and any other exception still
		// reaches the caller.
		try {
			// Concatenating with "" gives the decimal text of the count, for example 3 sites
			// becomes "3".
			firebaseAnalytics.setUserProperty(NUMBER_OF_SITES, "" + siteManager.getSites().size());

			Site.WithUser selectedSite = siteManager.getSelectedSite();
			if (selectedSite != null) {
				// Each count asks for the selected site's endpoints whose first usage matches the
				// AppUsage name, then counts distinct devices. For example, one device that
				// exposes two light endpoints adds 1, not 2.
				firebaseAnalytics.setUserProperty(NUMBER_OF_LIGHTS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.light.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_SHUTTERS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.shutter.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_HVACS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.hvac.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_GARAGE_DOORS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.garage_door.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_GATES, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.gate.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_CONSUMPTIONS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.conso.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_ALARMS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.alarm.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_OTHERS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.others.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_CAMERAS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.camera.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_KLINE_DETECTS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(),AppUsage.klineDetect.name())));
				firebaseAnalytics.setUserProperty(NUMBER_OF_BELM_DOORS, "" + getDevicesCount(endpointManager.getEndpointsListByFirstUsage(selectedSite.site(), AppUsage.belmDoor.name())));

				//get tydom name and version sw
				SiteInfoManager siteInfoManager = new SiteInfoManager(contentResolver);
				SiteInfo siteInfo =  siteInfoManager.getSiteInfo(selectedSite.site());
				// With no site info, the name and version properties are skipped while the counts
				// below are still sent.
				if(siteInfo != null) {
					firebaseAnalytics.setUserProperty(TYDOM_NAME, "" + siteInfo.product_name());
					firebaseAnalytics.setUserProperty(TYDOM_VERSION_SW, "" + siteInfo.main_version_sw());
				}

				// get number of groups
				GroupManager groupManager = new GroupManager(contentResolver);
				firebaseAnalytics.setUserProperty(NUMBER_OF_GROUPS, "" + groupManager.getGroupsListWithAll(selectedSite.site()).size());

				// get number of scenarios
				ScenarioManager scenarioManager = new ScenarioManager(contentResolver, selectedSite.site());
				firebaseAnalytics.setUserProperty(NUMBER_OF_SCENARIOS, "" +scenarioManager.getScenarios().size());

				// get number of photos
				PhotoManager photoManager = new PhotoManager(contentResolver, selectedSite.site());
				firebaseAnalytics.setUserProperty(NUMBER_OF_PHOTOS, "" + photoManager.getPhotos().size());

				// get number of moments and moments with astro
				MomentManager momentManager = new MomentManager(contentResolver, selectedSite.site());
				// The list is fetched once and reused, so both moment properties come from the
				// same snapshot.
				List<AppMoment> moments = momentManager.getMoments();
				firebaseAnalytics.setUserProperty(NUMBER_OF_MOMENTS, "" + moments.size() );
				firebaseAnalytics.setUserProperty(NUMBER_OF_MOMENTS_WITH_ASTRO, "" + numberOfAstroMoments(moments));
 			}
		}
		catch (NullPointerException e) {

		}
	}

	/**
	 * A null parameter bundle records only the event name. Any string is accepted, not only the
	 * constants above.
	 */
	public static void addEvent(FirebaseAnalytics firebaseAnalytics, String eventName) {
		firebaseAnalytics.logEvent(eventName, null);
	}

	/**
	 * Counts distinct device uids. Null entries are skipped and an empty list gives 0. For
	 * example, uids 5, 5, 7 give 2. The uniqueness check is a linear scan of the list built so
	 * far.
	 */
	private static int getDevicesCount(List<Endpoint.WithUser> endpointWithUsers) {
		List<Long> listUid = new ArrayList<>();
		for (Endpoint.WithUser endpointWithUser : endpointWithUsers) {
			if(endpointWithUser == null)
				continue;

			// An endpoint() that returns null throws here, which UpdateProfile's catch absorbs.
			long uid = endpointWithUser.endpoint().device_uid();
			if(!isLongInList(uid, listUid)) {
				listUid.add(uid);
			}
		}
		return listUid.size();
	}

	private static boolean isLongInList(long number, List<Long> listNumbers) {
		for (Long entry : listNumbers) {
			// The Long entry is unboxed, so this compares values, not references; this is safe
			// because the list only ever holds boxed primitives.
			if (entry==number)
				return true;
		}
		return false;
	}

	/**
	 * A moment counts only when both its shift and its sunrise flag are non-null. For example, a
	 * moment with a shift but a null isSunrise() is not counted.
	 */
	private static int numberOfAstroMoments(List<AppMoment> moments) {
		int number = 0;
		for (AppMoment moment : moments) {
			if(moment.getShift() !=null && moment.isSunrise() !=null) number++;
		}
		return number;
	}
	
}
