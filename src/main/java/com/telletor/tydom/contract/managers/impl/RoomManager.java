/*
 * Manages rooms of one site and user through the content provider. It writes room fields (name,
 * picto) on the room Uri and the per-user position on a separate room-user Uri. Reads go through
 * queries whose cursor rows are turned into model objects by TydomContractUtils. getRoomsObject
 * then folds rows that carry the same room id into AppRoom objects with their items. A room's
 * items are replaced wholesale by RoomEndpointManager and RoomGroupManager. The site is per
 * instance, while the ContentResolver field is static and shared by all instances.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppRoom;
import com.telletor.tydom.contract.managers.IRoomManager;
import com.telletor.tydom.contract.managers.RoomEndpointManager;
import com.telletor.tydom.contract.managers.RoomGroupManager;
import com.telletor.tydom.contract.managers.RoomItem;
import com.telletor.tydom.contract.model.Room;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomManager implements IRoomManager
{
	private static Logger log = LoggerFactory.getLogger(RoomManager.class);
	
	private Site _site;
	/**
	 * Static, so constructing another RoomManager replaces the resolver used by every existing
	 * instance, even those bound to another site.
	 */
	private static ContentResolver _contentResolver;
	
	public RoomManager(ContentResolver contentResolver,Site site)
	{
		_site = site;
		_contentResolver = contentResolver;
	}
	
	/**
	 * Creates a room in three steps: it inserts the room row, reads the row back to get its name
	 * and picto, then writes the position on the room-user Uri. It returns null if the insert
	 * gives no Uri, if the read-back finds nothing, or if the position update changes zero rows;
	 * the inserted room row is not removed in those cases.
	 */
	public AppRoom createRoom(long id, String name, String picto, long position)
	{
		// Insert Room
		ContentValues roomContentValues = new ContentValues();
		// An id of -1 leaves _id unset so the provider chooses it; any other value is inserted as
		// an explicit id.
		if(id!=-1)
		{
			roomContentValues.put("_id", id);
		}
		roomContentValues.put("site_uid", _site._id());
		roomContentValues.put("name", name);
		roomContentValues.put("picto", picto);

		Uri roomUri = TydomContract.TydomRoomContract.getUri(_site.address(), _site.user());
		Uri roomIdUri = _contentResolver.insert(roomUri, roomContentValues);
		if (roomIdUri == null)
		{
			log.debug("[createdRoom] roomIdUri is null!");
			return null;
		}
		long roomUid = TydomContract.TydomRoomContract.getRoomUid(roomIdUri);
		log.debug("[createdRoom] create Room uri: {}", roomIdUri.toString());
		
		AppRoom appRoomOut = null;
		// Get Room
		Room.WithUser room = getRoomById(roomUid);
		if (room != null)
		{
			// Update Position
			roomContentValues.clear();
			// The values are cleared first so the room-user update carries only position, not the
			// _id, name and picto used for the insert.
			roomContentValues.put("position", position);
			Uri roomUserUri = TydomContract.TydomRoomContract.getUriWithRoomUserId(_site.address(), roomUid, _site.user());
			int res = _contentResolver.update(roomUserUri, roomContentValues, null, null);
			if (res == 0)
			{
				return null;
			}
			else
			{
				String roomName = room.room().name();
				String roomPicto = room.room().picto();
				// The position is the one just written by the position update.
				appRoomOut = new AppRoom(roomUid, roomName, roomPicto, position, null);
			}
		}
		return appRoomOut;
	}
	
	/**
	 * Delegates with id -1, so the provider assigns the room id.
	 */
	public AppRoom createRoom(String name, String picto, long position)
	{
		return createRoom(-1, name,picto, position);
	}
	
	/**
	 * Writes name and picto, then position, then replaces the items, stopping with false at the
	 * first update that changes zero rows. Updates already made are not undone, so a false result
	 * can leave the name changed but not the position.
	 */
	public boolean updateRoom(AppRoom appRoom)
	{
		ContentValues roomContentValues = new ContentValues();
		roomContentValues.put("name", appRoom.getName());
		roomContentValues.put("picto", appRoom.getPicto());
		Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(_site.address(), appRoom.getId(), _site.user());
		int res = _contentResolver.update(roomUri, roomContentValues, null, null);
		if (res == 0)
		{
			return false;
		}
		
		ContentValues roomUserContentValues = new ContentValues();
		roomUserContentValues.put("position", appRoom.getPosition());
		Uri roomUserUri = TydomContract.TydomRoomContract.getUriWithRoomUserId(_site.address(), appRoom.getId(), _site.user());
		res = _contentResolver.update(roomUserUri, roomUserContentValues, null, null);
		if (res == 0)
		{
			return false;
		}
		
		// The final result comes from setItems, which always returns true.
		return setItems(appRoom.getId(), appRoom.getItems());
	}
	
	/**
	 * Uses the site passed in rather than the instance's site; it returns false both when the
	 * query yields no cursor and when the cursor has zero rows.
	 */
	public boolean roomExistInTable(Site site, long id)
	{
		Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(site.address(), id, site.user());
		Cursor cursor = _contentResolver.query(roomUri, null, null, null, null);
		if (cursor != null)
		{
			int count = cursor.getCount();
			cursor.close();
			if (count == 0)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null selector returns every room of the instance's site and user, grouped into one AppRoom
	 * per room id.
	 */
	public ArrayList<AppRoom> getRooms()
	{
		List<Room.WithAll> rooms = getRoomWithAllWithSelector(null);
		return getRoomsObject(rooms);
	}
	
	public boolean setRoomName(AppRoom appRoom, String name)
	{
		return setRoomName(appRoom.getId(), name);
	}
	
	public boolean setRoomName(long id, String name)
	{
		ContentValues roomContentValues = new ContentValues();
		roomContentValues.put("name", name);
		Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(_site.address(), id, _site.user());
		int res = _contentResolver.update(roomUri, roomContentValues, null, null);
		if (res == 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean setRoomPicto(AppRoom appRoom, String picto)
	{
		return setRoomPicto(appRoom.getId(), picto);
	}
	
	public boolean setRoomPicto(long id, String picto)
	{
		ContentValues roomContentValues = new ContentValues();
		roomContentValues.put("picto", picto);
		Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(_site.address(), id, _site.user());
		int res = _contentResolver.update(roomUri, roomContentValues, null, null);
		if (res == 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Position lives on the room-user row, so this updates the room-user Uri rather than the room
	 * Uri used for name and picto.
	 */
	public boolean setRoomPosition(AppRoom appRoom, long position)
	{
		ContentValues roomUserContentValues = new ContentValues();
		roomUserContentValues.put("position", position);
		Uri roomUserUri = TydomContract.TydomRoomContract.getUriWithRoomUserId(_site.address(), appRoom.getId(), _site.user());
		int res = _contentResolver.update(roomUserUri, roomUserContentValues, null, null);
		if (res == 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces the room's items: it deletes all endpoint and group links for roomId, then
	 * recreates one link per item. An empty list leaves the room with no items. Items whose type
	 * is neither TYPE_ENDPOINT nor TYPE_GROUP are skipped, and the method returns true whatever
	 * the create calls do.
	 */
	public boolean setItems(long roomId, ArrayList<RoomItem> roomItems)
	{
		RoomEndpointManager endpointManager = new RoomEndpointManager(_contentResolver,_site);
		RoomGroupManager groupManager = new RoomGroupManager(_contentResolver,_site);
		endpointManager.deleteByRoomId(roomId);
		groupManager.deleteByRoomId(roomId);
		
		// type 0: endpoint, type 1: group
		for (RoomItem item : roomItems)
		{
			if (item.getType() == RoomItem.TYPE_ENDPOINT)
			{
				endpointManager.createRoomEndpoint(roomId, item.getId());
			}
			else if (item.getType() == RoomItem.TYPE_GROUP)
			{
				groupManager.createRoomGroup(roomId, item.getId());
			}
		}
		return true;
	}
	
	/**
	 * Returns true when the provider reports at least one deleted row, and false when the manager
	 * has no site.
	 */
	public boolean deleteRoom(long id)
    {
        if (_site == null)
        {
            log.debug("[deleteRoom] site not exists!");
            return false;
        }
        
        Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(_site.address(), id, _site.user());
        log.debug("[deleteRoom] delete room [{}] request", id);
        int res = _contentResolver.delete(roomUri, null, null);
        return res != 0;
    }
	
	/**
	 * Deletes through the site and user Uri without an id, so it targets all of that site's rooms
	 * rather than a single room.
	 */
	public boolean deleteRooms()
    {
        if (_site == null)
        {
            log.debug("[deleteRoom] site not exists!");
            return false;
        }
        
        Uri roomUri = TydomContract.TydomRoomContract.getUri(_site.address(), _site.user());
        log.debug("[deleteRoom] delete [{}] request");
        int res = _contentResolver.delete(roomUri, null, null);
        return res != 0;
    }

	public boolean deleteRoom(AppRoom room)
	{
		return deleteRoom(room.getId());
	}

	public AppRoom getRoom(long id)
	{
		// The id is a long concatenated into the selection, so the selection contains only digits;
		// the rows for that one id fold into a single AppRoom, and null is returned when there are
		// none.
		List<Room.WithAll> rooms = getRoomWithAllWithSelector("room._id=" + id);
		if (rooms.size() > 0)
		{
			return getRoomsObject(rooms).get(0);
		}
		return null;
	}

	/**
	 * Reads the room together with its user-specific data; the cursor is closed once the rows have
	 * been converted into a list, and null is returned when the list is empty.
	 */
	public Room.WithUser getRoomById(long id)
	{
		Uri roomUri = TydomContract.TydomRoomContract.getUriWithId(_site.address(), id, _site.user());
		Cursor cursor = _contentResolver.query(roomUri, null, null, null, null);
        List<Room.WithUser> roomUsers = TydomContractUtils.getRoomsWithUserFromCursor(cursor);
        if (cursor != null)
        {
            cursor.close();
        }
        
		if (roomUsers.size() > 0)
		{
			return roomUsers.get(0);
		}
		return null;
	}

	private List<Room.WithAll> getRoomWithAllWithSelector(String selector)
	{
		Uri roomUri = TydomContract.TydomRoomContract.getUri(_site.address(), _site.user());
		Cursor cursor = _contentResolver.query(roomUri, null, selector, null, null);
        List<Room.WithAll> rooms = TydomContractUtils.getRoomsWithAllFromCursor(cursor);
        if (cursor != null)
        {
            cursor.close();
        }
		return rooms;
	}
	
	private List<Room> getRoomWithSelector(String selector)
	{
		// Queries the contract's base URI rather than the site and user Uri, so the result is not
		// limited to this site.
		Uri roomUri = TydomContract.TydomRoomContract.URI;
		Cursor cursor = _contentResolver.query(roomUri, null, selector, null, null);
        List<Room> rooms = TydomContractUtils.getRoomsFromCursor(cursor);
        if (cursor != null)
        {
            cursor.close();
        }
		return rooms;
	}
	
	@Override
	public void deleteAll()
	{
		// Deletes through the base room URI, not one scoped to the site, and ignores the number of
		// deleted rows.
		Uri uri = TydomContract.TydomRoomContract.URI;
		_contentResolver.delete(uri, null, null);
	}
	
	/**
	 * Each input row pairs a room with one item, so rows that share an id are merged: the first
	 * row for an id supplies name, picto and position, and every row adds a RoomItem. For example,
	 * rows (5, endpoint 10), (5, group 3), (7, endpoint 11) give room 5 with two items and room 7
	 * with one.
	 */
	private ArrayList<AppRoom> getRoomsObject(List<Room.WithAll> roomWithItems)
	{
		HashMap<Long, AppRoom> rooms = new HashMap<Long, AppRoom>();
		for (Room.WithAll room : roomWithItems)
		{
			Long pId = room.getId();
			AppRoom testRoom;
			if (rooms.containsKey(pId) == false)
			{
				String name = room.getName();
				String picto = room.getPicto();
				testRoom = new AppRoom(pId, name, picto, room.getPosition(), null);
				rooms.put(pId, testRoom);	
			}
			else
			{
				testRoom = rooms.get(pId);
			}
			testRoom.addItem(new RoomItem(room.getItemType(), room.getItemId()));
		}
		
		ArrayList<AppRoom> aRooms = new ArrayList<AppRoom>();
		// The output order follows HashMap iteration, so it need not match the order of the query
		// rows.
		for (AppRoom room : rooms.values())
		{
			aRooms.add(room);
		}
		return aRooms;
	}

	
}
