/*
 * Keeps per-mac-address notification settings in a single JSON string stored under the
 * PREF_NOTIFICATION_DATA preference, and builds registration data from it. The string maps each
 * mac address key to an object holding an alarmIntrusion boolean and an alarmIntrusionPrefID
 * string. Every method reads the preference through PreferenceConnector and parses it with
 * org.json, and each writer stores the whole re-serialised object back. getTagsForRegistrations,
 * saveIntrusionAlarmValue and haveIntrusionAlarmValue write a default entry when the preference is
 * empty. savePreferenceID and getPreferenceIDForEvent parse it without seeding it, so they expect
 * one of those methods to have run first.
 */
package com.telletor.tydom.app;

import android.content.Context;

import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationUtils {

	private static final String TAG = "NotificationUtils";
	
	private static Logger log = LoggerFactory.getLogger(NotificationUtils.class);

	public static final String REGISTRATION_COMPLETE = "registrationComplete";

	/**
	 * These are resource ids, not the values themselves, so they must be resolved through a
	 * Context's getString.
	 */
	public final static int CLOUD_MESSAGING_ID = R.string.NOTIFICATION_CLOUD_MESSAGING_ID;
	public final static int CLIENT_ID_PREPROD =  R.string.NOTIFICATION_CLIENT_ID_PREPROD;
	public final static int CLIENT_SECRET_PREPROD = R.string.NOTIFICATION_CLIENT_SECRET_PREPROD;
	public final static int TOKEN_URL_PREPROD = R.string.NOTIFICATION_TOKEN_URL_PREPROD;
	public final static int CLIENT_URL_PREPROD = R.string.NOTIFICATION_CLIENT_URL_PREPROD;
	public final static int RESSOURCE_URL_PREPROD = R.string.NOTIFICATION_RESSOURCE_URL_PREPROD;
	public final static int PREFRENCE_URL_PREPROD = R.string.NOTIFICATION_PREFRENCE_URL_PREPROD;
	
	public final static int CLIENT_ID_PROD =  R.string.NOTIFICATION_CLIENT_ID_PROD;
	public final static int CLIENT_SECRET_PROD = R.string.NOTIFICATION_CLIENT_SECRET_PROD;
	public final static int TOKEN_URL_PROD = R.string.NOTIFICATION_TOKEN_URL_PROD;
	public final static int CLIENT_URL_PROD = R.string.NOTIFICATION_CLIENT_URL_PROD;
	public final static int RESSOURCE_URL_PROD = R.string.NOTIFICATION_RESSOURCE_URL_PROD;
	public final static int PREFRENCE_URL_PROD = R.string.NOTIFICATION_PREFRENCE_URL_PROD;

	public static String LANGUAGE = "language";
	public static String CONTEXT = "context";
	public static String PUSH = "push";
	public static String TARGETS = "targets";
	public static String TAGS = "tags";
	public static String TARGET = "target";
	public static String SITE = "site";
	public static String DEVICE_TOKEN = "device_token";
	public static String ANDROID = "android";
	public static String ACCESS_TOKEN = "access_token";
	public static String NOTIFICATION_TYPE = "notification_type";
	public static String REGISTRATION_ID = "registration_id";
	public static String TITLE = "title";
	public static String BODY = "body";
	public static String EVENT_TYPE_ID = "event_type_id";
	public static String EVENT_PREFERENCE_ID = "event_preference_id";
	public static String EVENT_PREFERENCES = "event_preferences";
	public static String ALARM_INTRUSION = "ALARM_INTRUSION";
	public static String EVT_ALARM_INTRUSION = "EVT_ALARM_INTRUSION";
	public static String OWNER_ID = "owner_id";
	public static String PLATEFORM = "platform";
	/**
	 * saveIntrusionAlarmValue and haveIntrusionAlarmValue prepend this to their macAddress
	 * argument to form the key; the other methods use the argument as given.
	 */
	public static String NOTIFICATION_MAC_ADDRESS_START_NUMBER = "001A25";
	public static String NOTIFICATION_DATA_ALARM_INTRUSION = "alarmIntrusion";
	public static String NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID = "alarmIntrusionPrefID";

	/**
	 * gets tagsForRegistrations
	 * 
	 * @param context
	 * @param macAddress
	 * @return tagsForRegistration
	 * @throws JSONException
	 */
	public static String getTagsForRegistrations(Context context,
			String macAddress) throws JSONException {
		// The result starts with macAddress exactly as passed, with no prefix added. The caller
		// must therefore pass the full stored key for the alarm flag to be found.
		String tagsForRegistration = macAddress;

		// For example, with a default locale language of fr the suffix is _FR, and a stored
		// alarmIntrusion of true for key K gives the result K;ALARM_INTRUSION_FR.
		String suffix = "_"
				+ Locale.getDefault().getLanguage().toUpperCase();

		// initialize the shared preference value if it is empty
		if (PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "").isEmpty()) {
			JSONObject notification = new JSONObject();
			JSONObject data = new JSONObject();
			data.put(NOTIFICATION_DATA_ALARM_INTRUSION, false);
			data.put(NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID, "");

			notification.put(macAddress, data);
			PreferenceConnector.writeString(context,
					"PREF_NOTIFICATION_DATA",
					notification.toString());
		}

		String notificationData = PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "");
		JSONObject jsonObject = new JSONObject(notificationData);

		Iterator<?> macAddressKeys = jsonObject.keys();
		while (macAddressKeys.hasNext()) {
			String macAddressKey = (String) macAddressKeys.next();
			// Only the entry for this key is examined. A missing key, or a false flag, returns
			// macAddress alone.
			if (macAddressKey.equals(macAddress)) {
				JSONObject macAddressValue = new JSONObject(
						jsonObject.get(macAddressKey).toString());
				Iterator<?> macAddressJobjKeys = macAddressValue.keys();
				while (macAddressJobjKeys.hasNext()) {
					String macAddressJobjKey = (String) macAddressJobjKeys
							.next();

					if (macAddressJobjKey.equals(NOTIFICATION_DATA_ALARM_INTRUSION)) {
						// The cast requires the stored value to be a Boolean; a value of any other
						// type throws ClassCastException.
						if ((Boolean) macAddressValue.get((macAddressJobjKey)) == true) {
							tagsForRegistration = tagsForRegistration
									+ ";"
									+ NotificationUtils.ALARM_INTRUSION
									+ suffix;

						}
					}
				}
				break;
			}
		}
		return tagsForRegistration;
	}

	/**
	 * save the registration id
	 * 
	 * @param context
	 * @param responses
	 * @throws JSONException
	 */
	public static void saveRegistrationID(Context context, String responses)
			throws JSONException {
		// Parsing here makes non-JSON input throw JSONException before anything is stored; apart
		// from that, the parsed object is used only for logging.
		JSONObject parsed = new JSONObject(responses);

		String registrationID = TydomParser.getStringValueFromJsonObject(
				responses, NotificationUtils.REGISTRATION_ID);

		log.debug("{} REGISTRATION responses : {}", TAG, parsed.toString());
		log.debug("{} REGISTRATION registration_id : {}", TAG, registrationID);

		// This overwrites any registration id stored earlier.
		PreferenceConnector.writeString(context,
				"PREF_NOTIFICATION_REGISTRATION_ID",
				registrationID);

	}

	/**
	 * saves a intrusionAlarm value for a macAddress in shared preference
	 * NOTIFICATION_DATA_ALARM_INTRUSION
	 * 
	 * @param context
	 * @param macAddress
	 * @param alarmIntrusion
	 * @throws JSONException
	 */
	public static void saveIntrusionAlarmValue(Context context,
			String macAddress, boolean alarmIntrusion) throws JSONException {

		// An argument A becomes the key NOTIFICATION_MAC_ADDRESS_START_NUMBER followed by A, and
		// getTagsForRegistrations must be given that full form to match it.
		macAddress = NotificationUtils.NOTIFICATION_MAC_ADDRESS_START_NUMBER
				+ macAddress;

		// On an empty preference the first entry is written with the requested value, and the
		// merge below then rewrites it.
		if (PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "").isEmpty()) {
			JSONObject notification = new JSONObject();
			JSONObject data = new JSONObject();
			data.put(NOTIFICATION_DATA_ALARM_INTRUSION, alarmIntrusion);
			data.put(NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID, "");

			notification.put(macAddress, data);
			PreferenceConnector.writeString(context,
					"PREF_NOTIFICATION_DATA",
					notification.toString());
		}

		String notificationData = PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "");
		JSONObject jsonObject = new JSONObject(notificationData);
		// Two copies are parsed. jsonObject is iterated, and gains an empty placeholder for a new
		// key so the loop visits it. updatedObject collects the result that is saved.
		JSONObject updatedObject = new JSONObject(notificationData);
		if (!jsonObject.has(macAddress)) jsonObject.put(macAddress, new JSONObject());

		Iterator<?> macAddressKeys = jsonObject.keys();
		while (macAddressKeys.hasNext()) {
			String macAddressKey = (String) macAddressKeys.next();
			if (macAddressKey.equals(macAddress)) {
				JSONObject macAddressValue = new JSONObject(
						jsonObject.get(macAddressKey).toString());
				macAddressValue.put(NOTIFICATION_DATA_ALARM_INTRUSION,
						alarmIntrusion);
				// The matching entry keeps its alarmIntrusionPrefID.
				updatedObject.put(macAddress, macAddressValue);
			} else {// other mac address alarm value is put to "false"
				// Every other entry is replaced by an object holding only alarmIntrusion false, so
				// its alarmIntrusionPrefID is not kept. After a save, at most one mac address has
				// the alarm enabled.
				JSONObject currentMacAddress = new JSONObject();
				currentMacAddress.put(NOTIFICATION_DATA_ALARM_INTRUSION,
						false);
				updatedObject.put(macAddressKey, currentMacAddress);
			}

		}
		PreferenceConnector.writeString(context,
				"PREF_NOTIFICATION_DATA",
				updatedObject.toString());

	}

	/**
	 * have the intrusionAlarm value for a macAddress from shared preference
	 * NOTIFICATION_DATA_ALARM_INTRUSION
	 * 
	 * @param context
	 * @param macAddress
	 * @throws JSONException
	 */
	public static boolean haveIntrusionAlarmValue(Context context,
			String macAddress) throws JSONException {

		macAddress = NotificationUtils.NOTIFICATION_MAC_ADDRESS_START_NUMBER
				+ macAddress;

		// Even this read writes a default disabled entry when the preference is empty.
		if (PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "").isEmpty()) {
			JSONObject notification = new JSONObject();
			JSONObject data = new JSONObject();
			data.put(NOTIFICATION_DATA_ALARM_INTRUSION, false);
			data.put(NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID, "");

			notification.put(macAddress, data);
			PreferenceConnector.writeString(context,
					"PREF_NOTIFICATION_DATA",
					notification.toString());
		}

		String notificationData = PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "");

		log.debug("{} Notification data {}", TAG,
				notificationData);

		JSONObject jsonObject = new JSONObject(notificationData);

		Iterator<?> macAddressKeys = jsonObject.keys();
		while (macAddressKeys.hasNext()) {
			String macAddressKey = (String) macAddressKeys.next();
			// This returns the stored flag for the prefixed key, and false when the key is absent
			// or its object has no alarmIntrusion field. The Boolean cast throws
			// ClassCastException on any other type.
			if (macAddressKey.equals(macAddress)) {
				JSONObject macAddressValue = new JSONObject(
						jsonObject.get(macAddressKey).toString());
				Iterator<?> macAddressJobjKeys = macAddressValue.keys();
				while (macAddressJobjKeys.hasNext()) {
					String macAddressJobjKey = (String) macAddressJobjKeys
							.next();

					if (macAddressJobjKey.equals(NOTIFICATION_DATA_ALARM_INTRUSION)) {
						return (Boolean) macAddressValue
								.get(macAddressJobjKey);
					}
				}
				break;
			}
		}
		return false;
	}

	/**
	 * save the get Preference id
	 * 
	 * @param context
	 * @param responses
	 * @throws JSONException
	 */
	public static void savePreferenceID(Context context, String responses,
			String macAddress, String evtName) throws JSONException {

		// If no item in event_preferences carries event_preference_id, this stays empty and the
		// stored data is not touched.
		String eventPreferenceID = "";
		JSONObject eventPreferenceObj = new JSONObject(responses);

		if (eventPreferenceObj != null
				&& eventPreferenceObj.has(EVENT_PREFERENCES)) {
			JSONArray eventPreferenceArr = (JSONArray) eventPreferenceObj
					.get(EVENT_PREFERENCES);

			// The id of the first item that has event_preference_id is taken and the rest are
			// ignored. getJSONObject throws JSONException if an item is not an object.
			for (int a = 0; a < eventPreferenceArr.length(); ++a) {
				JSONObject itemObj = eventPreferenceArr.getJSONObject(a);
				if (itemObj.has(EVENT_PREFERENCE_ID)) {
					eventPreferenceID = itemObj
							.getString(EVENT_PREFERENCE_ID);
					break;
				}
			}

			if (eventPreferenceID != null && !eventPreferenceID.isEmpty()) {

				String notificationData = PreferenceConnector.readString(
						context, "PREF_NOTIFICATION_DATA", "");
				// Parsing the stored string throws JSONException when the preference has never
				// been written.
				JSONObject jsonObject = new JSONObject(notificationData);
				JSONObject updatedObject = new JSONObject(notificationData);

				Iterator<?> macAddressKeys = jsonObject.keys();
				while (macAddressKeys.hasNext()) {
					String macAddressKey = (String) macAddressKeys.next();
					// macAddress is compared as given, without the prefix added by
					// saveIntrusionAlarmValue. The id is stored only for EVT_ALARM_INTRUSION; for
					// any other event name the entry is copied unchanged, and when no key matches,
					// the data is written back as it was.
					if (macAddressKey.equals(macAddress)) {
						JSONObject macAddressValue = new JSONObject(
								jsonObject.get(macAddressKey).toString());

						if (EVT_ALARM_INTRUSION.equals(evtName)) {
							macAddressValue
									.put(NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID,
											eventPreferenceID);
						}
						updatedObject.put(macAddress, macAddressValue);
					}
				}
				PreferenceConnector.writeString(context,
						"PREF_NOTIFICATION_DATA",
						updatedObject.toString());

			}
		}
	}

	/**
	 * get the preference id for a given event and macAddress
	 * 
	 * @param context
	 * @param macAddress
	 * @param evtName
	 * @return
	 * @throws JSONException
	 */

	public static String getPreferenceIDForEvent(Context context,
			String macAddress, String evtName) throws JSONException {

		// This throws JSONException when the preference is empty, because this method does not
		// seed it.
		String notificationData = PreferenceConnector.readString(context,
				"PREF_NOTIFICATION_DATA", "");
		JSONObject jsonObject = new JSONObject(notificationData);

		Iterator<?> macAddressKeys = jsonObject.keys();
		while (macAddressKeys.hasNext()) {
			String macAddressKey = (String) macAddressKeys.next();
			// macAddress is compared without the prefix. A value is returned only when evtName is
			// EVT_ALARM_INTRUSION and the entry has alarmIntrusionPrefID; otherwise the result is
			// an empty string.
			if (macAddressKey.equals(macAddress)) {
				JSONObject macAddressValue = new JSONObject(
						jsonObject.get(macAddressKey).toString());
				Iterator<?> macAddressJobjKeys = macAddressValue.keys();
				while (macAddressJobjKeys.hasNext()) {
					String macAddressJobjKey = (String) macAddressJobjKeys
							.next();

					// If it is alarm Intrusion pref id
					if (macAddressJobjKey
							.equals(NOTIFICATION_EVENT_ALARM_INTRUSION_PREF_ID)
							&& EVT_ALARM_INTRUSION.equals(evtName)) {
						return (String) macAddressValue
								.get(macAddressJobjKey);
					}
				}
				break;
			}
		}
		return "";
	}
}
