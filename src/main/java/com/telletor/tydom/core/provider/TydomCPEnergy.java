/*
 * Static helpers for the energy table, each scoped by values taken from the content URI. Insert
 * takes site_uid from the URI's site and _id from getRandomId when the caller gives none. query
 * and update are tied to the URI's site, and the by-id operations address one row by the energy id
 * in the URI. Deletes run SqlDelight statements and return 1 without counting rows.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.EnergyModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the energy table
 *
 */
public class TydomCPEnergy extends TydomCPGeneric {

	private static final Logger log = LoggerFactory.getLogger(TydomCPEnergy.class);

	// //////////////////////
	// INSERT OPERATIONS
	// //////////////////////
	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
		String siteCode = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
		// A site_uid supplied by the caller wins; the URI's site is looked up only when it is
		// absent.
		if (!values.containsKey("site_uid")) {
			long siteId = getSiteIdFromUri(db, uri);
			values.put("site_uid", siteId);
		}
		// getAsLong gives null for a missing key or a value it cannot convert, and a new random id
		// is used in both cases.
		if (values.getAsLong("_id") == null) {
			values.put("_id", getRandomId());
		}

		// Add value in table
		long energy = db.insert("energy", null, values);
		if (energy != -1) {
			// The returned URI is built from the row id that db.insert returned; -1 means failure
			// and gives null.
			return TydomContract.TydomEnergyContract.getUriWithId(siteCode, energy, userId);
		}
		return null;
	}

	// //////////////////////
	// DELETE OPERATIONS
	// //////////////////////

	public static int deleteWithUid(SQLiteDatabase db, @NonNull Uri uri) {
		// Deletes one row by the energy id in the URI, with no site check.
		long energyUid = TydomContract.TydomEnergyContract.getEnergyUid(uri);
		return deleteEnergy(db, energyUid);
	}

	public static int deleteWithSiteUid(SQLiteDatabase db, @NonNull Uri uri) {
		long siteId = getSiteIdFromUri(db, uri);
		String selection = "site_uid" + "=" + siteId;
		// Removes every energy row of the URI's site.
		EnergyModel.Delete_by_site_uid deleteEnergy = new EnergyModel.Delete_by_site_uid(db);
		deleteEnergy.bind(siteId);
		deleteEnergy.program.execute();
		return 1;
	}

	public static int deleteAll(SQLiteDatabase db) {
		db.delete("energy", null, null);
		return 1;
	}

	// //////////////////////
	// QUERY OPERATIONS
	// //////////////////////
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
		long siteId = getSiteIdFromUri(db,uri);
		selection = completeSelection(selection, "energy" + "." + "site_uid", siteId);
		// Query on table
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("energy");
		return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
	}

	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
		selection = completeSelection(selection, "_id", TydomContract.TydomEnergyContract.getEnergyUid(uri));
		// Query on table
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables("energy");
		return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
	}

	// //////////////////////
	// UPDATE OPERATIONS
	// //////////////////////

	public static int update(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The caller's selection is limited to the URI's site.
		long siteId = getSiteIdFromUri(db, uri);
		// concatenateWhere wraps both parts in parentheses and joins them with AND, and
		// appendSelectionArgs puts the site id last to match the trailing placeholder. For
		// example, "type=?" with ["x"] and site 12 becomes "(type=?) AND (site_uid=?)" with
		// ["x","12"].
		selection = DatabaseUtils.concatenateWhere(selection, "site_uid=?");
		selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{String.valueOf(siteId)});
		return db.update("energy", values, selection, selectionArgs);
	}

	public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long energyId = TydomContract.TydomEnergyContract.getEnergyUid(uri);
		// The caller's selection is replaced, so only the _id match limits the update.
		selection = "_id" + "=" + energyId;
		return db.update("energy", values, selection, null);

	}

	// Delete energy
	public static int deleteEnergy(SQLiteDatabase db, long energyUid) {
		EnergyModel.Delete_by_id deleteEnergy = new EnergyModel.Delete_by_id(db);
		deleteEnergy.bind(energyUid);
		deleteEnergy.program.execute();
		return 1;
	}

}
