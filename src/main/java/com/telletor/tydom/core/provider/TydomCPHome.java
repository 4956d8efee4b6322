/*
 * Serves content provider requests for the homes of a site, backed by the home table and its
 * home_endpoint, home_group and home_usage link tables. insert fills in a random id and a default
 * position, and the delete methods remove a home together with its link rows through deleteHome.
 * query runs three joins and merges their rows into one HomeCursor through addCursorWithItems.
 * Site and home ids are taken from the request URI and added to the caller's selection with
 * completeSelection before any query runs.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.HomeItem;
import com.telletor.tydom.contract.model.Home;
import com.telletor.tydom.contract.model.HomeEndpointModel;
import com.telletor.tydom.contract.model.HomeGroupModel;
import com.telletor.tydom.contract.model.HomeModel;
import com.telletor.tydom.core.provider.cursor.HomeCursor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPHome extends TydomCPGeneric
{
	private static final Logger log = LoggerFactory.getLogger(TydomCPHome.class);
	/**
	 * These are inner joins, so a home yields one row here for each endpoint linked to it and none
	 * if it has no endpoint; the group and usage joins below behave the same way.
	 */
	private static final String ENDPOINTS_JOIN_TABLE = "home join home_endpoint on home_endpoint.home_uid = home._id join endpoint on home_endpoint.endpoint_uid = endpoint._id";
	private static final String GROUPS_JOIN_TABLE = "home join home_group on home_group.home_uid = home._id join group_ on home_group.group_uid = group_._id";
	private static final String USAGES_JOIN_TABLE = "home join home_usage on home_usage.home_uid = home._id";
	/**
	 * Left joins keep a home with no links as a single row of nulls, but they multiply rows
	 * otherwise: a home with 2 endpoints, 3 groups and 1 usage comes back as 2 x 3 x 1 = 6 rows.
	 */
	private static final String JOIN_TABLE_EMPTY = "home left join home_endpoint on home_endpoint.home_uid = home._id "
												  +"left join home_group on home_group.home_uid = home._id "
												  +"left join home_usage on home_usage.home_uid = home._id ";
		
	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values)
	{
		String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
		
		// The caller's ContentValues is changed in place, so after the call it holds the generated
		// _id and the default position.
		if(values.getAsLong("_id")==null)
			values.put("_id", getRandomId());
		if(values.getAsLong("position")==null)
			values.put("position", -1);
				
		long rowId = db.insert("home", null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the URI
		// carries the request's site address and user id.
		if(rowId!=-1)
			return TydomContract.TydomHomeContract.getUriWithId(address, rowId, userId);
		else
			return null;
	}
		
	public static int deleteHomeWithUid(SQLiteDatabase db, @NonNull Uri uri)
	{
		long rowId = TydomContract.TydomHomeContract.getHomeRowId(uri);
		//manage rowId == -1, need the selection in this case
		return deleteHome(db, rowId);
	}
		
	/**
	 * Each home of the site is deleted through deleteHome, so its endpoint, group and usage links go with
	 * it. Returns 1 whatever the count, including for a site with no homes.
	 */
	public static int deleteWithSiteUid(SQLiteDatabase db, @NonNull Uri uri)
	{
		long siteId = getSiteIdFromUri(db, uri);
		String selection = "site_uid="+siteId;
		String [] selectionArgs = null;
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("home");
		Cursor cursor = qb.query(db, null, selection, selectionArgs, null, null, null);
		List<Home.WithAll> listHome = TydomContractUtils.getHomeWithAllFromCursor(cursor);
		if(cursor != null)
			cursor.close();
			
		for(Home.WithAll home: listHome)
		{
			deleteHome(db, home.getHomeId());
		}
		
		return 1;
	}
	
	public static int deleteAll(SQLiteDatabase db)
	{
				
		// Only rows of home are removed here, and link rows are left in place, unlike deleteHome.
		db.delete("home", null, null);
		return 1;
	}
		
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		long siteId = getSiteIdFromUri(db, uri);
		HomeCursor homeCursor = new HomeCursor();
				
		//restrict to the homes of the site
		selection = completeSelection(selection, "home.site_uid", siteId);
				
		//get home with endpoints
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The same selection and arguments run against all three joins, so any column the caller
		// names must exist in each of them.
		String SQL_QUERY = ENDPOINTS_JOIN_TABLE;		
		qb.setTables(SQL_QUERY);
		// The projection must give home id, site id, position, item id and item info in that
		// order, because addCursorWithItems reads them by index 0 to 4.
		Cursor cursor = qb.query(db, TydomContract.HOME_ENDPOINT_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		// A home appears once for each linked endpoint, group and usage, and each row is tagged
		// with its item type; a home with no links at all is missing from the result.
		addCursorWithItems(HomeItem.TYPE_ENDPOINT, homeCursor, cursor);
		if(cursor != null)
			cursor.close();
				
		//get home with groups
		SQL_QUERY = GROUPS_JOIN_TABLE;
		qb.setTables(SQL_QUERY);
		cursor = qb.query(db, TydomContract.HOME_GROUP_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		addCursorWithItems(HomeItem.TYPE_GROUP, homeCursor, cursor);
		if(cursor != null)
			cursor.close();

		//get home with usages
		SQL_QUERY = USAGES_JOIN_TABLE;
		qb.setTables(SQL_QUERY);
		cursor = qb.query(db, TydomContract.HOME_USAGE_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		addCursorWithItems(HomeItem.TYPE_USAGE, homeCursor, cursor);
		if(cursor != null)
			cursor.close();
				
		return homeCursor;
	}
		
	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		long siteId = getSiteIdFromUri(db, uri);
		long rowId = TydomContract.TydomHomeContract.getHomeRowId(uri);
		
		//get home
		selection = completeSelection(selection, "site_uid", siteId);
		selection = completeSelection(selection, "home._ID", rowId);

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = JOIN_TABLE_EMPTY;
		qb.setTables(SQL_QUERY);
		return qb.query(db, projection, selection, selectionArgs, null, null, null);
	}
		
	public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs)
	{	
		long homeId = TydomContract.TydomHomeContract.getHomeRowId(uri);
		// The filter comes from the URI's home id, so an id of 42 gives "_id=42"; the result is
		// the number of rows SQLite updated, which is 0 when no such home exists.
		selection = "_id="+homeId;	
		return db.update("home", contentValues, selection, null);
	}
		
	/**
	 * Adds plain home rows, tagged TYPE_NONE with item id -1 and empty info, from a cursor whose
	 * first three columns are home id, site id and position; a null or empty cursor adds nothing.
	 */
	public static void addCursor(HomeCursor homeCursor, Cursor cursor)
	{
		if(cursor == null || homeCursor == null || (cursor.getCount() == 0))
			return;
				
		try
		{
			cursor.moveToFirst();
			do{	
				//columns: home id, site id, position
				long homeId = cursor.getLong(0);
				long siteId = cursor.getLong(1);
				long position = cursor.getLong(2);
				homeCursor.add(homeId, siteId, position, HomeItem.TYPE_NONE, -1, "");
			}while(cursor.moveToNext());
		} catch(Exception e)
		{}
	}
		
	/**
	 * Copies every row of the cursor into homeCursor under the given item type; a null or empty
	 * cursor adds nothing, and if a read fails the rows already added stay in place.
	 */
	public static void addCursorWithItems(int type, HomeCursor homeCursor, Cursor cursor)
	{
		if(cursor== null || homeCursor == null || (cursor.getCount() == 0))
			return;
				
		try
		{
			cursor.moveToFirst();
			do{				
				//columns: home id, site id, position, item id, item info
						
				long homeId = cursor.getLong(0);
				long siteId = cursor.getLong(1);
				long position = cursor.getLong(2);
						
				int itemType = type;
				long itemId = cursor.getLong(3);
				String itemInfo =cursor.getString(4);
				homeCursor.add(homeId, siteId, position, itemType, itemId, itemInfo);
			}while(cursor.moveToNext());
					
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The home row is removed first, then its endpoint, group and usage links by home id; each
	 * delete stands alone, so an id with no home row still clears its link rows, and the result is
	 * always 1.
	 */
	private static int deleteHome(SQLiteDatabase db, long rowId)
	{
		//delete the home and the items which depend on it
		HomeModel.Delete_by_id deleteHome = new HomeModel.Delete_by_id(db);
		deleteHome.bind(rowId);
		deleteHome.program.execute();
		
		HomeEndpointModel.Delete_by_home_id deleteHomeEndpoint = new HomeEndpointModel.Delete_by_home_id(db);
		deleteHomeEndpoint.bind(rowId);
		deleteHomeEndpoint.program.execute();
		
		HomeGroupModel.Delete_by_home_id deleteHomeGroup = new HomeGroupModel.Delete_by_home_id(db);
		deleteHomeGroup.bind(rowId);
		deleteHomeGroup.program.execute();
		
		db.delete("home_usage", "home_uid=?", new String[]{String.valueOf(rowId)});
		
		return 1;
	}
}
