/*
 * Defines the column names, state codes and content URIs through which the app addresses its data,
 * plus helpers that build those URIs and read ids back out of them. init must run first: it sets
 * CONTENT_URI and BAD_URI from an authority string, and the nested contract classes compute their
 * static URI constants from those two fields once, when each class is first used. Per-site
 * builders start from TydomSiteContract.getUriWithAddress, which yields site/<address>?user=<id>;
 * each contract's getUri appends its own segment and the getUriWith... methods append a row id.
 * The matching get...Id parsers test one segment at a fixed index and return -1 on any mismatch.
 * The String arrays at the end list table-qualified column names for joined reads.
 */
package com.telletor.tydom.contract;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tydom database for implementation of Content Providers.
 * 
 */
public class TydomContract {
	
	/**
	 * SLF4J logger shared by the nested contracts' id parsers, which pass the offending URI to the
	 * {} placeholder before returning -1.
	 */
	private final static Logger log = LoggerFactory.getLogger(TydomContract.class);
	/**
	 * Context handed to init; within this class it is read only inside init, to look up the
	 * authority string resource.
	 */
	private static Context instance;

	public static void init(Context context)
    {
        instance = context;
        try {
            String authority = DEFAULT_AUTHORITY;
            // A null context keeps DEFAULT_AUTHORITY; otherwise the authority comes from the
            // provider_authority string resource, which overrides the default.
            if(instance != null) {
                authority = instance.getResources().getString(R.string.provider_authority);
            }
            TydomContract.CONTENT_URI = Uri.parse("content://" + authority + "/");
            TydomContract.BAD_URI = Uri.withAppendedPath(CONTENT_URI, "bad_uri");
        } catch (Exception e) {
            // Any failure, such as a missing resource, is only printed. On a first call
            // CONTENT_URI and BAD_URI then stay null; on a later call they keep their earlier
            // values.
            e.printStackTrace();
        }
    }

	/**
	 * Synchro columns and codes. The codes are plain ints with no checking, so STATE_RUNNING and
	 * COMMAND_START share the value 0 and only the column they are stored in tells them apart.
	 */
	protected interface TydomSynchroColumns {
		String SITE_UID = "site_uid";
		String COMMAND = "command";
		String STATE = "state";

		int STATE_RUNNING = 0;
		int STATE_IDLE = 1;

		int COMMAND_START = 0;
		int COMMAND_SYNC_INTERNAL = 1;
	}

	/**
	 * Builds per-site synchro URIs, site/<address>/synchro and its internal and external children.
	 * Its getUri chains onto TydomSiteContract.getUriWithAddress, so a null or empty address
	 * yields bad_uri/synchro.
	 */
	public static class TydomSynchroContract implements BaseColumns, TydomSynchroColumns {

		public static String BROADCAST_ACTION_EXT_SYNC_DONE = "com.telletor.tydom.code.service.synchro.EXT_SYNC_DONE";

		public static final String SYNCHRO = "synchro";
		public static final String INTERNAL = "internal";
		public static final String EXTERNAL = "external";

		public static final Uri URI_FOR_SITE_ADDR_FOR_SYNCHRO = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, SYNCHRO);
		public static final Uri URI_FOR_SITE_ADDR_FOR_SYNCHRO_INTERNAL = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_SYNCHRO,
				INTERNAL);
		public static final Uri URI_FOR_SITE_ADDR_FOR_SYNCHRO_EXTERNAL = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_SYNCHRO,
				EXTERNAL);

		public static final Uri getUri(String siteAddr, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddr, userId).buildUpon();
			builder.appendPath(TydomSynchroContract.SYNCHRO);
			return builder.build();
		}

		/**
		 * For ("abc", 7) this gives .../site/abc/synchro/internal?user=7, by appending 'internal'
		 * to getUri's result rather than building from the base again.
		 */
		public static final Uri getInternalUri(String address, long userId) {
			Uri.Builder builder = getUri(address, userId).buildUpon();
			builder.appendPath(TydomSynchroContract.INTERNAL);
			return builder.build();
		}

	}

	/**
	 * Columns for <code>Request</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Request</code>.
	 */
	protected interface TydomRequestColumns {
		/**
		 * Fields in an interface are implicitly public static final, so the explicit modifiers on
		 * the lines below change nothing; SITE_UID without them is the same kind of constant.
		 */
		String SITE_UID = "site_uid";
		/**
		 * Column which contains the name of the Request.
		 */
		public static final String NAME = "name";
		public static final String STATE = "state";
		public static final String PARAMS = "params";
		public static final String STATUS_CODE = "statusCode";
		public static final String ERROR = "error";
		public static final String REQUEST_CONTENT = "requestContent";
		public static final String RESPONSE_CONTENT = "responseContent";

		/**
		 * Request lifecycle codes 0 to 4. stateToString below maps them back to their names and
		 * has to gain a branch if a code is added here.
		 */
		public static final int STATE_NEW = 0;
		public static final int STATE_PROCESS = 1;
		public static final int STATE_OK = 2;
		public static final int STATE_FAILURE = 3;
		public static final int STATE_CONTENT = 4;

		/**
		 * 408 is the HTTP status code for Request Timeout; it is paired with the message text for
		 * requests that got no answer.
		 */
		public static final int REQUEST_TIME_OUT_CODE = 408;
		public static final String REQUEST_TIME_OUT_MSG = "No response from server";

	}

	/**
	 * Contract for <code>Request</code>.
	 * <p>
	 * Here we describe request names and URIs for <code>Request</code>.
	 */
	public static class TydomRequestContract implements BaseColumns, TydomRequestColumns {

		/**
		 * Each request-name string constant below is the matching value's name(), so
		 * RequestName.valueOf(DISCOVER) returns RequestName.DISCOVER and renaming an enum value
		 * renames its string too.
		 */
		public enum RequestName {
			DISCOVER, GET_DEVICES, GET_DEVICE_META, GET_DEVICE_CMETA, GET_DEVICE_ACCESS, GET_DEVICE_DATA, SET_DEVICE_DATA,
			GET_DEVICE_CDATA, SET_DEVICE_CDATA, DELETE_DEVICE, GET_INFO, GET_GEOLOC, GET_NETWORK, GET_API_MODE, PUT_API_MODE,
			PUT_UPDATE, GET_GROUP_FILE, POST_GROUP_FILE, GET_MOMENT_FILE, POST_MOMENT_FILE, GET_SCENARIO_FILE, POST_SCENARIO_FILE,
			GET_SITE_FILE, POST_SITE_FILE, GET_TYDOM_OLD_FILE, GET_CONFIG_OLD_FILE, GET_MOM_OLD_FILE, POST_BDD_MIGRATE_FILE,
			GET_INFO_MIGRATE_FILE, POST_INFO_MIGRATE_FILE, POST_REFRESH_ALL, PUT_SCENARIO, PUT_GROUP_DATA, PUT_GEOLOC, PUT_CLOCK,
			PUT_PASSWORD, PUT_SUSPEND_MOMENT, GET_SUSPEND_MOMENT, PUT_UPDATE_DEVICE, DELETE_REFRESH_ALL
		};

		/**
		 * Request suffix
		 */
		public static final String REQUEST = "request";
		/**
		 * name() is evaluated when the class initializes, so these fields are static final but not
		 * compile-time constants and cannot serve as case labels in a switch on a String.
		 */
		public static final String DISCOVER = RequestName.DISCOVER.name();
		public static final String GET_DEVICE_META = RequestName.GET_DEVICE_META.name();
		public static final String GET_DEVICE_CMETA = RequestName.GET_DEVICE_CMETA.name();
		public static final String GET_DEVICE_ACCESS = RequestName.GET_DEVICE_ACCESS.name();
		public static final String GET_DEVICE_DATA = RequestName.GET_DEVICE_DATA.name();
		public static final String SET_DEVICE_DATA = RequestName.SET_DEVICE_DATA.name();
		public static final String GET_DEVICE_CDATA = RequestName.GET_DEVICE_CDATA.name();
		public static final String SET_DEVICE_CDATA = RequestName.SET_DEVICE_CDATA.name();
		public static final String DELETE_DEVICE = RequestName.DELETE_DEVICE.name();
		public static final String GET_INFO = RequestName.GET_INFO.name();
		public static final String GET_GEOLOC = RequestName.GET_GEOLOC.name();
		public static final String GET_NETWORK = RequestName.GET_NETWORK.name();
		public static final String GET_API_MODE = RequestName.GET_API_MODE.name();
		public static final String PUT_API_MODE = RequestName.PUT_API_MODE.name();
		public static final String PUT_UPDATE = RequestName.PUT_UPDATE.name();
		public static final String GET_GROUP_FILE = RequestName.GET_GROUP_FILE.name();
		public static final String POST_GROUP_FILE = RequestName.POST_GROUP_FILE.name();
		public static final String GET_MOMENT_FILE = RequestName.GET_MOMENT_FILE.name();
		public static final String POST_MOMENT_FILE = RequestName.POST_MOMENT_FILE.name();
		public static final String GET_SCENARIO_FILE = RequestName.GET_SCENARIO_FILE.name();
		public static final String POST_SCENARIO_FILE = RequestName.POST_SCENARIO_FILE.name();
		public static final String GET_SITE_FILE = RequestName.GET_SITE_FILE.name();
		public static final String POST_SITE_FILE = RequestName.POST_SITE_FILE.name();
		public static final String GET_TYDOM_OLD_FILE = RequestName.GET_TYDOM_OLD_FILE.name();
		public static final String GET_CONFIG_OLD_FILE = RequestName.GET_CONFIG_OLD_FILE.name();
		public static final String GET_MOM_OLD_FILE = RequestName.GET_MOM_OLD_FILE.name();
		public static final String POST_BDD_MIGRATE_FILE = RequestName.POST_BDD_MIGRATE_FILE.name();
		public static final String GET_INFO_MIGRATE_FILE = RequestName.GET_INFO_MIGRATE_FILE.name();
		public static final String POST_INFO_MIGRATE_FILE = RequestName.POST_INFO_MIGRATE_FILE.name();
		public static final String POST_REFRESH_ALL = RequestName.POST_REFRESH_ALL.name();
		public static final String PUT_SCENARIO = RequestName.PUT_SCENARIO.name();
		public static final String PUT_GROUP_DATA = RequestName.PUT_GROUP_DATA.name();
		public static final String PUT_GEOLOC = RequestName.PUT_GEOLOC.name();
		public static final String PUT_CLOCK = RequestName.PUT_CLOCK.name();
		public static final String PUT_PASSWORD = RequestName.PUT_PASSWORD.name();
		public static final String PUT_SUSPEND_MOMENT = RequestName.PUT_SUSPEND_MOMENT.name();
		public static final String GET_SUSPEND_MOMENT = RequestName.GET_SUSPEND_MOMENT.name();
		public static final String PUT_UPDATE_DEVICE = RequestName.PUT_UPDATE_DEVICE.name();
		public static final String DELETE_REFRESH_ALL = RequestName.DELETE_REFRESH_ALL.name();

		/**
		 * Key names param_data and param_name; nothing in this class reads or writes them.
		 */
		public static final String PARAM_DATA = "param_data";
		public static final String PARAM_NAME = "param_name";

		public static final Uri URI_FOR_SITE_ADDR_FOR_REQUEST = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, REQUEST);

		public static final Uri URI_FOR_SITE_ADDR_FOR_REQUEST_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_REQUEST, "*");

		public static final Uri getUri(String address, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(address, userId).buildUpon();
			builder.appendPath(REQUEST);
			return builder.build();
		}

		/**
		 * For ("abc", 42, 7) this gives .../site/abc/request/42?user=7, which getRequestId reads
		 * back as 42.
		 */
		public static final Uri getUriWithId(String address, long requestId, long userId) {
			Uri.Builder builder = getUri(address, userId).buildUpon();
			builder.appendPath(String.valueOf(requestId));
			return builder.build();
		}

		/**
		 * Returns the constant's name for 0 to 4; any other value reaches the last line, e.g. 9
		 * gives "STATE_UNKNOWN: 9".
		 */
		public static String stateToString(int state) {
			if (state == STATE_NEW) {
				return "STATE_NEW";
			}
			if (state == STATE_PROCESS) {
				return "STATE_PROCESS";
			}
			if (state == STATE_OK) {
				return "STATE_OK";
			}
			if (state == STATE_FAILURE) {
				return "STATE_FAILURE";
			}
			if (state == STATE_CONTENT) {
				return "STATE_CONTENT";
			}
			return "STATE_UNKNOWN: " + state;
		}

		/**
		 * getPathSegments decodes the path and leaves out the query, so
		 * .../site/abc/request/42?user=7 becomes [site, abc, request, 42] and the result is 42. A
		 * null URI, fewer than four segments, another segment 2, or a non-numeric id such as the
		 * '*' of URI_FOR_SITE_ADDR_FOR_REQUEST_ID all give -1, the last after an error log.
		 */
		public static final long getRequestId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/request/*
			if (segments.size() >= 4 && segments.get(2).equals(REQUEST)) {
				// Long.valueOf accepts a sign, so a segment "-5" returns -5 without reaching the
				// catch; a number beyond the long range throws NumberFormatException and ends at
				// -1.
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Request number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns for the new endpoints notification.
	 */
	protected interface TydomNotificationNewEndpointsCountColumns {
		/**
		 * Number of new endpoints.
		 */
		public static final String NOTIFICATION_NEW_COUNT = "count";

		/**
		 * Both notification interfaces map a constant to 'site_uid' under different names, so
		 * TydomNotificationContract can implement both without an ambiguous inherited field.
		 */
		public static final String NOTIFICATION_NEW_SITE = "site_uid";

	}

	/**
	 * Columns for the synchro notification.
	 */
	protected interface TydomNotificationSynchroColumns {

		public static final String NOTIFICATION_SYNCHRO_SITE = "site_uid";
		public static final String NOTIFICATION_SYNCHRO_STATE = "state";

		/**
		 * Codes run from -1 to 2 and are a separate set from TydomSynchroColumns' STATE_RUNNING
		 * (0) and STATE_IDLE (1), although both sets belong to columns named 'state'.
		 */
		public static final int STATE_ERROR = -1;
		public static final int STATE_START = 0;
		public static final int STATE_STOP = 1;
		public static final int STATE_READY = 2;

	}

	/**
	 * Columns for <code>Notification</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Notification</code> for
	 * API URI construction.
	 */
	public static class TydomNotificationContract implements BaseColumns, TydomNotificationNewEndpointsCountColumns,
			TydomNotificationSynchroColumns {

		/**
		 * NOTIFICATION suffix
		 */
		public static final String NOTIFICATION = "notification";
		/**
		 * Path segments under notification/. 'synchro' has the same text as
		 * TydomSynchroContract.SYNCHRO but sits one level deeper, below notification rather than
		 * directly under the site.
		 */
		public static final String NEW_ENDPOINTS = "new_endpoints";
		public static final String SYNCHRO = "synchro";
		public static final String SYNCHRO_ALL = "synchro_all";
		public static final String SYNCHRO_EXTERNAL = "synchro_external";
		public static final String SYNCHRO_INTERNAL = "synchro_internal";

		public static final Uri URI_FOR_SITE_ADDR_FOR_NOTIFICATION = Uri.withAppendedPath(
				TydomSiteContract.URI_FOR_SITE_ADDR, NOTIFICATION);
		public static final Uri URI_FOR_SITE_ADDR_FOR_NOTIFICATION_NEW_ENDPOINTS = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_NOTIFICATION, NEW_ENDPOINTS);

		public static final Uri URI_FOR_SITE_ADDR_FOR_NOTIFICATION_SYNCHRO = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_NOTIFICATION, SYNCHRO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_NOTIFICATION_SYNCHRO_ALL = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_NOTIFICATION_SYNCHRO, SYNCHRO_ALL);

		/**
		 * For ("abc", 7) this gives .../site/abc/notification/new_endpoints?user=7, the
		 * new-endpoints pattern with its '*' filled by the address.
		 */
		public static final Uri getUriForNewEndpoints(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomNotificationContract.NOTIFICATION);
			builder.appendPath(TydomNotificationContract.NEW_ENDPOINTS);
			return builder.build();
		}

		/**
		 * Appends notification, synchro and synchro_all in that order, giving
		 * .../site/abc/notification/synchro/synchro_all?user=7; the order must match
		 * URI_FOR_SITE_ADDR_FOR_NOTIFICATION_SYNCHRO_ALL.
		 */
		public static final Uri getUriForSynchroAll(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomNotificationContract.NOTIFICATION);
			builder.appendPath(TydomNotificationContract.SYNCHRO);
			builder.appendPath(TydomNotificationContract.SYNCHRO_ALL);
			return builder.build();
		}
	}

	/**
	 * Columns of the home_usage link: home_uid and usage; the contract below adds BaseColumns'
	 * _id.
	 */
	protected interface TydomHomeUsageColumns {

		public static final String HOME_UID = "home_uid";
		public static final String USAGE = "usage";
	}

	/**
	 * Contract for <code>Tydom Home Usage</code>.
	 * <p>
	 * Here we describe API URI construction for home usages.
	 */
	public static class TydomHomeUsageContract implements BaseColumns, TydomHomeUsageColumns {

		/**
		 * Home usage suffix
		 */
		public static final String HOME_USAGE = "home_usage";

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_USAGE = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				HOME_USAGE);

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_USAGE_ID = Uri
				.withAppendedPath(URI_FOR_SITE_ADDR_FOR_HOME_USAGE, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, HOME_USAGE);

		/**
		 * Per-site list URI: ("abc", 7) gives .../site/abc/home_usage?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(HOME_USAGE);
			return builder.build();
		}

		/**
		 * Appends the row id after getUri's path: ("abc", 5, 7) gives
		 * .../site/abc/home_usage/5?user=7, read back as 5 by getHomeUsageRowId.
		 */
		public static final Uri getUriWithRowId(String siteAddress, long homeUsageId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(homeUsageId));
			return builder.build();
		}

		public static final long getHomeUsageRowId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/home_usage/*
			if (segments.size() >= 4 && segments.get(2).equals(HOME_USAGE)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("HomeGroup number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns of the home_group link between a home row and a group row.
	 */
	protected interface TydomHomeGroupColumns {

		public static final String HOME_UID = "home_uid";
		public static final String GROUP_UID = "group_uid";
	}

	/**
	 * Contract for <code>Tydom Home Group</code>.
	 * <p>
	 * Here we describe API URI construction for home groups.
	 */
	public static class TydomHomeGroupContract implements BaseColumns, TydomHomeGroupColumns {

		/**
		 * Home group suffix
		 */
		public static final String HOME_GROUP = "home_group";

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_GROUP = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				HOME_GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_GROUP_ID = Uri
				.withAppendedPath(URI_FOR_SITE_ADDR_FOR_HOME_GROUP, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, HOME_GROUP);

		/**
		 * Per-site list URI: ("abc", 7) gives .../site/abc/home_group?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(HOME_GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 12, 7) gives .../site/abc/home_group/12?user=7.
		 */
		public static final Uri getUriWithRowId(String siteAddress, long homeGroupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(homeGroupId));
			return builder.build();
		}

		/**
		 * Segments past index 3 are ignored, so .../site/abc/home_group/12/extra still gives 12,
		 * while a URI whose segment 2 is 'home_usage' gives -1 even with a numeric id.
		 */
		public static final long getHomeGroupRowId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/home_group/*
			if (segments.size() >= 4 && segments.get(2).equals(HOME_GROUP)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("HomeGroup number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns of the home_endpoint link between a home row and an endpoint row.
	 */
	protected interface TydomHomeEndpointColumns {

		public static final String HOME_UID = "home_uid";
		public static final String ENDPOINT_UID = "endpoint_uid";
	}

	/**
	 * Contract for <code>Tydom Home Endpoint</code>.
	 * <p>
	 * Here we describe API URI construction for home endpoints.
	 */
	public static class TydomHomeEndpointContract implements BaseColumns, TydomHomeEndpointColumns {

		/**
		 * Home endpoint suffix
		 */
		public static final String HOME_ENDPOINT = "home_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				HOME_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, HOME_ENDPOINT);

		/**
		 * Per-site list URI: ("abc", 7) gives .../site/abc/home_endpoint?user=7; an empty address
		 * gives bad_uri/home_endpoint.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(HOME_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/home_endpoint/3?user=7.
		 */
		public static final Uri getUriWithRowId(String siteAddress, long homeEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(homeEndpointId));
			return builder.build();
		}

		/**
		 * Given the pattern URI_FOR_SITE_ADDR_FOR_HOME_ENDPOINT_ID, segment 3 is '*', so
		 * Long.valueOf throws, the error is logged and the result is -1.
		 */
		public static final long getHomeEndpointRowId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/home_endpoint/*
			if (segments.size() >= 4 && segments.get(2).equals(HOME_ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("HomeEndpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * UID already carries a table prefix, 'home._ID', unlike SITE_UID and POSITION, so it can be
	 * used where other joined tables also have an id column.
	 */
	protected interface TydomHomeColumns {

		public static final String UID = "home._ID";
		public static final String SITE_UID = "site_uid";
		public static final String POSITION = "position";
	}

	/**
	 * Columns for <code>TydomHome</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Home</code> for
	 * API URI construction.
	 */
	public static class TydomHomeContract implements BaseColumns, TydomHomeColumns {

		/**
		 * Home suffix
		 */
		public static final String HOME = "home";

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, HOME);

		public static final Uri URI_FOR_SITE_ADDR_FOR_HOME_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_HOME, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, HOME);

		/**
		 * ("abc", 7) gives .../site/abc/home?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(HOME);
			return builder.build();
		}

		/**
		 * ("abc", 2, 7) gives .../site/abc/home/2?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long homeId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(homeId));
			return builder.build();
		}

		/**
		 * Segment 2 must equal 'home' exactly, so a home_group or home_usage URI with the same
		 * shape gives -1 rather than that table's id.
		 */
		public static final long getHomeRowId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/home/*
			if (segments.size() >= 4 && segments.get(2).equals(HOME)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Home number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns of the room_group link between a room row and a group row.
	 */
	protected interface TydomRoomGroupColumns {

		public static final String ROOM_UID = "room_uid";
		public static final String GROUP_UID = "group_uid";
	}

	/**
	 * Contract for <code>Tydom Room Group</code>.
	 * <p>
	 * Here we describe API URI construction for room groups.
	 */
	public static class TydomRoomGroupContract implements BaseColumns, TydomRoomGroupColumns {

		/**
		 * Room group suffix
		 */
		public static final String ROOM_GROUP = "room_group";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_GROUP = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				ROOM_GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_GROUP_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ROOM_GROUP, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ROOM_GROUP);

		/**
		 * ("abc", 7) gives .../site/abc/room_group?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(ROOM_GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 6, 7) gives .../site/abc/room_group/6?user=7, read back by getRoomGroupId as 6.
		 */
		public static final Uri getUriWithRoomGroupUid(String siteAddress, long roomGroupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(roomGroupId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'room_group'; three segments, such as from getUri
		 * alone, give -1 without logging.
		 */
		public static final long getRoomGroupId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/room_group/*
			if (segments.size() >= 4 && segments.get(2).equals(ROOM_GROUP)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("RoomGroup number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns of the room_endpoint link between a room row and an endpoint row.
	 */
	protected interface TydomRoomEndpointColumns {

		public static final String ROOM_UID = "room_uid";
		public static final String ENDPOINT_UID = "endpoint_uid";
	}

	/**
	 * Contract for <code>Tydom Room Endpoint</code>.
	 * <p>
	 * Here we describe API URI construction for room endpoints.
	 */
	public static class TydomRoomEndpointContract implements BaseColumns, TydomRoomEndpointColumns {

		/**
		 * Room endpoint suffix
		 */
		public static final String ROOM_ENDPOINT = "room_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_ENDPOINT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				ROOM_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_ENDPOINT_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ROOM_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ROOM_ENDPOINT);

		/**
		 * ("abc", 7) gives .../site/abc/room_endpoint?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(ROOM_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 8, 7) gives .../site/abc/room_endpoint/8?user=7.
		 */
		public static final Uri getUriWithRoomEndpointUid(String siteAddress, long roomEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(roomEndpointId));
			return builder.build();
		}

		/**
		 * A null URI gives -1 before any parsing; a non-numeric segment 3 logs and gives -1.
		 */
		public static final long getRoomEndpointId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/room_endpoint/*
			if (segments.size() >= 4 && segments.get(2).equals(ROOM_ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("RoomEndpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * UID is table-qualified as 'room._ID'; the other columns are plain and are qualified where
	 * the arrays at the end need it.
	 */
	protected interface TydomRoomColumns {

		public static final String UID = "room._ID";
		public static final String SITE_UID = "site_uid";
		public static final String NAME = "name";
		public static final String PICTO = "picto";

	}

	/**
	 * Per-user room columns; TydomRoomContract implements both interfaces, which share no constant
	 * names.
	 */
	protected interface TydomRoomUserColumns {

		public static final String ROOM_UID = "room_uid";
		public static final String POSITION = "position";

	}

	/**
	 * Columns for <code>TydomRoom</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Room</code> for
	 * API URI construction.
	 */
	public static class TydomRoomContract implements BaseColumns, TydomRoomColumns, TydomRoomUserColumns {

		/**
		 * Room suffix
		 */
		public static final String ROOM = "room";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, ROOM);

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ROOM, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ROOM);
		/**
		 * User suffix
		 */
		public static final String ROOM_USER = "room_user";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_USER = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				ROOM_USER);

		/**
		 * Adds a wildcard for the room_user row id that getUriWithRoomUserId fills.
		 */
		public static final Uri URI_FOR_SITE_ADDR_FOR_ROOM_USER_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ROOM_USER, "*");

		/**
		 * ("abc", 7) gives .../site/abc/room?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomRoomContract.ROOM);
			return builder.build();
		}

		/**
		 * ("abc", 7) gives .../site/abc/room_user?user=7; the user id goes into the query, the
		 * path only gains 'room_user'.
		 */
		public static final Uri getUriWithUser(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomRoomContract.ROOM_USER);
			return builder.build();
		}

		/**
		 * ("abc", 12, 7) gives .../site/abc/room/12?user=7, read back as 12 by getRoomUid.
		 */
		public static final Uri getUriWithId(String siteAddress, long roomId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(roomId));
			return builder.build();
		}

		/**
		 * Accepts only segment 2 equal to 'room'; a room_user URI of the same shape gives -1 here
		 * and is read by getRoomUserId instead.
		 */
		public static final long getRoomUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/room/*
			if (segments.size() >= 4 && segments.get(2).equals(ROOM)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Room number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * ("abc", 4, 7) from getUriWithRoomUserId gives [site, abc, room_user, 4] and the result
		 * 4; a URI from getUriWithId gives -1.
		 */
		public static final long getRoomUserId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/room_user/*
			if (segments.size() >= 4 && segments.get(2).equals(ROOM_USER)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Room number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Builds on getUriWithUser, so the id follows 'room_user': ("abc", 4, 7) gives
		 * .../site/abc/room_user/4?user=7.
		 */
		public static final Uri getUriWithRoomUserId(String siteAddress, long roomUserId, long userId) {
			Uri.Builder builder = TydomRoomContract.getUriWithUser(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(roomUserId));
			return builder.build();
		}

	}

	/**
	 * Energy columns; TYPE holds one of the type strings declared in TydomEnergyContract.
	 */
	protected interface TydomEnergyColumns {

		String SITE_UID = "site_uid";
		String COST = "cost";
		String INTERMEDIATE_COUNTER = "intermediate_counter";
		String DATE_RAZ_COUNTER = "date_raz_counter";
		String TYPE = "type";

	}

	/**
	 * Per-site energy URIs under site/<address>/energy, plus type values electricity, gas, water
	 * and undefined.
	 */
	public static class TydomEnergyContract implements BaseColumns, TydomEnergyColumns {

		/**
		 * Energy suffix and type values.
		 */

		public static final String ENERGY = "energy";
		/**
		 * Type values kept beside the segment name; they are plain strings and nothing here checks
		 * a stored value against them.
		 */
		public static final String ELECTRICITY = "electricity";
		public static final String GAS = "gas";
		public static final String WATER = "water";
		public static final String UNDEFINED = "undefined";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ENERGY = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, ENERGY);

		public static final Uri URI_FOR_SITE_ADDR_FOR_ENERGY_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ENERGY, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ENERGY);

		/**
		 * ("abc", 7) gives .../site/abc/energy?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(ENERGY);
			return builder.build();
		}

		/**
		 * ("abc", 1, 7) gives .../site/abc/energy/1?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long energyId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(energyId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'energy'; for .../site/abc/energy/1 the result is 1,
		 * for .../site/abc/energy alone it is -1.
		 */
		public static final long getEnergyUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/energy/*
			if (segments.size() >= 4 && segments.get(2).equals(ENERGY)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("energy number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns of the photo_scenario link: scenario and photo ids plus x and y values.
	 */
	protected interface TydomPhotoScenarioColumns {

		String SCENARIO_UID = "scenario_uid";
		String PHOTO_UID = "photo_uid";
		String X = "x";
		String Y = "y";

	}

	/**
	 * Per-site photo_scenario URIs built the same way as the other link contracts.
	 */
	public static class TydomPhotoScenarioContract implements BaseColumns, TydomPhotoScenarioColumns {

		/**
		 * Photo scenario suffix
		 */
		public static final String PHOTO_SCENARIO = "photo_scenario";

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_SCENARIO = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				PHOTO_SCENARIO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_SCENARIO_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_PHOTO_SCENARIO, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, PHOTO_SCENARIO);

		/**
		 * ("abc", 7) gives .../site/abc/photo_scenario?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(PHOTO_SCENARIO);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/photo_scenario/3?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long photoScenarioId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(photoScenarioId));
			return builder.build();
		}

		/**
		 * A URI built from BAD_URI has 'bad_uri' as segment 0 and at most three segments here, so
		 * it gives -1.
		 */
		public static final long getPhotoScenarioId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/photo_scenario/*
			if (segments.size() >= 4 && segments.get(2).equals(PHOTO_SCENARIO)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("PhotoScenario number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns of the photo_group link: group and photo ids plus x and y values.
	 */
	protected interface TydomPhotoGroupColumns {

		String GROUP_UID = "group_uid";
		String PHOTO_UID = "photo_uid";
		String X = "x";
		String Y = "y";

	}

	/**
	 * Per-site photo_group URIs.
	 */
	public static class TydomPhotoGroupContract implements BaseColumns, TydomPhotoGroupColumns {

		/**
		 * Photo group suffix
		 */
		public static final String PHOTO_GROUP = "photo_group";

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_GROUP = Uri
				.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, PHOTO_GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_GROUP_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_PHOTO_GROUP, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, PHOTO_GROUP);

		/**
		 * ("abc", 7) gives .../site/abc/photo_group?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(PHOTO_GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 5, 7) gives .../site/abc/photo_group/5?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long photoGroupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(photoGroupId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'photo_group'; 'photo_groups' or any other spelling
		 * gives -1.
		 */
		public static final long getPhotoGroupId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/photo_group/*
			if (segments.size() >= 4 && segments.get(2).equals(PHOTO_GROUP)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("PhotoGroup number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns of the photo_endpoint link: endpoint and photo ids plus x and y values.
	 */
	protected interface TydomPhotoEndpointColumns {

		String ENDPOINT_UID = "endpoint_uid";
		String PHOTO_UID = "photo_uid";
		String X = "x";
		String Y = "y";

	}

	/**
	 * Per-site photo_endpoint URIs.
	 */
	public static class TydomPhotoEndpointContract implements BaseColumns, TydomPhotoEndpointColumns {

		/**
		 * Photo endpoint suffix
		 */
		public static final String PHOTO_ENDPOINT = "photo_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_ENDPOINT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				PHOTO_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_PHOTO_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, PHOTO_ENDPOINT);

		/**
		 * ("abc", 7) gives .../site/abc/photo_endpoint?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(PHOTO_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 9, 7) gives .../site/abc/photo_endpoint/9?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long photoEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(photoEndpointId));
			return builder.build();
		}

		/**
		 * An id past the long range, e.g. twenty nines, throws NumberFormatException, is logged,
		 * and gives -1.
		 */
		public static final long getPhotoEndpointId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/photo_endpoint/*
			if (segments.size() >= 4 && segments.get(2).equals(PHOTO_ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("PhotoEndpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Photo columns; the PHOTO array at the end lists them table-qualified in a different order
	 * from the one here.
	 */
	protected interface TydomPhotoColumns {

		public static final String SITE_UID = "site_uid";
		public static final String NAME = "name";
		public static final String FILE_NAME = "file_name";
		public static final String ALPHA = "alpha";
		public static final String SCALE = "scale";
		public static final String SAMPLE = "sample";
		public static final String POSITION = "position";
		public static final String NAME_TEXT = "name_text";

	}

	/**
	 * Columns for <code>TydomPhoto</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Photo</code> for
	 * API URI construction.
	 */
	public static class TydomPhotoContract implements BaseColumns, TydomPhotoColumns {

		/**
		 * Photo suffix
		 */
		public static final String PHOTO = "photo";

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, PHOTO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_PHOTO_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_PHOTO, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, PHOTO);

		/**
		 * ("abc", 7) gives .../site/abc/photo?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(PHOTO);
			return builder.build();
		}

		/**
		 * ("abc", 2, 7) gives .../site/abc/photo/2?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long photoId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(photoId));
			return builder.build();
		}

		/**
		 * Segment 2 must be exactly 'photo', so URIs for photo_group, photo_endpoint or
		 * photo_scenario give -1 here.
		 */
		public static final long getPhotoUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/photo/*
			if (segments.size() >= 4 && segments.get(2).equals(PHOTO)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Photo number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns for <code>TydomAlarmZone</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom AlarmZone</code>
	 * for API URI construction.
	 */
	protected interface TydomAlarmZoneColumns {

		/**
		 * Alarm zone columns: owning site and name.
		 */
		String SITE_UID = "site_uid";
		String NAME = "name";

	}

	/**
	 * Per-site alarm_zone URIs and their id parser.
	 */
	public static class TydomAlarmZoneContract implements BaseColumns, TydomAlarmZoneColumns {

		/**
		 * Alarm Zone suffix
		 */
		public static final String ALARM_ZONE = "alarm_zone";

		public static final Uri URI_FOR_SITE_ADDR_FOR_ALARM_ZONE = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				ALARM_ZONE);

		public static final Uri URI_FOR_SITE_ADDR_FOR_ALARM_ZONE_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ALARM_ZONE, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ALARM_ZONE);

		/**
		 * ("abc", 7) gives .../site/abc/alarm_zone?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(ALARM_ZONE);
			return builder.build();
		}

		/**
		 * ("abc", 1, 7) gives .../site/abc/alarm_zone/1?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long alarmZoneId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(alarmZoneId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'alarm_zone'; getPathSegments has already dropped the
		 * user query, so it plays no part.
		 */
		public static final long getAlarmZoneId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/alarm_zone/*
			if (segments.size() >= 4 && segments.get(2).equals(ALARM_ZONE)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("alarmZone number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Config URIs live directly under the content root, not under a site, and carry their argument
	 * as a query parameter rather than a path segment.
	 */
	public static class TydomConfigContract {
		/**
		 * Segment names are private; outside code reaches them only through the URI constants and
		 * builders below.
		 */
		private static final String CONFIG = "config";
		private static final String ENDPOINTS = "endpoint";
		private static final String GROUPS = "group";
		private static final String SCENARIOS = "scenario";
		private static final String SITES = "site";

		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, CONFIG);
		public static final Uri URI_FOR_ENDPOINTS_CONFIG = Uri.withAppendedPath(URI, ENDPOINTS);
		public static final Uri URI_FOR_GROUPS_CONFIG = Uri.withAppendedPath(URI, GROUPS);
		public static final Uri URI_FOR_SCENARIOS_CONFIG = Uri.withAppendedPath(URI, SCENARIOS);
		public static final Uri URI_FOR_SITES_CONFIG = Uri.withAppendedPath(URI, SITES);

		/**
		 * Query keys; the endpoint key has no 'defaults_' prefix while the group, scenario and
		 * site keys do.
		 */
		public static final String DEFAULT_ENDPOINTS_PARAMS = "endpoints_params";
		public static final String DEFAULT_GROUPS_PARAMS = "defaults_groups_params";
		public static final String DEFAULT_SCENARIOS_PARAMS = "defaults_scenarios_params";
		public static final String DEFAULT_SITES_PARAMS = "defaults_sites_params";

		public static final Uri getUriEndpointConfig(int defaultEndpointsParams) {
			Uri.Builder builder = URI_FOR_ENDPOINTS_CONFIG.buildUpon();
			builder.appendQueryParameter(DEFAULT_ENDPOINTS_PARAMS, String.valueOf(defaultEndpointsParams));
			return builder.build();
		}

		public static final Uri getUriGroupConfig(int defaultGroupParams) {
			Uri.Builder builder = URI_FOR_GROUPS_CONFIG.buildUpon();
			builder.appendQueryParameter(DEFAULT_GROUPS_PARAMS, String.valueOf(defaultGroupParams));
			return builder.build();

		}

		public static final Uri getUriScenarioConfig(int defaultScenarioParams) {
			Uri.Builder builder = URI_FOR_SCENARIOS_CONFIG.buildUpon();
			builder.appendQueryParameter(DEFAULT_SCENARIOS_PARAMS, String.valueOf(defaultScenarioParams));
			return builder.build();

		}
	}

	/**
	 * Columns for <code>TydomMomentScenario</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Moment Scenario</code>
	 * for API URI construction.
	 */
	protected interface TydomMomentScenarioColumns {

		/**
		 * Columns of the moment_scenario link between a moment row and a scenario row.
		 */
		String MOMENT_UID = "moment_uid";
		String SCENARIO_UID = "scenario_uid";

	}

	/**
	 * Per-site moment_scenario URIs; unlike most contracts here it has builders but no id parser.
	 */
	public static class TydomMomentScenarioContract implements BaseColumns, TydomMomentScenarioColumns {

		/**
		 * MomentScenario suffix
		 */
		public static final String MOMENT_SCENARIO = "moment_scenario";

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_SCENARIO = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				MOMENT_SCENARIO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_SCENARIO_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_MOMENT_SCENARIO, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, MOMENT_SCENARIO);

		/**
		 * ("abc", 7) gives .../site/abc/moment_scenario?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(MOMENT_SCENARIO);
			return builder.build();
		}

		/**
		 * ("abc", 4, 7) gives .../site/abc/moment_scenario/4?user=7.
		 */
		public static final Uri getUriWithMomentScenarioUid(String siteAddress, long momentScenarioId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(momentScenarioId));
			return builder.build();
		}

	}

	/**
	 * Columns for <code>MomentActionGroup</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom moment action group</code>
	 * for API URI construction.
	 */
	protected interface TydomMomentActionGroupColumns {

		/**
		 * Columns of the moment_action_group link: moment, group and action ids.
		 */
		String MOMENT_UID = "moment_uid";
		String GROUP_UID = "group_uid";
		String ACTION_UID = "action_uid";

	}

	/**
	 * Per-site moment_action_group URIs, builders only.
	 */
	public static class TydomMomentActionGroupContract implements BaseColumns, TydomMomentActionGroupColumns {

		/**
		 * MomentActionGroup suffix
		 */
		public static final String MOMENT_ACTION_GROUP = "moment_action_group";

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_GROUP = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				MOMENT_ACTION_GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_GROUP_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_GROUP, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, MOMENT_ACTION_GROUP);

		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(MOMENT_ACTION_GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 4, 7) gives .../site/abc/moment_action_group/4?user=7.
		 */
		public static final Uri getUriWithMomentActionGroupUid(String siteAddress, long momentActionGroupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(momentActionGroupId));
			return builder.build();
		}

	}

	/**
	 * Columns for <code>MomentActionEndpoint</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom moment action endpoint</code>
	 * for API URI construction.
	 */
	protected interface TydomMomentActionEndpointColumns {

		/**
		 * Columns of the moment_action_endpoint link: moment, endpoint and action ids.
		 */
		String MOMENT_UID = "moment_uid";
		String ENDPOINT_UID = "endpoint_uid";
		String ACTION_UID = "action_uid";

	}

	/**
	 * Per-site moment_action_endpoint URIs, builders only.
	 */
	public static class TydomMomentActionEndpointContract implements BaseColumns, TydomMomentActionEndpointColumns {

		/**
		 * MomentActionEndpoint suffix
		 */
		public static final String MOMENT_ACTION_ENDPOINT = "moment_action_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_ENDPOINT = Uri.withAppendedPath(
				TydomSiteContract.URI_FOR_SITE_ADDR, MOMENT_ACTION_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_MOMENT_ACTION_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, MOMENT_ACTION_ENDPOINT);

		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(MOMENT_ACTION_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 4, 7) gives .../site/abc/moment_action_endpoint/4?user=7.
		 */
		public static final Uri getUriWithMomentActionEndpointUid(String siteAddress, long momentActionEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(momentActionEndpointId));
			return builder.build();
		}

	}

	/**
	 * Columns for <code>Day</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom day</code> for
	 * API URI construction.
	 */
	protected interface TydomDayColumns {

		/**
		 * Day columns: owning moment and day number.
		 */
		String MOMENT_UID = "moment_uid";
		String DAY_NUM = "day_num";

	}

	/**
	 * Per-site day URIs, a day/moment sub-path, and two parsers reading different URI shapes.
	 */
	public static class TydomDayContract implements BaseColumns, TydomDayColumns {

		/**
		 * Day suffix
		 */
		public static final String DAY = "day";
		public static final String MOMENT = "moment";

		public static final Uri URI_FOR_SITE_ADDR_FOR_DAY = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, DAY);

		public static final Uri URI_FOR_SITE_ADDR_FOR_DAY_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_DAY, "*");

		public static final Uri URI_FOR_SITE_ADDR_FOR_DAY_FOR_MOMENT = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_DAY, MOMENT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_DAY_FOR_MOMENT_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_DAY_FOR_MOMENT,
				"*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, DAY);

		/**
		 * ("abc", 7) gives .../site/abc/day?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(DAY);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/day/3?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long dayId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(dayId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'day'; for .../site/abc/day/3 the result is 3.
		 */
		public static final long getDayId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/day/*
			if (segments.size() >= 4 && segments.get(2).equals(DAY)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("day number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		public static final long getMomentUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// moment_uid/*
			if (segments.size() >= 2 && segments.get(0).equals(MOMENT_UID)) {
				try {
					return Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					log.error("MOMENT_UID number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns for <code>Action</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom action</code>
	 * for API URI construction.
	 */
	protected interface TydomActionColumns {

		/**
		 * Action columns: name and value.
		 */
		String NAME = "name";
		String VALUE = "value";

	}

	/**
	 * Action URIs hang directly off the content root with no site and no user query; the segment
	 * is 'action_', with a trailing underscore.
	 */
	public static class TydomActionContract implements BaseColumns, TydomActionColumns {

		/**
		 * ACTION suffix
		 */
		public static final String ACTION = "action_";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ACTION);

		public static final Uri URI_FOR_ACTION_ID = Uri.withAppendedPath(URI, "*");

		/**
		 * Returns the shared constant itself; getUriWithId copies it through buildUpon before
		 * appending.
		 */
		public static final Uri getUri() {
			return URI;
		}

		public static final Uri getUriWithId(long actionId) {
			Uri.Builder builder = getUri().buildUpon();
			builder.appendPath(String.valueOf(actionId));
			return builder.build();
		}

		/**
		 * Reads segment 1 when segment 0 is 'action_'; a per-site URI has 'site' at index 0 and
		 * gives -1.
		 */
		public static final long getActionId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// action_/*
			if (segments.size() >= 2 && segments.get(0).equals(ACTION)) {
				try {
					return Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					log.error("action number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns for <code>ScenarioActionGroup</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom scenario action group</code>
	 * for API URI construction.
	 */
	protected interface TydomScenarioActionGroupColumns {

		/**
		 * Columns of the scenario_action_group link: scenario, group and action ids.
		 */
		String SCENARIO_UID = "scenario_uid";
		String GROUP_UID = "group_uid";
		String ACTION_UID = "action_uid";

	}

	/**
	 * Per-site scenario_action_group URIs and their parser.
	 */
	public static class TydomScenarioActionGroupContract implements BaseColumns, TydomScenarioActionGroupColumns {

		/**
		 * ScenarioActionGroup suffix
		 */
		public static final String SCENARIO_ACTION_GROUP = "scenario_action_group";

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_GROUP = Uri.withAppendedPath(
				TydomSiteContract.URI_FOR_SITE_ADDR, SCENARIO_ACTION_GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_GROUP_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_GROUP, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, SCENARIO_ACTION_GROUP);

		/**
		 * ("abc", 7) gives .../site/abc/scenario_action_group?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(SCENARIO_ACTION_GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 2, 7) gives .../site/abc/scenario_action_group/2?user=7.
		 */
		public static final Uri getUriWithScenarioActionGroupUid(String siteAddress, long scenarioActionGroupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(scenarioActionGroupId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'scenario_action_group'; the scenario_action_endpoint
		 * shape gives -1.
		 */
		public static final long getScenarioActionGroupId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/scenario_action_group/*
			if (segments.size() >= 4 && segments.get(2).equals(SCENARIO_ACTION_GROUP)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("ScenarioActionGroup number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns for <code>ScenarioActionEndpoint</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom scenario action endpoint</code>
	 * for API URI construction.
	 */
	protected interface TydomScenarioActionEndpointColumns {

		/**
		 * Columns of the scenario_action_endpoint link: scenario, endpoint and action ids.
		 */
		String SCENARIO_UID = "scenario_uid";
		String ENDPOINT_UID = "endpoint_uid";
		String ACTION_UID = "action_uid";

	}

	/**
	 * Per-site scenario_action_endpoint URIs and their parser.
	 */
	public static class TydomScenarioActionEndpointContract implements BaseColumns, TydomScenarioActionEndpointColumns {

		/**
		 * ScenarioActionEndpoint suffix
		 */
		public static final String SCENARIO_ACTION_ENDPOINT = "scenario_action_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_ENDPOINT = Uri.withAppendedPath(
				TydomSiteContract.URI_FOR_SITE_ADDR, SCENARIO_ACTION_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_SCENARIO_ACTION_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, SCENARIO_ACTION_ENDPOINT);

		/**
		 * ("abc", 7) gives .../site/abc/scenario_action_endpoint?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(SCENARIO_ACTION_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 6, 7) gives .../site/abc/scenario_action_endpoint/6?user=7.
		 */
		public static final Uri getUriWithScenarioActionEndpointUid(String siteAddress, long scenarioActionEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(scenarioActionEndpointId));
			return builder.build();
		}

		/**
		 * For .../site/abc/scenario_action_endpoint/6 the result is 6; a null URI or a shorter
		 * path gives -1.
		 */
		public static final long getScenarioActionEndpointId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/scenario_action_endpoint/*
			if (segments.size() >= 4 && segments.get(2).equals(SCENARIO_ACTION_ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("ScenarioActionEndpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns of the group_endpoint link between a group row and an endpoint row.
	 */
	protected interface TydomGroupEndpointColumns {

		String GROUP_UID = "group_uid";
		String ENDPOINT_UID = "endpoint_uid";

	}

	/**
	 * Per-site group_endpoint URIs. TydomGroupContract declares a GROUP_ENDPOINT constant with the
	 * same text, so both must stay equal for the two to name one table.
	 */
	public static class TydomGroupEndpointContract implements BaseColumns, TydomGroupEndpointColumns {

		/**
		 * Group endpoint suffix
		 */
		public static final String GROUP_ENDPOINT = "group_endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP_ENDPOINT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				GROUP_ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_GROUP_ENDPOINT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, GROUP_ENDPOINT);

		/**
		 * ("abc", 7) gives .../site/abc/group_endpoint?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(GROUP_ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 11, 7) gives .../site/abc/group_endpoint/11?user=7.
		 */
		public static final Uri getUriWithGroupEndpointUid(String siteAddress, long groupEndpointId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(groupEndpointId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'group_endpoint'; the '*' of the _ID pattern is logged
		 * and gives -1.
		 */
		public static final long getGroupEndpointId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/group_endpoint/*
			if (segments.size() >= 4 && segments.get(2).equals(GROUP_ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("GroupEndpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns for <code>TydomMoment</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Moment</code>
	 * for API URI construction.
	 */
	protected interface TydomMomentColumns {

		/**
		 * Moment columns; MOMENT_UID, GROUP_UID and ACTION_UID share their text with the moment
		 * link tables and are not part of the MOMENT_WITHALL_OBJECT array below.
		 */
		String SITE_UID = "site_uid";
		String NAME = "name";
		String COLOR = "color";
		String HOUR = "hour";
		String MINUTE = "minute";
		String SUNRISE = "sunrise";
		String SHIFT = "shift";
		String LIMITE_HOUR = "limite_hour";
		String LIMITE_MINUTE = "limite_minute";
		String ACTIVE = "active";
		String MOMENT_UID = "moment_uid";
		String GROUP_UID = "group_uid";
		String ACTION_UID = "action_uid";

	}

	/**
	 * Per-site moment URIs and their parser; the moment_user segment is declared but no URI here
	 * is built from it.
	 */
	public static class TydomMomentContract implements BaseColumns, TydomMomentColumns {

		/**
		 * Moment suffix
		 */
		public static final String MOMENT = "moment";
		/**
		 * MomentUser suffix
		 */
		public static final String MOMENT_USER = "moment_user";

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, MOMENT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_MOMENT_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_MOMENT, "*");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, MOMENT);

		/**
		 * ("abc", 7) gives .../site/abc/moment?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(MOMENT);
			return builder.build();
		}

		/**
		 * ("abc", 8, 7) gives .../site/abc/moment/8?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long momentId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(momentId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'moment'; it is separate from
		 * TydomDayContract.getMomentUid, which reads a root-level moment_uid/<n> shape.
		 */
		public static final long getMomentUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/moment/*
			if (segments.size() >= 4 && segments.get(2).equals(MOMENT)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Moment number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Columns for <code>TydomGroup</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Group</code> for
	 * API URI construction.
	 */
	protected interface TydomGroupColumns {

		/**
		 * Group columns; ENDPOINTS_UID is not part of the GROUP_ONLY or GROUP_WITHALL_OBJECT
		 * arrays below.
		 */
		String SITE_UID = "site_uid";
		String NAME = "name";
		String PICTO = "picto";
		String ENDPOINTS_UID = "endpoints_uid";
		String GROUP_ALL = "group_all";
		String USAGE = "usage";
		String TYPE = "type";
		String WIDGET_BEHAVIOR = "widget_behavior";
	}

	/**
	 * Columns for <code>TydomGroupUser</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Group User</code> for
	 * API URI construction.
	 */
	protected interface TydomGroupUserColumns {

		/**
		 * Per-user group columns; GROUP_UID appears only here, so TydomGroupContract inherits it
		 * without ambiguity.
		 */
		String GROUP_UID = "group_uid";
		String FAVORITE = "favorite";
		String POSITION = "position";
	}

	/**
	 * Per-site group and group_user URIs. The group segment is 'group_', with a trailing
	 * underscore, so getGroupUid compares segment 2 with 'group_' and a path built with plain
	 * 'group' does not match.
	 */
	public static class TydomGroupContract implements BaseColumns, TydomGroupColumns, TydomGroupUserColumns {

		/**
		 * Group suffix
		 */
		public static final String GROUP = "group_";

		/**
		 * GroupEndpoint suffix
		 */
		public static final String GROUP_ENDPOINT = "group_endpoint";

		/**
		 * Segment for per-user group rows, a sibling of group_ under the site.
		 */
		public static final String GROUP_USER = "group_user";

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_GROUP, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, GROUP);

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP_USER = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				GROUP_USER);

		public static final Uri URI_FOR_SITE_ADDR_FOR_GROUP_USER_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_GROUP_USER, "*");

		/**
		 * ("abc", 7) gives .../site/abc/group_?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(GROUP);
			return builder.build();
		}

		/**
		 * ("abc", 7) gives .../site/abc/group_user?user=7; the user id stays in the query.
		 */
		public static final Uri getUriWithUser(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomGroupContract.GROUP_USER);
			return builder.build();
		}

		/**
		 * ("abc", 5, 7) gives .../site/abc/group_/5?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long groupId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(groupId));
			return builder.build();
		}

		/**
		 * For [site, abc, group_, 5] the result is 5; a group_user URI of the same shape gives -1
		 * here.
		 */
		public static final long getGroupUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/group_/*
			if (segments.size() >= 4 && segments.get(2).equals(GROUP)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Group number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Reads segment 3 when segment 2 is 'group_user'; ("abc", 3, 7) from getUriWithGroupUserId
		 * reads back as 3.
		 */
		public static final long getGroupUserId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/group_user/*
			if (segments.size() >= 4 && segments.get(2).equals(GROUP_USER)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Group number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Builds on getUriWithUser, so the id follows 'group_user': ("abc", 3, 7) gives
		 * .../site/abc/group_user/3?user=7.
		 */
		public static final Uri getUriWithGroupUserId(String siteAddress, long groupUserId, long userId) {
			Uri.Builder builder = TydomGroupContract.getUriWithUser(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(groupUserId));
			return builder.build();
		}

	}

	/**
	 * Columns for <code>TydomScenario</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Scenario</code>
	 * for API URI construction.
	 */
	protected interface TydomScenarioColumns {

		/**
		 * UID is table-qualified as 'scenario._ID'; the arrays at the end build the same kind of
		 * qualified names from SCENARIO and BaseColumns._ID.
		 */
		public static final String UID = "scenario._ID";
		public static final String SITE_UID = "site_uid";
		public static final String NAME = "name";
		public static final String PICTO = "picto";

	}

	/**
	 * Per-user scenario columns; no name is shared with TydomScenarioColumns, so the contract can
	 * implement both.
	 */
	protected interface TydomScenarioUserColumns {

		public static final String SCENARIO_UID = "scenario_uid";
		public static final String POSITION = "position";

	}

	/**
	 * Contract for <code>TydomScenario</code>.
	 * <p>
	 * Here we describe API URI construction for <code>Tydom Scenario</code>.
	 */
	public static class TydomScenarioContract implements BaseColumns, TydomScenarioColumns, TydomScenarioUserColumns {

		/**
		 * Scenario suffix
		 */
		public static final String SCENARIO = "scenario";
		/**
		 * Segment for per-user scenario rows, a sibling of 'scenario' under the site.
		 */
		public static final String SCENARIO_USER = "scenario_user";

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				SCENARIO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_SCENARIO, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, SCENARIO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_USER = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR,
				SCENARIO_USER);

		public static final Uri URI_FOR_SITE_ADDR_FOR_SCENARIO_USER_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_SCENARIO_USER,
				"*");

		/**
		 * ("abc", 7) gives .../site/abc/scenario?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(SCENARIO);
			return builder.build();
		}

		/**
		 * ("abc", 7) gives .../site/abc/scenario_user?user=7; the user id goes into the query, the
		 * path only gains 'scenario_user'.
		 */
		public static final Uri getUriWithUser(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(TydomScenarioContract.SCENARIO_USER);
			return builder.build();
		}

		/**
		 * ("abc", 10, 7) gives .../site/abc/scenario/10?user=7.
		 */
		public static final Uri getUriWithId(String siteAddress, long scenarioId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(scenarioId));
			return builder.build();
		}

		/**
		 * Reads segment 3 when segment 2 is 'scenario'; the scenario_user, scenario_action_group
		 * and scenario_action_endpoint shapes all give -1.
		 */
		public static final long getScenarioUid(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/scenario/*
			if (segments.size() >= 4 && segments.get(2).equals(SCENARIO)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Scenario number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Reads segment 3 when segment 2 is 'scenario_user'; a URI from getUriWithId gives -1.
		 */
		public static final long getScenarioUserId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/scenario_user/*
			if (segments.size() >= 4 && segments.get(2).equals(SCENARIO_USER)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Scenario number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Builds on getUriWithUser: ("abc", 2, 7) gives .../site/abc/scenario_user/2?user=7, read
		 * back as 2 by getScenarioUserId.
		 */
		public static final Uri getUriWithScenarioUserId(String siteAddress, long scenarioUserId, long userId) {
			Uri.Builder builder = TydomScenarioContract.getUriWithUser(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(scenarioUserId));
			return builder.build();
		}

	}

	/**
	 * Columns for <code>TydomDevices</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Device</code>
	 * for API URI construction.
	 */
	protected interface TydomDeviceUserColumns {
		/**
		 * Per-user device columns, used unqualified in DEVICE_WITHUSER_OBJECT below.
		 */
		public static final String DEVICE_UID = "device_uid";
		public static final String POSITION = "position";

	}

	/**
	 * Device columns; DEVICE_ID is a separate column from BaseColumns._ID, and both appear in
	 * DEVICE_WITHUSER_OBJECT.
	 */
	protected interface TydomDeviceColumns {
		public static final String SITE_UID = "site_uid";
		public static final String DEVICE_ID = "device_id";
		public static final String NAME = "name";
		public static final String PICTO = "picto";
	}

	/**
	 * Columns for <code>TydomDevices</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Device</code>
	 * for API URI construction.
	 */
	public static class TydomDeviceContract implements BaseColumns, TydomDeviceColumns, TydomDeviceUserColumns {

		/**
		 * Device suffix
		 */
		public static final String DEVICE = "device";

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, DEVICE);

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE_ID = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_DEVICE, "*");
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, DEVICE);

		/**
		 * ("abc", 7) gives .../site/abc/device?user=7.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(DEVICE);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/device/3?user=7; TydomEndpointContract appends endpoint
		 * segments to this result.
		 */
		public static final Uri getUriWithId(String siteAddress, long deviceId, long userId) {
			Uri.Builder builder = getUri(siteAddress, userId).buildUpon();
			builder.appendPath(String.valueOf(deviceId));
			return builder.build();
		}

		/**
		 * Segments past index 3 are ignored, so an endpoint URI such as
		 * .../site/abc/device/3/endpoint/9 still gives device id 3.
		 */
		public static final long getDeviceId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/device/*
			if (segments.size() >= 4 && segments.get(2).equals(DEVICE)) {
				try {
					return Long.valueOf(segments.get(3));
				} catch (NumberFormatException e) {
					log.error("Device number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

	}

	/**
	 * Columns for <code>Endpoint</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Endpoint</code>
	 * for API URI construction.
	 */
	protected interface TydomEndpointUserColumns {

		/**
		 * Per-user endpoint columns: endpoint id, favorite flag and position.
		 */
		public static final String ENDPOINT_UID = "endpoint_uid";
		public static final String FAVORITE = "favorite";
		public static final String POSITION = "position";

	}

	/**
	 * Endpoint columns; NAME and PICTO are qualified with 'endpoint.' in ENDPOINT_WITHUSER_OBJECT
	 * because device rows also carry columns of those names.
	 */
	protected interface TydomEndpointColumns {

		public static final String DEVICE_UID = "device_uid";
		public static final String ENDPOINT_ID = "endpoint_id";
		public static final String CDATA = "cdata";
		public static final String METADATA = "metadata";
		public static final String CMETADATA = "cmetadata";
		public static final String DATA = "data";
		public static final String ERROR = "error";
		public static final String NAME = "name";
		public static final String PICTO = "picto";
		public static final String HIDE = "hide";
		public static final String ISNEW = "isnew";
		public static final String WIDGET_BEHAVIOR = "widget_behavior";
		public static final String FIRST_USAGE = "first_usage";
		public static final String LAST_USAGE = "last_usage";
		public static final String POSSIBLE_USAGE = "possible_usage";

	}

	public static class TydomEndpointContract implements BaseColumns, TydomEndpointColumns, TydomEndpointUserColumns {

		/**
		 * Key names unrelated to the column constants, mixing upper case and camel case.
		 */
		public static final String PROFILE = "PROFILE";
		public static final String TYPE = "TYPE";
		public static final String MAX_QUANTITY = "maxQuantity";
		public static final String PROTOCOL = "PROTOCOL";
		public static final String NET = "NET";
		public static final String MAX_QUANTITIES = "maxQuantities";
		public static final String NEW = "new";
		/**
		 * Re-declares NAME with the same value 'name', hiding the inherited
		 * TydomEndpointColumns.NAME inside this class; both give 'name'.
		 */
		public static final String NAME = "name";

		/**
		 * Endpoint suffix
		 */
		public static final String ENDPOINT = "endpoint";

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT = Uri.withAppendedPath(
				TydomDeviceContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID, ENDPOINT);

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT, "*");

		/**
		 * Endpoint user suffix
		 */
		public static final String ENDPOINT_USER = "endpoint_user";

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_USER = Uri.withAppendedPath(
				TydomDeviceContract.URI_FOR_SITE_ADDR_FOR_DEVICE_ID, ENDPOINT_USER);

		public static final Uri URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_USER_ID = Uri.withAppendedPath(
				URI_FOR_SITE_ADDR_FOR_DEVICE_ID_FOR_ENDPOINT_USER, "*");

		public static final Uri URI_FOR_SITE_ADDR_FOR_ENDPOINT = Uri.withAppendedPath(TydomSiteContract.URI_FOR_SITE_ADDR, ENDPOINT);

		/**
		 * Literal 'new' child of the flat endpoint pattern, the same text as the NEW constant
		 * above.
		 */
		public static final Uri URI_FOR_SITE_ADDR_FOR_ENDPOINT_NEW = Uri.withAppendedPath(URI_FOR_SITE_ADDR_FOR_ENDPOINT, "new");

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, ENDPOINT);

		/**
		 * ("abc", 7) gives .../site/abc/endpoint?user=7, with no device in the path, so
		 * getEndpointId gives -1 for it and for ids appended to it.
		 */
		public static final Uri getUri(String siteAddress, long userId) {
			Uri.Builder builder = TydomSiteContract.getUriWithAddress(siteAddress, userId).buildUpon();
			builder.appendPath(ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/device/3/endpoint?user=7 by extending
		 * TydomDeviceContract.getUriWithId.
		 */
		public static final Uri getUriWithEndpoint(String siteAddress, long deviceId, long userId) {
			Uri.Builder builder = TydomDeviceContract.getUriWithId(siteAddress, deviceId, userId).buildUpon();
			builder.appendPath(ENDPOINT);
			return builder.build();
		}

		/**
		 * ("abc", 3, 7) gives .../site/abc/device/3/endpoint_user?user=7.
		 */
		public static final Uri getUriWithEndpointUser(String siteAddress, long deviceId, long userId) {
			Uri.Builder builder = TydomDeviceContract.getUriWithId(siteAddress, deviceId, userId).buildUpon();
			builder.appendPath(ENDPOINT_USER);
			return builder.build();
		}

		/**
		 * ("abc", 3, 9, 7) gives .../site/abc/device/3/endpoint/9?user=7.
		 */
		public static final Uri getUriWithEndpointId(String siteAddress, long deviceId, long endpointId, long userId) {
			Uri.Builder builder = getUriWithEndpoint(siteAddress, deviceId, userId).buildUpon();
			builder.appendPath(String.valueOf(endpointId));
			return builder.build();
		}

		/**
		 * ("abc", 3, 4, 7) gives .../site/abc/device/3/endpoint_user/4?user=7, read back as 4 by
		 * getEndpointUserId.
		 */
		public static final Uri getUriWithEndpointUserId(String siteAddress, long deviceId, long endpointUserId, long userId) {
			Uri.Builder builder = getUriWithEndpointUser(siteAddress, deviceId, userId).buildUpon();
			builder.appendPath(String.valueOf(endpointUserId));
			return builder.build();
		}

		/**
		 * Needs six segments with 'endpoint' at index 4: [site, abc, device, 3, endpoint, 9] gives
		 * 9. The device id at index 3 is not checked, so '*' there is accepted as long as index 5
		 * parses.
		 */
		public static final long getEndpointId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/device/*/endpoint/*
			if (segments.size() >= 6 && segments.get(4).equals(ENDPOINT)) {
				try {
					return Long.valueOf(segments.get(5));
				} catch (NumberFormatException e) {
					log.error("Endpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Same shape as getEndpointId with 'endpoint_user' at index 4; a URI with 'endpoint' there
		 * gives -1.
		 */
		public static final long getEndpointUserId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// site/*/device/*/endpoint_user/*
			if (segments.size() >= 6 && segments.get(4).equals(ENDPOINT_USER)) {
				try {
					return Long.valueOf(segments.get(5));
				} catch (NumberFormatException e) {
					log.error("Endpoint number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * Connection states and types plus column names, interpreted by stateToString and typeToString
	 * in TydomConnectionContract.
	 */
	protected interface TydomConnectionColumns {
		// state modes
		int STATE_NEW = 5;
		/**
		 * States run 0 to 4; STATE_NEW sits apart at 5, so ordering checks on these numbers do not
		 * follow lifecycle order for it.
		 */
		int STATE_CONNECTING = 0;
		int STATE_RECONNECTING = 1;
		int STATE_CONNECTED = 2;
		int STATE_DISCONNECTING = 3;
		int STATE_DISCONNECTED = 4;

		// Connection Type
		int CONNECTION_UNDEFINED = -1;
		/**
		 * Connection types; CONNECTION_UNDEFINED is -1, below the three defined types 0 to 2.
		 */
		int CONNECTION_LOCAL_JMDNS = 0;
		int CONNECTION_LOCAL_NETBIOS = 1;
		int CONNECTION_REMOTE = 2;

		/**
		 * Column names; TYPE holds one of the CONNECTION_ codes and STATE one of the STATE_ codes
		 * above.
		 */
		String STATE = "state";
		String RECONNECTION_ATTEMPT = "reconnection_attempt";
		String TYPE = "type";
		String ERROR = "error";
		String SITE_UID = "site_uid";

	}

	/**
	 * Columns for <code>TydomConnection</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Connection</code>
	 * for API URI construction.
	 */
	public static class TydomConnectionContract implements BaseColumns, TydomConnectionColumns {

		/**
		 * Connection suffix
		 */
		public static final String CONNECTION = "connection";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, CONNECTION);

		public static final Uri URI_FOR_CONNEXION_ID = Uri.withAppendedPath(URI, "*");

		public static final Uri getUriWithId(long connectionId) {
			Uri.Builder builder = URI.buildUpon();
			builder.appendPath(String.valueOf(connectionId));
			return builder.build();
		}

		public static final long getConnectionId(Uri uri) {
			if (uri == null) {
				return -1;
			}
			List<String> segments = uri.getPathSegments();
			// connection/*
			if (segments.size() >= 2 && segments.get(0).equals(CONNECTION)) {
				try {
					return Long.valueOf(segments.get(1));
				} catch (NumberFormatException e) {
					log.error("Connection number format exception for uri {}", uri);
					return -1;
				}
			}
			return -1;
		}

		/**
		 * Maps 0 to 5 back to names; any other value, e.g. 6, gives "STATE_UNKNOWN: 6".
		 */
		public static String stateToString(int state) {
			if (state == STATE_NEW) {
				return "STATE_NEW";
			}
			if (state == STATE_CONNECTING) {
				return "STATE_CONNECTING";
			}
			if (state == STATE_RECONNECTING) {
				return "STATE_RECONNECTING";
			}
			if (state == STATE_CONNECTED) {
				return "STATE_CONNECTED";
			}
			if (state == STATE_DISCONNECTING) {
				return "STATE_DISCONNECTING";
			}
			if (state == STATE_DISCONNECTED) {
				return "STATE_DISCONNECTED";
			}
			return "STATE_UNKNOWN: " + state;
		}

		/**
		 * Returns the label text written below for -1 to 2; other values, e.g. 7, give
		 * "TYPE_UNKNOWN: 7".
		 */
		public static String typeToString(int type) {
			if (type == CONNECTION_LOCAL_JMDNS) {
				return "LOCALE JMDNS";
			}
			if (type == CONNECTION_LOCAL_NETBIOS) {
				return "LOCALE NETBIOS";
			}
			if (type == CONNECTION_REMOTE) {
				return "REMOTE";
			}
			if (type == CONNECTION_UNDEFINED) {
				return "UNDEFINED";
			}
			return "TYPE_UNKNOWN: " + type;
		}
	}

	/**
	 * Site columns; USER's text 'user' is also the query key that the site URI builders append and
	 * getUserParameterFromUri reads.
	 */
	protected interface TydomSiteColumns {
		public static final String NAME = "name";
		public static final String ADDRESS = "address";
		public static final String LONGITUDE = "longitude";
		public static final String LATITUDE = "latitude";
		public static final String TIMEZONE = "timezone";
		public static final String SUMMER_OFFSET = "summerOffset";
		public static final String PREFERENCE_MIGRATION = "preference_migration";
		public static final String GENERAL_THERMIC = "general_thermic";
		public static final String USER = "user";
		public static final String PASSWORD = "password";
		public static final String TYCAM_MAIL = "tycam_mail";
		public static final String HOME_REFRESH = "home_refresh";
		public static final String SELECTED = "selected";
		public static final String TYDOM_MIGRATION = "tydom_migration";

	}

	/**
	 * Per-user site columns; SITE_UID_USER, SITE_UID_INFO and SITEFILESVERSION_UID all hold
	 * 'site_uid' under different names so TydomSiteContract can implement all four interfaces
	 * without an ambiguous field.
	 */
	protected interface TydomSiteUserColumns {
		public static final String EXPERT = "expert";
		public static final String SITE_UID_USER = "site_uid";
	}

	/**
	 * Files-version columns; the SITEFILESVERSION_ prefix keeps NAME from clashing with
	 * TydomSiteColumns.NAME in the implementing class.
	 */
	protected interface TydomSiteFilesVersionColumns {
		public static final String SITEFILESVERSION_NAME = "name";
		public static final String SITEFILESVERSION_VERSION = "version";
		public static final String SITEFILESVERSION_UID = "site_uid";
		public static final String SITEFILESVERSION_ISMODIFIED = "ismodified";
	}

	/**
	 * Site info columns, mostly file versions and hardware or software identifiers reported for a
	 * site.
	 */
	protected interface TydomSiteInfoColumns {
		public static final String SITE_UID_INFO = "site_uid";
		public static final String BDD_FILE_VERSION = "bdd_file_version";
		public static final String BDD_MIG_FILE_VERSION = "bdd_mig_file_version";
		public static final String INFO_MIG_FILE_VERSION = "info_mig_file_version";
		public static final String CONFIG_FILE_VERSION = "config_file_version";
		public static final String SITE_FILE_VERSION = "site_file_version";
		public static final String GATEWAY_FILE_VERSION = "gateway_file_version";
		public static final String TYDOM_FILE_VERSION = "tydom_file_version";
		public static final String COLLECT_FILE_VERSION = "collect_file_version";
		public static final String SCENARIO_FILE_VERSION = "scenario_file_version";
		public static final String MOMENT_FILE_VERSION = "mom_file_version";
		public static final String MOMENT_API_FILE_VERSION = "mom_api_file_version";
		public static final String GROUPS_FILE_VERSION = "groups_file_version";
		public static final String CONFIG = "config";
		public static final String PRODUCT_NAME = "product_name";
		public static final String API_MODE = "api_mode";
		public static final String URL_MEDIATION = "url_mediation";
		public static final String UPDATE_AVAILABLE = "update_available";
		public static final String X3D_EMPTY = "x3d_empty";
		public static final String BDD_EMPTY = "bdd_empty";
		public static final String PASSWORD_EMPTY = "password_empty";
		public static final String MAC = "mac";

		public static final String MAIN_ID = "main_id";
		public static final String MAIN_VERSION_SW = "main_version_sw";
		public static final String MAIN_VERSION_HW = "main_version_hw";
		public static final String MAIN_REFERENCE = "main_reference";

		public static final String BOOT_VERSION = "boot_version";
		public static final String BOOT_REFERENCE = "boot_reference";

		public static final String KEY_VERSION_SW = "key_version_sw";
		public static final String KEY_VERSION_HW = "key_version_hw";
		public static final String KEY_VERSION_STACK = "key_version_stack";
		public static final String KEY_REFERENCE = "key_reference";

	}

	/**
	 * Columns for <code>TydomSite</code>.
	 * <p>
	 * Here we describe various useful columns like <code>Tydom Site</code> for
	 * API URI construction.
	 */
	public static class TydomSiteContract
			implements BaseColumns, TydomSiteColumns, TydomSiteUserColumns, TydomSiteInfoColumns, TydomSiteFilesVersionColumns {
		/**
		 * Site suffix
		 */
		public static final String SITE = "site";

		/**
		 * Info suffix
		 */
		public static final String INFO = "info";

		/**
		 * FilesVersion suffix
		 */
		public static final String FILES_VERSION = "files_version";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri.withAppendedPath(CONTENT_URI, SITE);

		public static final Uri URI_FOR_SITE_ADDR = Uri.withAppendedPath(URI, "*");

		public static final Uri URI_FOR_SITE_ADDR_FOR_INFO = Uri.withAppendedPath(URI_FOR_SITE_ADDR, INFO);

		public static final Uri URI_FOR_SITE_ADDR_FOR_FILES_VERSION = Uri.withAppendedPath(URI_FOR_SITE_ADDR, FILES_VERSION);

		public static final Uri getUri(long userId) {
			Uri.Builder builder = URI.buildUpon();
			builder.appendQueryParameter(TydomSiteColumns.USER, String.valueOf(userId));
			return builder.build();
		}

		public static final Uri getUriWithAddress(String siteAddr, long userId) {
			if (siteAddr != null && !"".equals(siteAddr)) {
				Uri.Builder builder = URI.buildUpon();
				builder.appendPath(siteAddr);
				builder.appendQueryParameter(TydomSiteColumns.USER, String.valueOf(userId));
				return builder.build();
			}
			// BAD_URI is read here, so init must have set it; callers append their own segments to
			// the copy.
			return BAD_URI.buildUpon().build();
		}

		/**
		 * ("abc", 7) gives .../site/abc/info?user=7; a null or empty address gives BAD_URI.
		 */
		public static final Uri getUriWithAddressAndInfo(String siteAddr, long userId) {
			if (siteAddr != null && !"".equals(siteAddr)) {
				Uri.Builder builder = URI.buildUpon();
				builder.appendPath(siteAddr);
				builder.appendPath(INFO);
				builder.appendQueryParameter(TydomSiteColumns.USER, String.valueOf(userId));
				return builder.build();
			}
			return BAD_URI.buildUpon().build();
		}

		/**
		 * ("abc", 7) gives .../site/abc/files_version?user=7; a null or empty address gives
		 * BAD_URI.
		 */
		public static final Uri getUriWithAddressAndFilesVersion(String siteAddr, long userId) {
			if (siteAddr != null && !"".equals(siteAddr)) {
				Uri.Builder builder = URI.buildUpon();
				builder.appendPath(siteAddr);
				builder.appendPath(FILES_VERSION);
				builder.appendQueryParameter(TydomSiteColumns.USER, String.valueOf(userId));
				return builder.build();
			}
			return BAD_URI.buildUpon().build();
		}

		/**
		 * Returns the decoded segment 1 when segment 0 is 'site': .../site/abc/room/12?user=7
		 * gives "abc", a pattern URI gives "*", and a bad_uri URI gives null.
		 */
		public static final String getSiteAddress(Uri uri) {
			if (uri == null) {
				return null;
			}
			List<String> segments = uri.getPathSegments();
			// site/*
			if (segments.size() >= 2 && segments.get(0).equals(SITE)) {
				return segments.get(1);
			}
			return null;
		}
	}

	/**
	 * Bad URI.
	 * <p>
	 * Here we describe bad URI.
	 */
	public static Uri BAD_URI;
	/**
	 * Assigned while TydomContract itself initializes, so it is set before any call to init.
	 */
	private static String DEFAULT_AUTHORITY = "com.telletor.tydom.app";
	
	/**
	 * Content Provider
	 * <p>
	 * Here we describe content provider.
	 */
	public static Uri CONTENT_URI;

	/**
	 * Same text as TydomSiteColumns.USER, the key the builders append; the two must stay equal or
	 * every lookup returns -1.
	 */
	private static final String USER = "user";

	/**
	 * The URI must not be null, since it is used before any check. A missing 'user' parameter
	 * gives -1; ...?user=7 gives 7.
	 */
	public static long getUserParameterFromUri(Uri uri) {
		String param = uri.getQueryParameter(USER);
		if (param == null) {
			return -1;
		}
		try {
			// A value such as "x" or one beyond the long range is printed and falls through to -1.
			return Long.valueOf(param);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Qualified names take the form table.column: both device and device_user have _id, so each is
	 * prefixed, while names found in one table stay plain.
	 */
	public static final String[] DEVICE_WITHUSER_OBJECT = {
            TydomDeviceContract.DEVICE + "." + BaseColumns._ID, TydomDeviceContract.SITE_UID, TydomDeviceContract.DEVICE_ID,
			TydomDeviceContract.NAME, TydomDeviceContract.PICTO, "device_user." + BaseColumns._ID,
			TydomDeviceUserColumns.DEVICE_UID, TydomDeviceUserColumns.POSITION,            };

    /**
     * Mixes endpoint, endpoint_user and device columns: _id, name and picto carry an 'endpoint.'
     * or 'endpoint_user.' prefix, while SITE_UID and DEVICE_ID are device columns, so the rows
     * read with it must include device columns too.
     */
    public static final String[] ENDPOINT_WITHUSER_OBJECT = {
            TydomEndpointContract.ENDPOINT + "." + BaseColumns._ID, TydomEndpointColumns.DEVICE_UID, TydomEndpointColumns.ENDPOINT_ID,
            TydomEndpointColumns.ERROR, TydomEndpointColumns.DATA, TydomEndpointColumns.CDATA, TydomEndpointColumns.METADATA,
            TydomEndpointColumns.CMETADATA, TydomEndpointColumns.FIRST_USAGE, TydomEndpointColumns.LAST_USAGE,
            TydomEndpointColumns.POSSIBLE_USAGE, TydomEndpointContract.ENDPOINT + "." + TydomEndpointColumns.NAME,
            TydomEndpointContract.ENDPOINT + "." + TydomEndpointColumns.PICTO, TydomEndpointColumns.HIDE,
            TydomEndpointColumns.ISNEW, TydomEndpointColumns.WIDGET_BEHAVIOR, TydomEndpointContract.ENDPOINT_USER + "." + BaseColumns._ID,
            TydomEndpointUserColumns.ENDPOINT_UID, TydomEndpointUserColumns.FAVORITE, TydomEndpointUserColumns.POSITION, TydomDeviceContract.SITE_UID, TydomDeviceColumns.DEVICE_ID};

	/**
	 * Scenario columns qualified with 'scenario.', plus the unqualified POSITION from
	 * scenario_user.
	 */
	public static final String[] SCENARIO_WITHALL_OBJECT = {
			TydomScenarioContract.SCENARIO + "." + BaseColumns._ID, TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.SITE_UID,
			TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.NAME, TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.PICTO,
			TydomScenarioUserColumns.POSITION, };

	/**
	 * Adds the action name and value and the linked endpoint id; ACTION is 'action_', so the name
	 * column reads 'action_.name'.
	 */
	public static final String[] SCENARIO_ENDPOINT_WITHALL_OBJECT = { TydomScenarioContract.SCENARIO + "." + BaseColumns._ID,
			TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.SITE_UID,
			TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.NAME, TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.PICTO,
			TydomScenarioUserColumns.POSITION,
			TydomActionContract.ACTION + "." + TydomActionContract.NAME, TydomActionContract.VALUE,
			TydomScenarioActionEndpointContract.SCENARIO_ACTION_ENDPOINT + "." + TydomScenarioActionEndpointColumns.ENDPOINT_UID, };

	/**
	 * Same as the scenario-endpoint array with the linked group id from scenario_action_group in
	 * place of the endpoint id.
	 */
	public static final String[] SCENARIO_GROUP_WITHALL_OBJECT = { TydomScenarioContract.SCENARIO + "." + BaseColumns._ID,
			TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.SITE_UID,
			TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.NAME, TydomScenarioContract.SCENARIO + "." + TydomScenarioColumns.PICTO,
			TydomScenarioUserColumns.POSITION,
			TydomActionContract.ACTION + "." + TydomActionContract.NAME, TydomActionContract.VALUE,
			TydomScenarioActionGroupContract.SCENARIO_ACTION_GROUP + "." + TydomScenarioActionGroupColumns.GROUP_UID, };

	/**
	 * Group columns alone, each prefixed 'group_.', with no per-user favorite or position.
	 */
	public static final String[] GROUP_ONLY = { TydomGroupContract.GROUP + "." + BaseColumns._ID, TydomGroupContract.GROUP + "." + TydomGroupColumns.SITE_UID,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.NAME, TydomGroupContract.GROUP + "." + TydomGroupColumns.PICTO,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.GROUP_ALL, TydomGroupContract.GROUP + "." + TydomGroupColumns.USAGE,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.TYPE, TydomGroupContract.GROUP + "." + TydomGroupColumns.WIDGET_BEHAVIOR };

	/**
	 * GROUP_ONLY plus the unqualified favorite and position from group_user.
	 */
	public static final String[] GROUP_WITHALL_OBJECT = { TydomGroupContract.GROUP + "." + BaseColumns._ID, TydomGroupContract.GROUP + "." + TydomGroupColumns.SITE_UID,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.NAME, TydomGroupContract.GROUP + "." + TydomGroupColumns.PICTO,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.GROUP_ALL, TydomGroupContract.GROUP + "." + TydomGroupColumns.USAGE,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.TYPE, TydomGroupContract.GROUP + "." + TydomGroupColumns.WIDGET_BEHAVIOR,
			TydomGroupUserColumns.FAVORITE, TydomGroupUserColumns.POSITION };

	/**
	 * GROUP_WITHALL_OBJECT plus the linked endpoint id as 'group_endpoint.endpoint_uid'.
	 */
	public static final String[] GROUP_ENDPOINT_WITHALL_OBJECT = { TydomGroupContract.GROUP + "." + BaseColumns._ID, TydomGroupContract.GROUP + "." + TydomGroupColumns.SITE_UID,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.NAME, TydomGroupContract.GROUP + "." + TydomGroupColumns.PICTO,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.GROUP_ALL, TydomGroupContract.GROUP + "." + TydomGroupColumns.USAGE,
			TydomGroupContract.GROUP + "." + TydomGroupColumns.TYPE, TydomGroupContract.GROUP + "." + TydomGroupColumns.WIDGET_BEHAVIOR,
			TydomGroupUserColumns.FAVORITE, TydomGroupUserColumns.POSITION,
			TydomGroupEndpointContract.GROUP_ENDPOINT + "." + TydomGroupEndpointColumns.ENDPOINT_UID, };

	/**
	 * Link-table columns; only _id is qualified, the scenario, endpoint and action ids stay plain.
	 */
	public static final String[] SCENARIO_ACTION_ENDPOINT_OBJECT = {
            TydomScenarioActionEndpointContract.SCENARIO_ACTION_ENDPOINT + "." + BaseColumns._ID,
            TydomScenarioActionEndpointColumns.SCENARIO_UID,
            TydomScenarioActionEndpointColumns.ENDPOINT_UID,
            TydomScenarioActionEndpointColumns.ACTION_UID,
	};

	/**
	 * Link-table columns for scenario_action_group; only _id is qualified.
	 */
	public static final String[] SCENARIO_ACTION_GROUP_OBJECT = {
            TydomScenarioActionGroupContract.SCENARIO_ACTION_GROUP + "." + BaseColumns._ID,
            TydomScenarioActionGroupColumns.SCENARIO_UID,
            TydomScenarioActionGroupColumns.GROUP_UID,
            TydomScenarioActionGroupColumns.ACTION_UID,
	};

	/**
	 * Link-table columns for moment_action_endpoint; only _id is qualified.
	 */
	public static final String[] MOMENT_ACTION_ENDPOINT_OBJECT = {
            TydomMomentActionEndpointContract.MOMENT_ACTION_ENDPOINT + "." + BaseColumns._ID,
            TydomMomentActionEndpointColumns.MOMENT_UID,
            TydomMomentActionEndpointColumns.ENDPOINT_UID,
            TydomMomentActionEndpointColumns.ACTION_UID,
	};

	/**
	 * Link-table columns for moment_action_group; only _id is qualified.
	 */
	public static final String[] MOMENT_ACTION_GROUP_OBJECT = {
            TydomMomentActionGroupContract.MOMENT_ACTION_GROUP + "." + BaseColumns._ID,
            TydomMomentActionGroupColumns.MOMENT_UID,
            TydomMomentActionGroupColumns.GROUP_UID,
            TydomMomentActionGroupColumns.ACTION_UID,
	};

	/**
	 * Link-table columns for moment_scenario: qualified _id, then the moment and scenario ids.
	 */
	public static final String[] MOMENT_SCENARIO_OBJECT = {
            TydomMomentScenarioContract.MOMENT_SCENARIO + "." + BaseColumns._ID,
            TydomMomentScenarioColumns.MOMENT_UID,
            TydomMomentScenarioColumns.SCENARIO_UID
	};

	/**
	 * Moment columns, each prefixed 'moment.'; the link-id columns of TydomMomentColumns are left
	 * out.
	 */
	public static final String[] MOMENT_WITHALL_OBJECT = {
			TydomMomentContract.MOMENT + "." + BaseColumns._ID, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SITE_UID,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.NAME, TydomMomentContract.MOMENT + "." + TydomMomentColumns.COLOR,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.SUNRISE, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SHIFT,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.ACTIVE, };

	/**
	 * MOMENT_WITHALL_OBJECT plus the action name and value and the linked endpoint id from
	 * moment_action_endpoint.
	 */
	public static final String[] MOMENT_ENDPOINT_WITHALL_OBJECT = {
			TydomMomentContract.MOMENT + "." + BaseColumns._ID, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SITE_UID,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.NAME, TydomMomentContract.MOMENT + "." + TydomMomentColumns.COLOR,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.SUNRISE, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SHIFT,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.ACTIVE, TydomActionContract.ACTION + "." + TydomActionContract.NAME,
			TydomActionContract.VALUE,
			TydomMomentActionEndpointContract.MOMENT_ACTION_ENDPOINT + "." + TydomMomentActionEndpointColumns.ENDPOINT_UID, };

	/**
	 * MOMENT_WITHALL_OBJECT plus the action name and value and the linked group id from
	 * moment_action_group.
	 */
	public static final String[] MOMENT_GROUP_WITHALL_OBJECT = {
			TydomMomentContract.MOMENT + "." + BaseColumns._ID, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SITE_UID,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.NAME, TydomMomentContract.MOMENT + "." + TydomMomentColumns.COLOR,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.SUNRISE, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SHIFT,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.ACTIVE, TydomActionContract.ACTION + "." + TydomActionContract.NAME,
			TydomActionContract.VALUE,
			TydomMomentActionGroupContract.MOMENT_ACTION_GROUP + "." + TydomMomentActionGroupColumns.GROUP_UID, };

	/**
	 * MOMENT_WITHALL_OBJECT plus the linked scenario id from moment_scenario.
	 */
	public static final String[] MOMENT_SCENARIO_WITHALL_OBJECT = {
			TydomMomentContract.MOMENT + "." + BaseColumns._ID, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SITE_UID,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.NAME, TydomMomentContract.MOMENT + "." + TydomMomentColumns.COLOR,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.SUNRISE, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SHIFT,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.ACTIVE,
			TydomMomentScenarioContract.MOMENT_SCENARIO + "." + TydomMomentScenarioColumns.SCENARIO_UID };

	/**
	 * MOMENT_WITHALL_OBJECT plus the day number qualified as 'day.day_num'.
	 */
	public static final String[] MOMENT_DAY_WITHALL_OBJECT = {
			TydomMomentContract.MOMENT + "." + BaseColumns._ID, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SITE_UID,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.NAME, TydomMomentContract.MOMENT + "." + TydomMomentColumns.COLOR,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.SUNRISE, TydomMomentContract.MOMENT + "." + TydomMomentColumns.SHIFT,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_HOUR, TydomMomentContract.MOMENT + "." + TydomMomentColumns.LIMITE_MINUTE,
			TydomMomentContract.MOMENT + "." + TydomMomentColumns.ACTIVE,
			TydomDayContract.DAY + "." + TydomDayColumns.DAY_NUM };

	/**
	 * Link-table columns for group_endpoint; only _id is qualified.
	 */
	public static final String[] GROUP_ENDPOINT_OBJECT = {
            TydomGroupEndpointContract.GROUP_ENDPOINT + "." + BaseColumns._ID,
            TydomGroupEndpointColumns.GROUP_UID,
            TydomGroupEndpointColumns.ENDPOINT_UID, };

	/**
	 * Photo columns prefixed 'photo.'; here POSITION comes before SAMPLE, unlike the declaration
	 * order in TydomPhotoColumns, so code that reads results by index follows this array's order.
	 */
	public static final String[] PHOTO = { TydomPhotoContract.PHOTO + "." + BaseColumns._ID,
			TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.NAME, TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.SITE_UID,
			TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.FILE_NAME, TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.ALPHA,
			TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.SCALE, TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.POSITION,
			TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.SAMPLE, TydomPhotoContract.PHOTO + "." + TydomPhotoColumns.NAME_TEXT, };

	/**
	 * Link-table columns for photo_endpoint: qualified _id, ids and x and y.
	 */
	public static final String[] PHOTO_ENDPOINT_OBJECT = {
            TydomPhotoEndpointContract.PHOTO_ENDPOINT + "." + BaseColumns._ID,
            TydomPhotoEndpointColumns.ENDPOINT_UID,
            TydomPhotoEndpointColumns.PHOTO_UID,
            TydomPhotoEndpointColumns.X,
            TydomPhotoEndpointColumns.Y, };

	/**
	 * Link-table columns for photo_group: qualified _id, ids and x and y.
	 */
	public static final String[] PHOTO_GROUP_OBJECT = { TydomPhotoGroupContract.PHOTO_GROUP + "." + BaseColumns._ID,
			TydomPhotoGroupColumns.GROUP_UID,
			TydomPhotoGroupColumns.PHOTO_UID,
			TydomPhotoGroupColumns.X,
			TydomPhotoGroupColumns.Y, };

	/**
	 * Link-table columns for photo_scenario: qualified _id, ids and x and y.
	 */
	public static final String[] PHOTO_SCENARIO_OBJECT = {
            TydomPhotoScenarioContract.PHOTO_SCENARIO + "." + BaseColumns._ID,
            TydomPhotoScenarioColumns.SCENARIO_UID,
            TydomPhotoScenarioColumns.PHOTO_UID,
            TydomPhotoScenarioColumns.X,
            TydomPhotoScenarioColumns.Y, };

	/**
	 * Room columns prefixed 'room.', plus the unqualified POSITION from the per-user room columns.
	 */
	public static final String[] ROOM_WITHALL_OBJECT = { TydomRoomContract.ROOM + "." + BaseColumns._ID, TydomRoomContract.ROOM + "." + TydomRoomColumns.SITE_UID,
			TydomRoomContract.ROOM + "." + TydomRoomColumns.NAME, TydomRoomContract.ROOM + "." + TydomRoomColumns.PICTO, TydomRoomUserColumns.POSITION, };

	/**
	 * The room_endpoint columns are written as literal strings; they equal ROOM_ENDPOINT joined
	 * with the column constants, and must change together with them.
	 */
	public static final String[] ROOM_ENDPOINT_WITHALL_OBJECT = { TydomRoomContract.ROOM + "." + BaseColumns._ID, TydomRoomContract.ROOM + "." + TydomRoomColumns.SITE_UID,
			TydomRoomContract.ROOM + "." + TydomRoomColumns.NAME, TydomRoomContract.ROOM + "." + TydomRoomColumns.PICTO, TydomRoomUserColumns.POSITION,
			"room_endpoint._id", "room_endpoint.room_uid", "room_endpoint.endpoint_uid", };

	/**
	 * The room_group columns are literal strings equal to ROOM_GROUP joined with its column
	 * constants.
	 */
	public static final String[] ROOM_GROUP_WITHALL_OBJECT = { TydomRoomContract.ROOM + "." + BaseColumns._ID, TydomRoomContract.ROOM + "." + TydomRoomColumns.SITE_UID,
			TydomRoomContract.ROOM + "." + TydomRoomColumns.NAME, TydomRoomContract.ROOM + "." + TydomRoomColumns.PICTO, TydomRoomUserColumns.POSITION,
			"room_group._id", "room_group.room_uid", "room_group.group_uid", };

	/**
	 * Link-table columns for room_endpoint; only _id is qualified.
	 */
	public static final String[] ROOM_ENDPOINT_OBJECT = { TydomRoomEndpointContract.ROOM_ENDPOINT + "." + BaseColumns._ID,
			TydomRoomEndpointColumns.ROOM_UID,
			TydomRoomEndpointColumns.ENDPOINT_UID, };

	/**
	 * Link-table columns for room_group; only _id is qualified.
	 */
	public static final String[] ROOM_GROUP_OBJECT = { TydomRoomGroupContract.ROOM_GROUP + "." + BaseColumns._ID,
			TydomRoomGroupColumns.ROOM_UID, TydomRoomGroupColumns.GROUP_UID, };

	/**
	 * Home columns prefixed 'home.': id, site and position.
	 */
	public static final String[] HOME_WITHALL_OBJECT = { TydomHomeContract.HOME + "." + BaseColumns._ID, TydomHomeContract.HOME + "." + TydomHomeColumns.SITE_UID,
			TydomHomeContract.HOME + "." + TydomHomeColumns.POSITION, };

	/**
	 * Home columns plus the home_endpoint link's _id and endpoint id, both qualified because home
	 * also has _id.
	 */
	public static final String[] HOME_ENDPOINT_WITHALL_OBJECT = { TydomHomeContract.HOME + "." + BaseColumns._ID, TydomHomeContract.HOME + "." + TydomHomeColumns.SITE_UID,
			TydomHomeContract.HOME + "." + TydomHomeColumns.POSITION,
			TydomHomeEndpointContract.HOME_ENDPOINT + "." + BaseColumns._ID,
			TydomHomeEndpointContract.HOME_ENDPOINT + "." + TydomHomeEndpointColumns.ENDPOINT_UID, };

	/**
	 * Home columns plus the home_group link's _id and group id.
	 */
	public static final String[] HOME_GROUP_WITHALL_OBJECT = { TydomHomeContract.HOME + "." + BaseColumns._ID, TydomHomeContract.HOME + "." + TydomHomeColumns.SITE_UID,
			TydomHomeContract.HOME + "." + TydomHomeColumns.POSITION, TydomHomeGroupContract.HOME_GROUP + "." + BaseColumns._ID,
			TydomHomeGroupContract.HOME_GROUP + "." + TydomHomeGroupColumns.GROUP_UID, };

	/**
	 * Home columns plus the home_usage link's _id and usage value.
	 */
	public static final String[] HOME_USAGE_WITHALL_OBJECT = { TydomHomeContract.HOME + "." + BaseColumns._ID, TydomHomeContract.HOME + "." + TydomHomeColumns.SITE_UID,
			TydomHomeContract.HOME + "." + TydomHomeColumns.POSITION, TydomHomeUsageContract.HOME_USAGE + "." + BaseColumns._ID,
			TydomHomeUsageContract.HOME_USAGE + "." + TydomHomeUsageColumns.USAGE, };

	/**
	 * Link-table columns for home_endpoint; only _id is qualified.
	 */
	public static final String[] HOME_ENDPOINT_OBJECT = { TydomHomeEndpointContract.HOME_ENDPOINT + "." + BaseColumns._ID,
			TydomHomeEndpointColumns.HOME_UID,
			TydomHomeEndpointColumns.ENDPOINT_UID, };

	/**
	 * Link-table columns for home_group; only _id is qualified.
	 */
	public static final String[] HOME_GROUP_OBJECT = { TydomHomeGroupContract.HOME_GROUP + "." + BaseColumns._ID,
			TydomHomeGroupColumns.HOME_UID, TydomHomeGroupColumns.GROUP_UID, };

	/**
	 * Link-table columns for home_usage; only _id is qualified.
	 */
	public static final String[] HOME_USAGE_OBJECT = { TydomHomeUsageContract.HOME_USAGE + "." + BaseColumns._ID,
			TydomHomeUsageColumns.HOME_UID, TydomHomeUsageColumns.USAGE, };

}
