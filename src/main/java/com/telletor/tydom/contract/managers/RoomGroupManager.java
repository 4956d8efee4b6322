/*
 * Stores and removes links between a room id and a group id through the Android ContentResolver,
 * on the room-group URI built from the site's address and user. Creation inserts a row and reads
 * it back through the URI the insert returns. Lookups and deletes filter with SQL selections made
 * by concatenating the ids into the text. createRoomGroup and getRoomGroups use the site without a
 * check, while the two delete-by-id methods return false when it is null.
 */
package com.telletor.tydom.contract.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.RoomGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomGroupManager {

    /**
     * Static, so every instance shares it: each constructor call replaces the resolver used by all
     * managers of this class already created.
     */
    private static ContentResolver _contentResolver = null;

    private Site _site;

    private static Logger log = LoggerFactory.getLogger(RoomGroupManager.class);

    public RoomGroupManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Create association between a room and a group
     * @param roomId
     * @param groupId
     * @return the created association, or null if the insert failed
     */
    public RoomGroup createRoomGroup(long roomId, long groupId) {
        ContentValues values = new ContentValues();
        values.put("room_uid", roomId);
        values.put("group_uid", groupId);

        Uri localUri = TydomContract.TydomRoomGroupContract.getUri(_site.address(), _site.user());
        // The insert returns the URI of the new row; a null result ends the method with null and
        // no query follows.
        Uri roomGroupIdUri = _contentResolver.insert(localUri, values);
        if (roomGroupIdUri == null) {
            log.debug("[createdRoomGroup] roomGroupIdUri is null!");
            return null;
        }

        log.debug("[createdRoomGroup] create roomGroup uri: {}", roomGroupIdUri.toString());

        // Re-reads the new row by its own URI so the returned RoomGroup carries the values as
        // stored rather than the ones put in values.
        final Cursor cursor = _contentResolver.query(roomGroupIdUri, null, null, null, null);
        RoomGroup roomGroup = TydomContractUtils.getFirstRoomGroupFromCursor(cursor);
        // Closed only when the query produced a cursor; the RoomGroup has already been read from
        // it.
        if (cursor != null) {
            cursor.close();
        }
        return roomGroup;
    }

    /**
     * @param roomId
     * @param groupId
     * @return list of roomGroup
     */
    public ArrayList<RoomGroup> getRoomGroups(long roomId, long groupId) {

        // Matches rows with both ids, e.g. roomId 3 and groupId 7 give the selection "room_uid=3
        // and room_group.group_uid=7".
        final Cursor cursor = _contentResolver.query(TydomContract.TydomRoomGroupContract.getUri(_site.address(), _site.user()), null,
                "room_uid=" + roomId + " and room_group.group_uid=" + groupId, null, null);
        // A null cursor yields null, while a cursor with no rows yields an empty list, so callers
        // must handle both.
        if (cursor != null) {
            ArrayList<RoomGroup> roomGroups = new ArrayList<RoomGroup>();
            // moveToFirst returns false on an empty cursor, which skips the do-while that would
            // otherwise map a row before any check.
            if (cursor.moveToFirst()) {
                do {
                    RoomGroup roomGroup = RoomGroup.SELECT_ALL_MAPPER.map(cursor);
                    roomGroups.add(roomGroup);
                } while (cursor.moveToNext());
            }

            cursor.close();
            return roomGroups;
        }
        return null;
    }


    /***
     * Delete an association between group and room
     * @param roomId
     * @param groupId
     * @return true if something was deleted
     */
    public boolean deleteByRoomGroupId(long roomId, long groupId) {

        if (_site == null) {
            log.debug("[deleteByRoomGroupId] site not exists!");
            return false;
        }


        final Uri uri = TydomContract.TydomRoomGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByRoomGroupId] delete deleteByRoomGroupId [{}] request", uri);
        // The count of deleted rows becomes a boolean: any nonzero count gives true, zero gives
        // false.
        return _contentResolver.delete(uri,
                "room_group.room_uid=" + roomId
                        + " and room_group.group_uid=" + groupId, null) != 0;
    }


    /***
     * Delete association, when delete a room uid
     * @param roomId
     * @return true if something was deleted
     */
    public boolean deleteByRoomId(long roomId) {

        if (_site == null) {
            log.debug("[deleteByRoom] site not exists!");
            return false;
        }

        final Uri uri = TydomContract.TydomRoomGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByRoom] delete deleteByRoom [{}] request", uri);
        return _contentResolver.delete(uri,
                "room_group.room_uid=" + roomId, null) != 0;
    }

    /***
     * Delete all association
     */
    public void deleteAll() {
        // Uses the contract's constant URI instead of the site-specific one from getUri, passes no
        // selection and does not look at the site.
        final Uri uri = TydomContract.TydomRoomGroupContract.URI;
        _contentResolver.delete(uri, null, null);
    }
}
