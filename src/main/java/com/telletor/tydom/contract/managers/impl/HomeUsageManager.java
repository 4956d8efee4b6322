/*
 * Stores the usages attached to homes of one site, each row pairing a home id with a usage string.
 * Creation inserts a row and reads it back through the URI the provider returns. Queries and
 * deletes build SQL selection strings from the ids, and deleteByHomeId is what HomeManager calls
 * to clear a home's usages before adding new ones.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.HomeUsage;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeUsageManager {

	private static Logger log = LoggerFactory.getLogger(HomeUsageManager.class);
	/**
	 * Static and overwritten by every constructor, so all instances share the resolver given most
	 * recently.
	 */
	private static ContentResolver _contentResolver;
	private Site _site;

	public HomeUsageManager(ContentResolver contentResolver, Site site) {
		_contentResolver = contentResolver;
		_site = site;
	}

	/**
	 * Returns null when the insert gives no URI. Otherwise returns the row read back from that
	 * URI, as mapped by getFirstHomeUsageFromCursor.
	 */
	public HomeUsage createHomeUsage(long homeId, String usageId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("home_uid", homeId);
		contentValues.put("usage", usageId);

		Uri homeUsageIdUri = _contentResolver.insert(TydomContract.TydomHomeUsageContract.getUri(_site.address(), _site.user()),
				contentValues);

		if (homeUsageIdUri == null) {
			log.debug("[createdHomeUsage] homeUsageIdUri is null!");
			return null;
		}

		log.debug("[createdHomeUsage] create homeUsage uri: {}", homeUsageIdUri.toString());

		final Cursor cursor = _contentResolver.query(homeUsageIdUri, null, null, null, null);
		HomeUsage homeUsage = TydomContractUtils.getFirstHomeUsageFromCursor(cursor);
		if(cursor != null)
			cursor.close();

		return homeUsage;
	}

	private HomeUsage getHomeUsageById(long homeUsageId) {
		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeUsageContract.getUriWithRowId(_site.address(), homeUsageId, _site.user()), null, "home_usage._id=" + homeUsageId, null, null);

		List<HomeUsage> homeUsages = TydomContractUtils.getHomeUsagesFromCursor(cursor);
		if(cursor != null)
			cursor.close();

		if (homeUsages.size() > 0) {
			return homeUsages.get(0);
		}
		return null;
	}

	/**
	 * The usage string is quoted by DatabaseUtils.sqlEscapeString, so home 2 and usage light give
	 * home_uid=2 and home_usage.usage='light', and any quote inside the string is doubled. Returns
	 * null only when the query gives no cursor, and an empty list when no row matches.
	 */
	public ArrayList<HomeUsage> getHomeUsages(long homeId, String usageId) {
		String selection = "home_uid=" + homeId + " and home_usage.usage=" + (usageId == null ? "null" : DatabaseUtils.sqlEscapeString(usageId));

		final Cursor cursor = _contentResolver.query(TydomContract.TydomHomeUsageContract.getUri(_site.address(), _site.user()), null, selection, null, null);

		if (cursor != null) {
			ArrayList<HomeUsage> items = new ArrayList<HomeUsage>();

			if (cursor.moveToFirst()) {
				do {
					// Maps the current cursor row with the model's full-row mapper.
					HomeUsage homeUsage = HomeUsage.SELECT_ALL_MAPPER.map(cursor);

					items.add(homeUsage);
				} while (cursor.moveToNext());
			}

			if (cursor != null) {
				cursor.close();
			}
			return items;
		}

		return null;
	}

	public boolean deleteByHomeUsageId(long homeId, long usageId) {
		if (_site == null) {
			log.debug("[deleteByHomeUsageId] site not exists!");
			return false;
		}

		Uri uri = TydomContract.TydomHomeUsageContract.getUri(_site.address(), _site.user());
		log.debug("[deleteByHomeUsageId] delete deleteByHomeUsageId [{}] request", uri);

		// Defines selection criteria for the rows you want to delete
		String selection = "home_usage.home_uid=" + homeId + " and home_usage.usage=" + usageId;

		int rowsDeleted = _contentResolver.delete(uri, selection, null);
		return rowsDeleted != 0;
	}

	/**
	 * Removes every usage row of the home and reports whether any row was deleted. Returns false
	 * when there is no site.
	 */
	public boolean deleteByHomeId(long homeId) {
		if (_site == null) {
			log.debug("[deleteByHome] site not exists!");
			return false;
		}

		Uri uri = TydomContract.TydomHomeUsageContract.getUri(_site.address(), _site.user());
		log.debug("[deleteByHome] delete deleteByHome [{}] request", uri);

		// Defines selection criteria for the rows you want to delete
		String selection = "home_usage.home_uid=" + homeId;

		int rowsDeleted = _contentResolver.delete(uri, selection, null);
		return rowsDeleted != 0;
	}

	/**
	 * Uses the contract's base URI with no selection, rather than the site-scoped URI.
	 */
	public void deleteAll(){

		String selection = null;

		_contentResolver.delete(
				TydomContract.TydomHomeUsageContract.URI,
				selection,
				null
		);

	}
}
