/*
 * Handles content-provider requests on room_group, the table that links rooms to groups, following
 * the same pattern as the endpoint links. Insert stores the values as given and returns a Uri
 * carrying the new row id. Delete takes its ids from the selection text and runs RoomGroupModel
 * statements, and the queries narrow by the room id or link id from the Uri.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.RoomGroupModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPRoomGroup extends TydomCPGeneric {

	/** SLF4J Logger */
	private static final Logger	log	= LoggerFactory.getLogger(TydomCPRoomGroup.class);


	private static final String JOIN_TABLE =    "room_group join group_ on group_._id = room_group.group_uid";

	public static Uri insert(final SQLiteDatabase db, @NonNull final Uri uri, final ContentValues values)
	{
		// Create room group
		long id = db.insert("room_group", null, values);
		if (id != -1){

			return TydomContract.TydomRoomGroupContract.getUriWithRoomGroupUid(TydomContract.TydomSiteContract.getSiteAddress(uri), id, TydomContract.getUserParameterFromUri(uri));

		} else return null;
	}

	/**
	 * The selection is parsed as text with room_uid first: for example, room_uid=3 and group_uid=8
	 * is split on "and" and then on "=", and binds 3 and 8. A lone room_uid=3 removes every group
	 * link of room 3.
	 */
	public static int delete(final SQLiteDatabase db, @NonNull final Uri uri, final String selection) {

		try{

			final String[] splitSelection = selection.split("and");

			if (splitSelection.length >= 2){
				final String[] roomUid = splitSelection[0].split("=");
				final String[] groupUid = splitSelection[1].split("=");
				// If the first part lacks room_uid or the second lacks group_uid, nothing is
				// deleted and 1 is still returned.
				if (roomUid[0].contains("room_uid") && groupUid[0].contains("group_uid")){
					// Request with roomId and groupUid in selection
					RoomGroupModel.Delete_by_room_group_id statement = new RoomGroupModel.Delete_by_room_group_id(db);
					try {
						statement.bind(Long.valueOf(roomUid[1].trim()), Long.valueOf(groupUid[1].trim()));
						statement.program.execute();
					} finally {
						// The compiled program is closed whether execute succeeds or throws.
						statement.program.close();
					}
				}
			}else if (splitSelection.length == 1 && splitSelection[0].contains("room_uid")){
				String[] roomUid = splitSelection[0].split("=");
				RoomGroupModel.Delete_by_room_id statement = new RoomGroupModel.Delete_by_room_id(db);
				try {
					statement.bind(Long.valueOf(roomUid[1].trim()));
					statement.program.execute();
				} finally {
					statement.program.close();
				}
			}

			return 1;

		} catch (final Exception e) {
			// A null selection or a non-numeric id such as a ? placeholder throws during parsing,
			// so the method returns 0 before any statement runs.
			return 0;
		}
	}

	public static int deleteAll(final SQLiteDatabase db) {

		db.delete("room_group", null, null);
		return 1;
	}

	public static Cursor query(final SQLiteDatabase db, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {

		long id = TydomContract.TydomRoomContract.getRoomUid(uri);
		String newSelection = selection;

		// Append roomUid
		if (id != -1){
			// getRoomUid gives -1 when no room is set, in which case all room_group rows matching
			// the caller's selection are returned, limited to the ROOM_GROUP_OBJECT columns.
			newSelection = completeSelection(newSelection, "room_uid", id);
		}

		// Prepare request
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("room_group");

		// Request
		return sqLiteQueryBuilder.query(db, TydomContract.ROOM_GROUP_OBJECT, newSelection, selectionArgs, null, null, null);

	}

	public static Cursor queryById(final SQLiteDatabase db,@NonNull final Uri uri,final String[] projection,final String selection,final String[] selectionArgs) {

		// Get room group id
		long roomGroupId = TydomContract.TydomRoomGroupContract.getRoomGroupId(uri);

		// Filters on the link row's own _id taken from the Uri and keeps the caller's projection.
		String newSelection = completeSelection(selection, "_id" , roomGroupId);

		// Prepare request
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("room_group");

		// Request
		return sqLiteQueryBuilder.query(db, projection, newSelection, selectionArgs, null, null, null);
	}
}
