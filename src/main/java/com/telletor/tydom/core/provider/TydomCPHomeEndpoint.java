/*
 * Maps provider requests onto the home_endpoint link table. insert returns a URI for the new row,
 * and delete reads the home and endpoint ids out of a literal selection string. The queries filter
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
import com.telletor.tydom.contract.model.HomeEndpointModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPHomeEndpoint extends TydomCPGeneric
{
	private static final Logger log = LoggerFactory.getLogger(TydomCPHomeEndpoint.class);
	private static final String JOIN_TABLE = "home_endpoint join endpoint on endpoint._id = home_endpoint.endpoint_uid";
		
	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values)
	{
		String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
				
		long rowId = db.insert("home_endpoint", null, values);
		// A -1 row id from SQLiteDatabase.insert means the insert failed, and the caller gets
		// null.
		if(rowId!=-1)
		{
			return TydomContract.TydomHomeEndpointContract.getUriWithRowId(address, rowId, userId);
		}else
		{
			return null;
		}
	}
		
	/**
	 * Expects "home_uid=<n> and endpoint_uid=<n>" or just "home_uid=<n>" with literal numbers,
	 * since no selectionArgs are taken. For example, "home_uid=5 and endpoint_uid=12" splits into
	 * "home_uid=5 " and " endpoint_uid=12" and removes that one link, while "home_uid=5" removes
	 * every link of home 5. Other shapes delete nothing but still return 1. A null selection or a
	 * non-numeric value is logged and returns 0.
	 */
	public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection)
	{
		try{
			// The split is case-sensitive, so "AND" leaves one clause whose value "5 AND
			// endpoint_uid" fails Long.valueOf, and the method returns 0.
			String[] list = selection.split("and");
			if(list.length>=2)
			{
				String[] homeList = list[0].split("=");
				String[] endpointList = list[1].split("=");	
				if(homeList[0].contains("home_uid") && endpointList[0].contains("endpoint_uid"))
				{	
					HomeEndpointModel.Delete_by_home_endpoint_id deleteDeviceHomeEndpoint = new HomeEndpointModel.Delete_by_home_endpoint_id(db);
					deleteDeviceHomeEndpoint.bind(Long.valueOf(homeList[1].trim()), Long.valueOf(endpointList[1].trim()));
					deleteDeviceHomeEndpoint.program.execute();
				}	
			}else if(list.length==1)
			{
				if(list[0].contains("home_uid"))
				{	
					String[] homeList = list[0].split("=");
					HomeEndpointModel.Delete_by_home_id deleteDeviceHomeEndpoint = new HomeEndpointModel.Delete_by_home_id(db);
					deleteDeviceHomeEndpoint.bind(Long.valueOf(homeList[1].trim()));
					deleteDeviceHomeEndpoint.program.execute();
				}
			}				
		}catch (Exception e)
		{
			log.error("home_endpoint delete failed for selection: {}", selection, e);
			return 0;
		}
		return 1;
	}
		
	public static int deleteAll(SQLiteDatabase db)
	{
		db.delete("home_endpoint", null, null);
		return 1;
	}
		
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		long homeId = TydomContract.TydomHomeContract.getHomeRowId(uri);
		
		// When getHomeRowId returns -1, the caller's selection is used unchanged and links of
		// every home can match.
		selection = (homeId!=-1)? completeSelection(selection, "home_uid", homeId):selection;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = "home_endpoint";
		qb.setTables(SQL_QUERY);
		return qb.query(db, TydomContract.HOME_ENDPOINT_OBJECT, selection, selectionArgs, null, null, null);
	}
		
	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		// Filters on the link row's own _id from the URI and keeps the caller's projection and
		// selection.
		long rowId = TydomContract.TydomHomeEndpointContract.getHomeEndpointRowId(uri);
		selection = completeSelection(selection, "_id", rowId);
					
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = "home_endpoint";
		qb.setTables(SQL_QUERY);
		return qb.query(db, projection, selection, selectionArgs, null, null, null);
	}
}
