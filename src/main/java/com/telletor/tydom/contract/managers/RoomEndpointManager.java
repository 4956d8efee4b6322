/*
 * Reads, creates and deletes room-to-endpoint link rows through an Android ContentResolver,
 * building the URI from the site's address and user for each call except deleteAll. Creation
 * inserts a row and then queries the URI the insert returns to map it back to a RoomEndpoint;
 * lookups and deletions put the ids into SQL selection strings. The ContentResolver field is
 * static, so each constructor call replaces the resolver used by every instance.
 */
package com.telletor.tydom.contract.managers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.RoomEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomEndpointManager {

    private static Logger log = LoggerFactory.getLogger(RoomEndpointManager.class);

    private static ContentResolver _contentResolver;
    /**
     * Only the delete-by methods check this for null and return false; create and get need a
     * non-null site.
     */
    private Site _site;

    public RoomEndpointManager(ContentResolver contentResolver, Site site) {
        this._contentResolver = contentResolver;
        this._site = site;
    }

    public RoomEndpoint createRoomEndpoint(long roomId, long endpointId) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("room_uid", roomId);
        contentValues.put("endpoint_uid", endpointId);

        Uri URI_roomEndpoint = TydomContract.TydomRoomEndpointContract.getUri(_site.address(), _site.user());
        // A null result means the provider inserted nothing, and the method then returns null.
        Uri roomEndpointIdUri = _contentResolver.insert(URI_roomEndpoint, contentValues);

        if (roomEndpointIdUri == null) {
            log.debug("[createdRoomEndpoint] roomEndpointIdUri is null!");
            return null;
        }
        log.debug("[createdRoomEndpoint] create roomEndpoint uri: {}", roomEndpointIdUri.toString());

        // Reads the new row back through its own URI, with no projection, selection or sort, so
        // all its columns come back.
        Cursor roomEndpointAdded = _contentResolver.query(
                roomEndpointIdUri,
                null,
                null,
                null,
                null);

        RoomEndpoint roomEndpoint = TydomContractUtils.getFirstRoomEndpointFromCursor(roomEndpointAdded);
        // The cursor is closed only after the row has been mapped, and query may return null,
        // hence the check.
        if (roomEndpointAdded != null) {
            roomEndpointAdded.close();
        }
        return roomEndpoint;
    }

    public ArrayList<RoomEndpoint> getRoomEndpoints(long roomId, long endpointId) {
        // For room 4 and endpoint 9 the selection reads room_uid=4 and
        // room_endpoint.endpoint_uid=9.
        Cursor cursor = _contentResolver.query(
                TydomContract.TydomRoomEndpointContract.getUri(_site.address(), _site.user()),
                null,
                "room_uid=" + roomId + " and room_endpoint.endpoint_uid=" + endpointId,    // selection
                null,  // selection args
                null); // sort order

        // Returns null only when the query gave no cursor; a cursor with no rows yields an empty
        // list because moveToFirst returns false.
        if(cursor != null) {
            ArrayList<RoomEndpoint> list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    RoomEndpoint roomEndpoint = RoomEndpoint.SELECT_ALL_MAPPER.map(cursor);
                    list.add(roomEndpoint);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            return list;
        }

        return null;
    }

    public boolean deleteByRoomEndpointId(long roomId, long endpointId) {
        if (_site == null) {
            log.debug("[deleteByRoomEndpointId] site not exists!");
            return false;
        }

        Uri URI_endpoint = TydomContract.TydomRoomEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByRoomEndpointId] delete deleteByRoomEndpointId [{}] request", URI_endpoint);

        int nbRowsDeleted = _contentResolver.delete(
                URI_endpoint,
                "room_endpoint.room_uid=" + roomId + " and room_endpoint.endpoint_uid=" + endpointId,
                null
        );

        // True when at least one matching row was removed, false when none matched.
        return nbRowsDeleted != 0 ? true : false;
    }

    public boolean deleteByRoomId(long roomId) {
        if (_site == null) {
            log.debug("[deleteByRoom] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomRoomEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByRoom] delete deleteByRoom [{}] request", uri);

        int nbRowsDeleted = _contentResolver.delete(
                uri,
                "room_endpoint.room_uid=" + roomId,
                null
        );

        return nbRowsDeleted != 0 ? true : false;
    }

    /**
     * Uses the contract's base URI instead of the site-scoped one and passes no selection, so
     * every row the provider matches there is deleted and no count is returned.
     */
    public void deleteAll() {
        Uri uri = TydomContract.TydomRoomEndpointContract.URI;
        _contentResolver.delete(uri,null, null);
    }
}
