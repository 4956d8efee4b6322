/*
 * Serves content-provider requests on rooms stored in SQLite. Each room row is paired with a
 * room_user row, and rooms link to endpoints and groups through the room_endpoint and room_group
 * tables. Insert writes the room and then its room_user row. deleteRoom removes a room together
 * with its user, endpoint and group links, and site-wide deletion first collects the site's rooms
 * and then calls deleteRoom for each one. Query merges three joins into one RoomCursor through
 * addCursorWithItems and addCursor, which read fixed column positions that depend on the
 * projection constants in TydomContract. Every join is an inner join on room_user, so a room
 * without that row is never returned.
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
import com.telletor.tydom.contract.managers.RoomItem;
import com.telletor.tydom.contract.model.Room;
import com.telletor.tydom.contract.model.RoomEndpointModel;
import com.telletor.tydom.contract.model.RoomGroupModel;
import com.telletor.tydom.contract.model.RoomModel;
import com.telletor.tydom.contract.model.RoomUserModel;
import com.telletor.tydom.core.provider.cursor.RoomCursor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPRoom extends TydomCPGeneric{

	/** SLF4J Logger */
	private static final Logger	log	= LoggerFactory.getLogger(TydomCPRoom.class);

	/**
	 * Each row pairs a room with one linked group; a room with no room_group row drops out because
	 * every join here is inner.
	 */
	private static final String	GROUPS_JOIN_TABLE	= "room join room_user on room._id = room_user.room_uid" +
													" join room_group on room_group.room_uid = room._id" +
													" join group_ on room_group.group_uid = group_._id";

	private static final String ENDPOINTS_JOIN_TABLE = "room join room_user on room._id = room_user.room_uid" +
			" join room_endpoint on room_endpoint.room_uid = room._id" +
			" join endpoint on room_endpoint.endpoint_uid = endpoint._id";

	private static final String JOIN_TABLE_USER = "room join room_user on room._id = room_user.room_uid";

	/**
	 * Left joins keep rooms that have no endpoint or group link, leaving the link columns null;
	 * query filters on those nulls to find empty rooms.
	 */
	private static final String JOIN_TABLE_EMPTY = "room join room_user on room._id = room_user.room_uid" +
			" left join room_endpoint on room_endpoint.room_uid = room._id" +
			" left join room_group on room_group.room_uid = room._id ";

	public static Uri insert(final SQLiteDatabase db, @NonNull final Uri uri, final ContentValues values)
	{
		final String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
		final long userId = TydomContract.getUserParameterFromUri(uri);

		// Random id
		if(values.getAsLong("_id") == null){
			// The key is added to the caller's own ContentValues; an _id that is already supplied
			// is kept as it is.
			values.put("_id", getRandomId());
		}

		// Create room
		final long id = db.insert("room", null, values);
		// db.insert gives -1 on failure, in which case no room_user row is made and null is
		// returned.
		if (id != -1){
			// Create room-user
			createRoomUser(db, id);

			// The returned Uri carries the site address and user parameter read from the request
			// Uri, plus the new row id.
			return TydomContract.TydomRoomContract.getUriWithId(address, id, userId);
		}else return null;
	}

	public static int deleteRoomWithUid(final SQLiteDatabase db, @NonNull final Uri uri) {
		final long roomUid = TydomContract.TydomRoomContract.getRoomUid(uri);

		// Returns 1 through deleteRoom even when no room has that uid.
		return deleteRoom(db, roomUid);
	}

	public static int deleteWithSiteUid(final SQLiteDatabase db, @NonNull final Uri uri) {
		// get SiteId from uri
		final long siteId = getSiteIdFromUri(db, uri);

		// find all room belong to site
		final String Query = "site_uid=" + siteId;
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(JOIN_TABLE_USER);

		// A null projection returns all columns of the room and room_user join. The list is built
		// and the cursor closed before any delete runs, so the deletes never touch an open cursor.
		final Cursor cursor = sqLiteQueryBuilder.query(db, null, Query, null, null, null, null);

		final List<Room.WithUser> rooms = TydomContractUtils.getRoomsWithUserFromCursor(cursor);

		// close cursor
		if(cursor != null) cursor.close();

		// remove all room
		for(Room.WithUser room : rooms){
			deleteRoom(db, room.room()._id());
		}

		// Returns 1 whether zero rooms or many were removed.
		return 1;
	}

	public static int deleteAll(final SQLiteDatabase db) {

		// Only room and room_user are cleared here; room_endpoint and room_group are emptied by
		// the deleteAll methods of TydomCPRoomEndpoint and TydomCPRoomGroup.
		db.delete("room", null, null);

		db.delete("room_user", null, null);

		return 1;
	}

	/**
	 * Each room made by insert gets one room_user row here, and query, queryById and
	 * deleteWithSiteUid all inner-join on it.
	 */
	private static void createRoomUser(final SQLiteDatabase db, final long id){

		// Create room-user content
		final ContentValues valuesRU = new ContentValues();
		valuesRU.put("room_uid", id);
		valuesRU.put("position", -1);

		// Create room-user
		db.insert("room_user", null, valuesRU);
	}


	/**
	 * Builds one RoomCursor from three passes: one row per room-endpoint pair (type 0), one row
	 * per room-group pair (type 1), then rooms with neither (type -1, item id -1). A room linked
	 * to both endpoints and groups appears in both of the first two passes. No ORDER BY is
	 * applied.
	 */
	public static Cursor query(final SQLiteDatabase db, @NonNull final Uri uri, final String[] projection, String selection, final String[] selectionArgs) {

		// Get siteUid
		final long siteUid = getSiteIdFromUri(db, uri);

		// Create combined cursor
		final RoomCursor cursorFinal = new RoomCursor();

		// Append site_uid only
		selection = completeSelection(selection, "room.site_uid", siteUid);

		// One builder is reused, and setTables is called before each of the three queries to swap
		// the join.
		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		// First step : get room with items
		sqLiteQueryBuilder.setTables(ENDPOINTS_JOIN_TABLE);

		// Columns come from ROOM_ENDPOINT_WITHALL_OBJECT, not the caller's projection.
		// addCursorWithItems reads positions 0 to 4 and 7, so the constant must keep that order.
		Cursor cursor = sqLiteQueryBuilder.query(db, TydomContract.ROOM_ENDPOINT_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		addCursorWithItems(RoomItem.TYPE_ENDPOINT, cursorFinal, cursor);

		// close cursor
		if(cursor != null) cursor.close();

		// Second step : get room with groups
		sqLiteQueryBuilder.setTables(GROUPS_JOIN_TABLE);

		// Uses the same selection and args as the endpoint pass, including the room.site_uid
		// filter added above.
		cursor = sqLiteQueryBuilder.query(db, TydomContract.ROOM_GROUP_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		addCursorWithItems(RoomItem.TYPE_GROUP, cursorFinal, cursor);

		// close cursor
		if(cursor != null) cursor.close();

		// Third step : get empty room (without groups and items)
		selection = completeSelectionWithIsNull(selection, "room_endpoint.room_uid");
		// The null filters are appended to a selection that already holds the site filter.
		// Combined with the left joins of JOIN_TABLE_EMPTY, they keep only rooms with neither link
		// row, so these rooms are not repeated from the first two passes.
		selection = completeSelectionWithIsNull(selection, "room_group.room_uid");

		sqLiteQueryBuilder.setTables(JOIN_TABLE_EMPTY);

		// ROOM_WITHALL_OBJECT must give the five columns that addCursor reads at positions 0 to 4.
		cursor = sqLiteQueryBuilder.query(db, TydomContract.ROOM_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
		addCursor(cursorFinal, cursor);

		// close cursor
		if(cursor != null) cursor.close();

		return cursorFinal;
	}

	public static Cursor queryById(final SQLiteDatabase db,@NonNull final Uri uri,final String[] projection,String selection,final String[] selectionArgs) {
		//Get SiteUid
		final long siteUid = getSiteIdFromUri(db, uri);

		// Restrict to site and room id
		selection = completeSelection(selection, "site_uid", siteUid);
		// SQLite column names are case-insensitive, so room._ID matches room._id.
		selection = completeSelection(selection, "room._ID", TydomContract.TydomRoomContract.getRoomUid(uri));

		final SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

		sqLiteQueryBuilder.setTables(JOIN_TABLE_USER);

		// Unlike query, this returns the builder's cursor directly, using the caller's projection.
		return sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
	}

	public static int updateById(final SQLiteDatabase db, @NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// Get Room id
		final long id = TydomContract.TydomRoomContract.getRoomUid(uri);

		// The caller's selection and selectionArgs are not applied; only the id from the Uri picks
		// the row.
		final String where = "_id=" + id;

		return db.update("room",values,where,null);
	}

	public static int updateByUserId(final SQLiteDatabase db, @NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		// Get Room User id
		final long id = TydomContract.TydomRoomContract.getRoomUserId(uri);

		// The id from getRoomUserId is matched against room_uid, so this changes the room_user row
		// of that room, such as its position.
		final String where = "room_uid=" + id;

		return db.update("room_user",values,where,null);
	}


	/**
	 * Copies each row of cursor into finalCursor as a room with no item; it does nothing if either
	 * cursor is null or the source is empty.
	 */
	public static void addCursor(final RoomCursor finalCursor, final Cursor cursor){

		if (cursor != null && finalCursor != null && cursor.getCount() != 0){

			// Any exception, such as a projection too short for these indexes, ends the copy; rows
			// added before it stay in finalCursor and nothing is rethrown.
			try {
				// Loop with all room
				cursor.moveToFirst();
				// The getCount check above means moveToFirst lands on a row, so the do-while reads
				// at least one.
				do {
					// Add rooms into final cursor
					finalCursor.add(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
							cursor.getString(3), cursor.getLong(4), RoomItem.TYPE_NONE, -1L);

				} while (cursor.moveToNext());
			} catch (final Exception e){

			}
		}
	}

	/**
	 * Each copied row carries the given type, and column 7 of the source cursor supplies the item
	 * id stored beside it.
	 */
	public static void addCursorWithItems(final int type, final RoomCursor finalCursor, final Cursor cursor){

		if (cursor != null && finalCursor != null && cursor.getCount() != 0){

			try {
				// Loop with all room
				cursor.moveToFirst();
				do {
					// Add rooms into final cursor
					finalCursor.add(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
							cursor.getString(3), cursor.getLong(4), type, cursor.getLong(7));

				} while (cursor.moveToNext());
			} catch (final Exception e){

			}
		}
	}


	/**
	 * Runs four compiled deletes bound to roomUid, in this order: room_user links, the room row,
	 * room_endpoint links, then room_group links. Returns 1 whatever each delete removed.
	 */
	static int deleteRoom(final SQLiteDatabase db, final long roomUid) {
		// remove room-user links
		RoomUserModel.Delete_by_room_uid statementRoomUser = new RoomUserModel.Delete_by_room_uid(db);
		statementRoomUser.bind(roomUid);
		statementRoomUser.program.execute();

		// remove room
		RoomModel.Delete_by_id statementRoom = new RoomModel.Delete_by_id(db);
		statementRoom.bind(roomUid);
		statementRoom.program.execute();

		// delete all room endpoints reference
		RoomEndpointModel.Delete_by_room_id statementEndpoint = new RoomEndpointModel.Delete_by_room_id(db);
		statementEndpoint.bind(roomUid);
		statementEndpoint.program.execute();

		// REMOVE ALL room group reference
		RoomGroupModel.Delete_by_room_id statementGroup = new RoomGroupModel.Delete_by_room_id(db);
		statementGroup.bind(roomUid);
		statementGroup.program.execute();

		return 1;
	}



}
