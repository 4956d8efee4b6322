/*
 * Static helpers behind the provider's endpoint URIs. Each one reads site, device and endpoint ids
 * from the URI, turns device and endpoint ids into row ids with lookups, and then runs inserts,
 * queries, updates or deletes on the endpoint table and its endpoint_user and group_endpoint rows.
 * insertConfig fills static maps of default labels, default pictos and per-usage maximum
 * quantities. insert and updateById read those maps later to fill in a missing name and picto, so
 * insertConfig has to run first for any defaults to apply. Queries read an inner join of endpoint,
 * endpoint_user and device, so an endpoint lacking either linked row is not returned.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.EndpointModel;
import com.telletor.tydom.contract.model.EndpointUserModel;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpointModel;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.provider.cursor.NewEndpointsCursor;
import com.telletor.tydom.endpointmodel.AppEndpointBaseFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPEndpoint extends TydomCPGeneric {

	private static final Logger log = LoggerFactory.getLogger(TydomCPEndpoint.class);

	/**
	 * Every query here shares this join, so a column that exists on several tables needs a table
	 * prefix in selections, as with endpoint.name and device.site_uid.
	 */
	private static final String JOIN_TABLE = "endpoint join endpoint_user on endpoint._id = endpoint_user.endpoint_uid join device on device._id = endpoint.device_uid";
	/**
	 * Keyed by usage name, which is item 0 of each string array; the label is item 1 and the picto
	 * item 2. It stays null until insertConfig parses the arrays, and the resolve steps then skip
	 * their defaults.
	 */
	protected static HashMap<String, String> _defaultsLabels;
	protected static HashMap<String, String> _defaultsPictos;

	/**
	 * Maps a usage name to its maximum quantity; a value of 1 lets an endpoint take its bare
	 * default label with no index number.
	 */
	private static HashMap<String, Integer> _maxQuantities;

	/**
	 * Loads configuration and inserts no row: the uri comes back unchanged. The endpoints_params
	 * query parameter holds a typed-array resource id whose entries are string arrays of usage,
	 * label and picto.
	 */
	public static Uri insertConfig(Context context, @NonNull Uri uri, ContentValues values) {
		// Define default labels and pictos
		String defaultLabels = uri.getQueryParameter("endpoints_params");
		// A missing or non-numeric parameter makes Integer.valueOf throw NumberFormatException
		// before the maps are replaced, so the label and picto maps from any earlier call are
		// kept.
		try {
			TypedArray arrays = context.getResources().obtainTypedArray(Integer.valueOf(defaultLabels));
			_defaultsLabels = new HashMap<String, String>();
			_defaultsPictos = new HashMap<String, String>();
			for (int i = 0; i < arrays.length(); i++) {
				int id = arrays.getResourceId(i, 0);
				// getResourceId returns the default 0 for entries that are not resource
				// references, so those entries are skipped.
				if (id > 0) {
					String[] _array = context.getResources().getStringArray(id);
					// A later array with the same usage key overwrites the earlier label and
					// picto.
					_defaultsLabels.put(_array[0], _array[1]);
					_defaultsPictos.put(_array[0], _array[2]);
				}
			}
			arrays.recycle();
		} catch (NumberFormatException e) {
			// DO NOTHING.
		}

		// Parsing maxQuantity for usages
		_maxQuantities = new HashMap<String, Integer>();
		String maxQuantities = values.getAsString("maxQuantities");
		if (maxQuantities != null) {
			try {
				JSONArray maxQuantitiesArray = new JSONArray(maxQuantities);
				for (int i = 0; i < maxQuantitiesArray.length(); i++) {
					JSONObject maxQuantity = maxQuantitiesArray.getJSONObject(i);
					// For example [{"name":"a","maxQuantity":1}] maps a to 1.
					_maxQuantities.put(maxQuantity.getString("name"), maxQuantity.getInt("maxQuantity"));
				}
			} catch (JSONException e) {
				log.error("Error while parsing json array {}: ", maxQuantities, e);
			}
		}

		return uri;
	}

	// //////////////////////
	// INSERT OPERATIONS
	// //////////////////////
	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
		String siteCode = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long deviceId = TydomContract.TydomDeviceContract.getDeviceId(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
		// Order matters: name and picto both read last_usage, which this step may copy from
		// first_usage. deviceId is the device id from the URI, not the device row id.
		resolvedLastUsage(values);
		resolveEndpointName(db, deviceId, values);
		resolveEndpointPicto(values);
		// Add value in table
		long endpointUuid = db.insert("endpoint", null, values);
		// db.insert returns -1 on failure; null is then returned and no endpoint_user row is
		// created.
		if (endpointUuid != -1) {
			// The companion endpoint_user row is what lets the joined queries return the new
			// endpoint.
			createEndpointUser(db, endpointUuid);
			if (values.containsKey("first_usage")) {
				getSiteIdFromUri(db, uri);
			}
			// The URI is built from the caller's endpoint_id value, not from the new row id.
			return TydomContract.TydomEndpointContract.getUriWithEndpointId(siteCode, deviceId, values.getAsLong("endpoint_id"), userId);
		}
		return null;
	}

	/**
	 * Links an endpoint row id to a new endpoint_user row that starts unfavorited at position -1.
	 */
	private static void createEndpointUser(SQLiteDatabase db, long endpointUuid) {
		// Add line in endpoint_user table
		ContentValues endpointUserValues = new ContentValues();
		endpointUserValues.put("endpoint_uid", endpointUuid);
		endpointUserValues.put("favorite", false);
		endpointUserValues.put("position", -1);
		db.insert("endpoint_user", null, endpointUserValues);
	}

	// //////////////////////
	// DELETE OPERATIONS
	// //////////////////////
	public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
		// Ids are resolved in steps: site row, then device row within the site, then endpoint row
		// within that device. If no endpoint matches, the -1 from getEndpointUidFromId is what
		// deleteEndpoint receives.
		long siteId = getSiteIdFromUri(db, uri);
		long endpointId = TydomContract.TydomEndpointContract.getEndpointId(uri);
		long deviceId = getDeviceUidFromId(db, siteId, TydomContract.TydomDeviceContract.getDeviceId(uri));
		long endpointUid = getEndpointUidFromId(db, deviceId, endpointId);
		return deleteEndpoint(db, siteId, endpointUid);
	}

	/**
	 * Clears both tables for every site and reports 1 however many rows were removed.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		db.delete("endpoint", null, null);
		db.delete("endpoint_user", null, null);
		return 1;
	}

	// //////////////////////
	// QUERY OPERATIONS
	// //////////////////////
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
		// Lists one device's endpoints: the URI device id is mapped to its row id within the site,
		// and that row id is passed to completeSelection with device_uid.
		long siteId = getSiteIdFromUri(db, uri);
		long deviceId = getDeviceUidFromId(db, siteId, TydomContract.TydomDeviceContract.getDeviceId(uri));
		selection = completeSelection(selection, "device_uid", deviceId);

		// Query on table
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(JOIN_TABLE);
		return queryBuilder.query(db, TydomContract.ENDPOINT_WITHUSER_OBJECT, selection, selectionArgs, null, null, null);
	}

	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db, uri);
		long deviceId = getDeviceUidFromId(db, siteId, TydomContract.TydomDeviceContract.getDeviceId(uri));
		selection = completeSelection(selection, "device_uid", deviceId);
		// Also matches endpoint_id, the endpoint id stored in the endpoint table, rather than the
		// row _id.
		selection = completeSelection(selection, "endpoint_id", TydomContract.TydomEndpointContract.getEndpointId(uri));

		// Query on table
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(JOIN_TABLE);
		return queryBuilder.query(db, TydomContract.ENDPOINT_WITHUSER_OBJECT, selection, selectionArgs, null, null, null);
	}

	public static Cursor queryNoDevice(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db, uri);
		// Lists the site's endpoints on every device; the device prefix ties site_uid to the
		// device side of the join.
		selection = completeSelection(selection, "device" + "." + "site_uid", siteId);
		// Query on table
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(JOIN_TABLE);
		return queryBuilder.query(db, TydomContract.ENDPOINT_WITHUSER_OBJECT, selection, selectionArgs, null, null, null);
	}

	public static Cursor queryNewEndpoints(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri,
			String[] projection, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db, uri);
		SqlDelightStatement siteByIdStatement = Site.FACTORY.select_by_id(siteId);
		Cursor siteByIdCursor = db.rawQuery(siteByIdStatement.statement, siteByIdStatement.args);
		Site site = TydomContractUtils.getFirstSiteFromCursor(siteByIdCursor);
		siteByIdCursor.close();
		int discoveredEndpoints = connectionServiceController.getDiscoveredEndpointsNb(site);
		NewEndpointsCursor newEndpointsCursor = new NewEndpointsCursor();
		newEndpointsCursor.add(0L, site._id(), discoveredEndpoints);
		return newEndpointsCursor;
	}

	// //////////////////////
	// UPDATE OPERATIONS
	// //////////////////////
	public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db, uri);
		long deviceId = TydomContract.TydomDeviceContract.getDeviceId(uri);
		long deviceUid = getDeviceUidFromId(db, siteId, deviceId);
		long endpointId = TydomContract.TydomEndpointContract.getEndpointId(uri);
		// Defaults are recomputed only when the update sets first_usage. A name or picto given in
		// the update is kept; otherwise the derived value is written, and the picto key is written
		// even as null when no default matches.
		if (values.containsKey("first_usage")) {
			resolvedLastUsage(values);
			// Takes the URI device id, as insert does; resolveEndpointName only checks that it is
			// not negative.
			resolveEndpointName(db, deviceId, values);
			resolveEndpointPicto(values);
			values.getAsString("first_usage");
		}
		// Matches the single endpoint keyed by device row id and endpoint_id, and returns the
		// number of rows changed.
		return db.update(
				"endpoint",
				values,
				"device_uid" + "=" + String.valueOf(deviceUid) + " and " + "endpoint_id" + "=" + String.valueOf(endpointId),
				null);
	}

	public static int updateByUserId(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db, uri);
		// The endpoint user id from the URI is looked up as an endpoint_id on the device, and the
		// matching endpoint row id then selects the endpoint_user row to update.
		long endpointUserId = TydomContract.TydomEndpointContract.getEndpointUserId(uri);
		long deviceId = getDeviceUidFromId(db, siteId, TydomContract.TydomDeviceContract.getDeviceId(uri));
		long endpointId = getEndpointUidFromId(db, deviceId, endpointUserId);
		return db.update("endpoint_user", values, "endpoint_uid" + "=" + String.valueOf(endpointId), null);
	}

	/**
	 * Returns the endpoint row _id for a device row id and endpoint_id, or -1 when none matches;
	 * if several rows match, only the first is read.
	 */
	private static long getEndpointUidFromId(SQLiteDatabase db, long deviceId, long endpointId) {
		long res = -1;
		SqlDelightStatement statement = Endpoint.FACTORY.select_by_device_uid_endpoint_id(deviceId, endpointId);
		Cursor cursor = db.rawQuery(statement.statement, statement.args);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			res = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return res;
	}

	// Delete endpoint
	public static int deleteEndpoint(SQLiteDatabase db, long siteId, long endpointUid) {
		log.debug("delete endpoint_uid={} in group_endpoint table", endpointUid);
		GroupEndpointModel.Delete_by_site_group_endpoint_uid deleteGroupEndpoint = new GroupEndpointModel.Delete_by_site_group_endpoint_uid(db);
		deleteGroupEndpoint.bind(siteId, endpointUid);
		deleteGroupEndpoint.program.execute();

		log.debug("delete endpoint_uid={} in endpoint_user table", endpointUid);
		EndpointUserModel.Delete_by_endpoint_uid deleteEndpointUser = new EndpointUserModel.Delete_by_endpoint_uid(db);
		deleteEndpointUser.bind(endpointUid);
		deleteEndpointUser.program.execute();

		log.debug("delete endpoint_uid={} in endpoint table", endpointUid);
		EndpointModel.Delete_by_id deleteEndpoint = new EndpointModel.Delete_by_id(db);
		deleteEndpoint.bind(endpointUid);
		deleteEndpoint.program.execute();

		return 1;
	}

	/**
	 * A caller-given name is kept. Otherwise, once labels are loaded, the base label starts as the
	 * product label. A repeater's metadata switches it to the repeater label. Failing that, the
	 * last_usage label is used if that usage is compatible with metadata (tried first) or
	 * cmetadata and has a label.
	 */
	private static void resolveEndpointName(SQLiteDatabase db, long deviceId, ContentValues values) {
		if (deviceId >= 0) {
			String endpointName = values.getAsString("name");
			String usage = values.getAsString("first_usage");
			if (endpointName == null && _defaultsLabels != null) {
				String productLabel = _defaultsLabels.get(AppUsage.product.name());
				String defaultlabel = productLabel;
				// Compute endpoint name from usages and default labels array
				if (values.getAsString("last_usage") != null) {
					String meta = values.getAsString("metadata");
					if (AppEndpointBaseFactory.isARepeater(meta)) {
						defaultlabel = _defaultsLabels.get(AppUsage.repeater.name());
					} else {
						String cmeta = values.getAsString("cmetadata");
						AppEndpointFactory factory = new AppEndpointFactory();
						if (meta != null && factory.isUsageCompatibleWithMeta(usage, values.getAsString("last_usage"), meta) && _defaultsLabels.containsKey(values.getAsString("last_usage"))) {
							defaultlabel = _defaultsLabels.get(values.getAsString("last_usage"));
						} else if (cmeta != null
								&& factory.isUsageCompatibleWithCMeta(usage, values.getAsString("last_usage"), cmeta)
								&& _defaultsLabels
										.containsKey(values.getAsString("last_usage"))) {
							defaultlabel = _defaultsLabels.get(values.getAsString("last_usage"));
						}
					}
				}

				// Check if a name is already used
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
				queryBuilder.setTables(JOIN_TABLE);

				// Example: a usage with maxQuantity 1 whose label U differs from the product label
				// is named plain U; otherwise the loop below appends an index.
				Integer quantity = _maxQuantities.get(usage);
				if (quantity != null && quantity.intValue() == 1 && !productLabel.equals(defaultlabel)) {
					endpointName = defaultlabel;
				} else {
					int i = 1;
					boolean nameAvailable = false;
					// Tries "label 1", "label 2" and so on until no joined endpoint has that name.
					// If "U 1" and "U 2" exist, it stops on "U 3". The check covers every endpoint
					// in the join, not only this site or device.
					while (nameAvailable == false) {
						String defaultNamePlusIndex = defaultlabel + " " + i;
						Cursor cursorEndpointName = queryBuilder.query(db, TydomContract.ENDPOINT_WITHUSER_OBJECT,
								"endpoint.name=\"" + defaultNamePlusIndex + "\"", null,
								null, null, null);
						nameAvailable = cursorEndpointName == null || cursorEndpointName.getCount() == 0;
						cursorEndpointName.close();
						endpointName = defaultNamePlusIndex;
						i++;
					}
				}
			}
			// With no labels loaded and no name given, a null name is written.
			values.put("name", endpointName);
		}
	}

	/**
	 * Keeps a given picto; otherwise looks up last_usage, or first_usage when last_usage is null.
	 * For example, no last_usage and first_usage u with picto p gives p. The picto key is set in
	 * every case, to null when nothing matches.
	 */
	private static void resolveEndpointPicto(ContentValues values) {
		String picto = values.getAsString("picto");
		String usage = values.getAsString("first_usage");
		if (picto == null && _defaultsPictos != null) {
			// Compute picto from usages and default picto array
			String endpointUsage = values.getAsString("last_usage");
			usage = endpointUsage == null ? usage : endpointUsage;
			if (usage != null && _defaultsPictos.containsKey(usage)) {
				picto = _defaultsPictos.get(usage);
			}
		}
		values.put("picto", picto);
	}

	/**
	 * Runs only when first_usage is present, and copies it into a missing or empty last_usage.
	 */
	private static void resolvedLastUsage(ContentValues values) {
		if (values.containsKey("first_usage")) {
			String lastUsage = values.getAsString("last_usage");
			if (lastUsage == null || lastUsage.isEmpty()) {
				values.put("last_usage", values.getAsString("first_usage"));
			}
		}
	}

	/**
	 * True only when the endpoint row appears in the join and the factory maps it to a shutter or
	 * light helper.
	 */
	private static boolean allGroupEnabled(SQLiteDatabase db, long endpointUid) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(JOIN_TABLE);
		Cursor cursor = queryBuilder.query(db, null, "endpoint" + "." + "_id" + "=" + endpointUid, null, null, null, null);
		List<Endpoint.WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
		if (cursor != null)
			cursor.close();

		if (endpoints.size() == 0) {
			return false;
		} else {
			AppEndpointUtils appEndpoint = new AppEndpointFactory().getAppEndpoint(endpoints.get(0));
			if ((appEndpoint instanceof AppShutterEndpointUtils) ||
					(appEndpoint instanceof AppLightEndpointUtils)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Adds the endpoint to the first group of the site that has group_all set and the given usage.
	 * Nothing is added if the endpoint is neither shutter nor light, if no such group exists, or
	 * if the endpoint already has any group_endpoint row.
	 */
	private static void addEndpointInAllGroup(SQLiteDatabase db, long siteId, long endpointUid, String usage) {
		if (allGroupEnabled(db, endpointUid)) {
			String selectionGroup = completeSelection(null, "site_uid", siteId).toString();
			selectionGroup = completeSelection(selectionGroup, "group_all", "1").toString();
			selectionGroup = completeSelection(selectionGroup, "usage", usage);
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables("group_");
			Cursor cursor = queryBuilder.query(db, null, selectionGroup, null, null, null, null);
			List<Group> groups = TydomContractUtils.getGroupsFromCursor(cursor);
			if (cursor != null)
				cursor.close();

			if (!groups.isEmpty()) {
				// Check if endpoint already belongs to a group
				SQLiteQueryBuilder queryBuilderEndpointCheck = new SQLiteQueryBuilder();
				queryBuilderEndpointCheck.setTables("group_endpoint");
				// This checks membership in any group, not only group_all groups, so an endpoint
				// already placed in a group is left out of the all group.
				cursor = queryBuilderEndpointCheck.query(db, null, "endpoint_uid" + "=" + endpointUid, null, null, null, null);
				if (cursor == null || cursor.getCount() == 0) {
					ContentValues values = new ContentValues();
					values.put("group_uid", groups.get(0)._id());
					values.put("endpoint_uid", endpointUid);
					db.insert("group_endpoint", null, values);
				}
				if (cursor != null)
					cursor.close();
			}
		}
	}

	/**
	 * Passes every shutter or light endpoint of the site, with its first usage, to
	 * addEndpointInAllGroup, which checks the type again by row id.
	 */
	private static void refreshAllGroups(SQLiteDatabase db, long siteId) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(JOIN_TABLE);
		Cursor cursor = queryBuilder.query(db, null, "device.site_uid" + "=" + siteId, null, null, null, null);
		List<Endpoint.WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
		if (cursor != null)
			cursor.close();

		for (Endpoint.WithUser endpoint : endpoints) {
			AppEndpointUtils appEndpoint = new AppEndpointFactory().getAppEndpoint(endpoint);
			if ((appEndpoint instanceof AppShutterEndpointUtils) ||
					(appEndpoint instanceof AppLightEndpointUtils)) {
				addEndpointInAllGroup(db, siteId, endpoint.getId(), endpoint.getFirstUsage());
			}
		}
	}

}
