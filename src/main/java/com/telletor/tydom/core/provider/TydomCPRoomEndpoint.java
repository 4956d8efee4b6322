/*
 * Handles content-provider requests on room_endpoint, the table that links rooms to endpoints.
 * Insert writes the given values unchanged and returns a Uri built from the request's site address
 * and user parameter. Delete reads the room and endpoint ids out of the selection text itself and
 * runs compiled statements from RoomEndpointModel. The queries filter by the room id or link id
 * taken from the Uri.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.RoomEndpointModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPRoomEndpoint extends TydomCPGeneric {

	/** SLF4J Logger */
	private static final Logger	log	= LoggerFactory.getLogger(TydomCPRoomEndpoint.class);


	private static final String JOIN_TABLE = "room_endpoint join endpoint on endpoint._id = room_endpoint.endpoint_uid";

	public static Uri insert(final SQLiteDatabase db, @NonNull final Uri uri, final ContentValues values)
	{
		// Create room endpoint
		long id = db.insert("room_endpoint", null, values);
		if (id != -1){

			return TydomContract.TydomRoomEndpointContract.getUriWithRoomEndpointUid(TydomContract.TydomSiteContract.getSiteAddress(uri), id, TydomContract.getUserParameterFromUri(uri));

		} else return null;
	}

	/**
	 * The selection must be literal text with room_uid first, such as room_uid=5 and
	 * endpoint_uid=9. It is split on lowercase "and" and then each part on "=", giving the ids 5
	 * and 9. A lone room_uid=5 deletes every link of room 5.
	 */
	public static int delete(final SQLiteDatabase db, @NonNull final Uri uri, final String selection) {

		try{

			final String[] splitSelection = selection.split("and");

			if (splitSelection.length >= 2){
				String[] roomUid = splitSelection[0].split("=");
				String[] endpointUid = splitSelection[1].split("=");
				// A two-part selection in any other order deletes nothing, yet the method still
				// returns 1.
				if (roomUid[0].contains("room_uid") && endpointUid[0].contains("endpoint_uid")){
					// Request with roomId and objectUid in selection
					RoomEndpointModel.Delete_by_room_endpoint_id statement = new RoomEndpointModel.Delete_by_room_endpoint_id(db);
					try {
						statement.bind(Long.valueOf(roomUid[1].trim()), Long.valueOf(endpointUid[1].trim()));
						statement.program.execute();
					} finally {
						// The compiled program is closed even when execute throws.
						statement.program.close();
					}
				}
			}else if (splitSelection.length == 1 && splitSelection[0].contains("room_uid")){
				String[] roomUid = splitSelection[0].split("=");
				RoomEndpointModel.Delete_by_room_id statement = new RoomEndpointModel.Delete_by_room_id(db);
				try {
					statement.bind(Long.valueOf(roomUid[1].trim()));
					statement.program.execute();
				} finally {
					statement.program.close();
				}
			}
			return 1;

		} catch (final Exception e) {
			// A null selection, a ? placeholder or any other non-numeric id makes parsing throw,
			// so the method returns 0 before anything is executed.
			return 0;
		}
	}

	public static int deleteAll(final SQLiteDatabase db) {

		db.delete("room_endpoint", null, null);
		return 1;
	}

	/**
	 * When getRoomUid gives -1, no room filter is added. Columns are fixed to
	 * ROOM_ENDPOINT_OBJECT.
	 */
	public static Cursor query(final SQLiteDatabase db, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {

		long id = TydomContract.TydomRoomContract.getRoomUid(uri);
		String newSelection = selection;

		// Append roomUid
		if (id != -1){
			newSelection = completeSelection(newSelection, "room_uid", id);
		}

		// Prepare request
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("room_endpoint");

		// Request
		return sqLiteQueryBuilder.query(db, TydomContract.ROOM_ENDPOINT_OBJECT, newSelection, selectionArgs, null, null, null);

	}

	public static Cursor queryById(final SQLiteDatabase db,@NonNull final Uri uri,final String[] projection,final String selection,final String[] selectionArgs) {

		// Get room endpoint id
		long roomEndpointId = TydomContract.TydomRoomEndpointContract.getRoomEndpointId(uri);

		// The link id comes from the Uri, and the caller's projection is used as given.
		String newSelection = completeSelection(selection, "_id" , roomEndpointId);

		// Prepare request
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("room_endpoint");

		// Request
		return sqLiteQueryBuilder.query(db, projection, newSelection, selectionArgs, null, null, null);
	}
}
