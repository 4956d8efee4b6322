/*
 * Maps provider requests onto the home_usage table. insert returns a URI for the new row, and
 * delete reads a home id and a usage value out of a literal selection string. The queries filter
 * by the home id or row id found in the URI.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.HomeUsageModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPHomeUsage extends TydomCPGeneric
{
	private static final Logger log = LoggerFactory.getLogger(TydomCPHomeUsage.class);
	private static final String JOIN_TABLE ="home_usage";

	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values)
	{
		String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
				
		long rowId = db.insert("home_usage", null, values);
		// A -1 row id from SQLiteDatabase.insert means the insert failed, and the caller gets
		// null.
		if(rowId!=-1)
		{
			return TydomContract.TydomHomeUsageContract.getUriWithRowId(address, rowId, userId);
		}else
		{
			return null;
		}
	}
		
	/**
	 * Accepts "home_uid=<n> and usage=<value>" to remove one usage, or "home_uid=<n>" to remove
	 * all usages of that home. Unlike the endpoint and group variants, the usage value is bound as
	 * trimmed text, so "home_uid=4 and usage=x" binds 4 and "x". Other shapes delete nothing but
	 * return 1, and a parse failure is logged and returns 0.
	 */
	public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection)
	{
		try{
			String[] list = selection.split("and");
			if(list.length>=2)
			{
				String[] homeList = list[0].split("=");
				String[] usageList = list[1].split("=");	
				// The second key only has to contain "usage", so any column name holding that word
				// is accepted.
				if(homeList[0].contains("home_uid") && usageList[0].contains("usage"))
				{	
					HomeUsageModel.Delete_by_home_usage_id deleteDeviceHomeEndpoint = new HomeUsageModel.Delete_by_home_usage_id(db);
					deleteDeviceHomeEndpoint.bind(Long.valueOf(homeList[1].trim()), usageList[1].trim());
					deleteDeviceHomeEndpoint.program.execute();
				}	
			}else if(list.length==1)
			{
				if(list[0].contains("home_uid"))
				{	
					String[] homeList = list[0].split("=");
					HomeUsageModel.Delete_by_home_id deleteDeviceHomeEndpoint = new HomeUsageModel.Delete_by_home_id(db);
					deleteDeviceHomeEndpoint.bind(Long.valueOf(homeList[1].trim()));
					deleteDeviceHomeEndpoint.program.execute();
				}
			}				
		}catch (Exception e)
		{
			log.error("Failed to delete from home_usage", e);
			return 0;
		}
		return 1;
	}
		
	public static int deleteAll(SQLiteDatabase db)
	{
		db.delete("home_usage", null, null);
		return 1;
	}
		
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		long homeId = TydomContract.TydomHomeContract.getHomeRowId(uri);		
		// When getHomeRowId returns -1, the caller's selection is used unchanged and usages of
		// every home can match.
		selection = (homeId!=-1)? completeSelection(selection, "home_uid", homeId):selection;

			
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = JOIN_TABLE;
		qb.setTables(SQL_QUERY);
		return qb.query(db, TydomContract.HOME_USAGE_OBJECT, selection, selectionArgs, null, null, null);
	}
		
	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		// Filters on the usage row's own _id from the URI and keeps the caller's projection and
		// selection.
		long rowId = TydomContract.TydomHomeUsageContract.getHomeUsageRowId(uri);
		selection = completeSelection(selection, "_id", rowId);
					
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = JOIN_TABLE;
		qb.setTables(SQL_QUERY);
		return qb.query(db, projection, selection, selectionArgs, null, null, null);
	}
}
