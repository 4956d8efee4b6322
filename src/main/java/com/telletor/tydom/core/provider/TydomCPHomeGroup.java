/*
 * Maps provider requests onto the home_group link table. insert returns a URI for the new row, and
 * delete reads the home and group ids out of a literal selection string. The queries filter by the
 * home id or row id found in the URI.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.HomeGroupModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPHomeGroup extends TydomCPGeneric
{
	private static final Logger log = LoggerFactory.getLogger(TydomCPHomeGroup.class);
	private static final String JOIN_TABLE = "home_group join group_ on group_._id = home_group.group_uid";

	public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values)
	{
		String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
		long userId = TydomContract.getUserParameterFromUri(uri);
				
		long rowId = db.insert("home_group", null, values);
		// A -1 row id from SQLiteDatabase.insert means the insert failed, and the caller gets
		// null.
		if(rowId!=-1)
		{
			return TydomContract.TydomHomeGroupContract.getUriWithRowId(address, rowId, userId);
		}else
		{
			return null;
		}
	}
		
	/**
	 * Accepts "home_uid=<n> and group_uid=<n>" to remove one link, or "home_uid=<n>" to remove all
	 * links of that home. Numbers must be literal, because "?" placeholders fail Long.valueOf,
	 * which is logged and returns 0. For example, "home_uid=3 and group_uid=8" binds 3 and 8, and
	 * any other clause shape deletes nothing yet returns 1.
	 */
	public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection)
	{
		try{
			// Only lower-case "and" separates clauses; any further clauses after the second are
			// ignored.
			String[] list = selection.split("and");
			if(list.length>=2)
			{
				String[] homeList = list[0].split("=");
				String[] groupList = list[1].split("=");	
				if(homeList[0].contains("home_uid") && groupList[0].contains("group_uid"))
				{	
					HomeGroupModel.Delete_by_home_group_id deleteDeviceHomeGroup = new HomeGroupModel.Delete_by_home_group_id(db);
					deleteDeviceHomeGroup.bind(Long.valueOf(homeList[1].trim()), Long.valueOf(groupList[1].trim()));
					deleteDeviceHomeGroup.program.execute();
				}	
			}else if(list.length==1)
			{
				if(list[0].contains("home_uid"))
				{	
					String[] homeList = list[0].split("=");
					HomeGroupModel.Delete_by_home_id deleteDeviceHomeGroup = new HomeGroupModel.Delete_by_home_id(db);
					deleteDeviceHomeGroup.bind(Long.valueOf(homeList[1].trim()));
					deleteDeviceHomeGroup.program.execute();
				}
			}				
		}catch (Exception e)
		{
			log.error("Failed to delete home_group rows for selection: " + selection, e);
			return 0;
		}				
		return 1;
	}
		
	public static int deleteAll(SQLiteDatabase db)
	{
		db.delete("home_group", null, null);	
		return 1;
	}
		
	public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		long homeId = TydomContract.TydomHomeContract.getHomeRowId(uri);		
		// When getHomeRowId returns -1, the caller's selection is used unchanged and groups of
		// every home can match.
		selection = (homeId!=-1)? completeSelection(selection, "home_uid", homeId):selection;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = "home_group";
		qb.setTables(SQL_QUERY);
		return qb.query(db, TydomContract.HOME_GROUP_OBJECT, selection, selectionArgs, null, null, null);
	}
		
	public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs)
	{
		// Filters on the link row's own _id from the URI and keeps the caller's projection and
		// selection.
		long rowId = TydomContract.TydomHomeGroupContract.getHomeGroupRowId(uri);
		selection = completeSelection(selection, "_id", rowId);
					
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String SQL_QUERY = "home_group";
		qb.setTables(SQL_QUERY);
		return qb.query(db, projection, selection, selectionArgs, null, null, null);
	}
}
