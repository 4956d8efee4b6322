/*
 * Keeps the rows that tie a moment, an endpoint and an action together for one site.
 * createMomentActionEndpoint inserts a row and reads it back through the returned URI. The other
 * methods build SQL selection strings from the ids to list rows for a moment and endpoint, to test
 * whether an action is referenced, or to delete rows by moment, by moment and endpoint, or all at
 * once.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentActionEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentActionEndpointManager  {
    private static Logger log = LoggerFactory.getLogger(MomentActionEndpointManager.class);

    /**
     * Static, so each constructor replaces the resolver for every instance of this class.
     */
    private static ContentResolver _contentResolver;
    private Site _site;

    public MomentActionEndpointManager(ContentResolver contentResolver, Site site){
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Returns null when the insert gives no URI. Otherwise returns the row read back from that
     * URI, mapped by getFirstMomentActionEndpointFromCursor.
     */
    public MomentActionEndpoint createMomentActionEndpoint(long momentId, long endpointId, long actionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("moment_uid", momentId);
        contentValues.put("endpoint_uid", endpointId);
        contentValues.put("action_uid", actionId);

        Uri momentActionEndpointIdUri = _contentResolver.insert(TydomContract.TydomMomentActionEndpointContract.getUri(_site.address(), _site.user()),
                contentValues);

        if (momentActionEndpointIdUri == null) {
            log.debug("[createdMomentActionEndpoint] momentActionEndpointIdUri is null!");
            return null;
        }

        log.debug("[createdMomentActionEndpoint] create MomentActionEndpoint uri: {}", momentActionEndpointIdUri.toString());

        final Cursor cursor = _contentResolver.query(momentActionEndpointIdUri, null, null, null, null);
        MomentActionEndpoint momentActionEndpoint = TydomContractUtils.getFirstMomentActionEndpointFromCursor(cursor);
        if(cursor != null)
            cursor.close();

        return momentActionEndpoint;
    }

    public ArrayList<MomentActionEndpoint> getMomentActionEndpoints(long momentId, long endpointId) {

        // For moment 2 and endpoint 9 this gives moment_uid=2 and
        // moment_action_endpoint.endpoint_uid=9.
        String selection = "moment_uid=" + momentId + " and moment_action_endpoint.endpoint_uid=" + endpointId;

        final Cursor cursor = _contentResolver.query(TydomContract.TydomMomentActionEndpointContract.getUri(_site.address(), _site.user()), null, selection, null, null);

        // A null cursor yields null, while a cursor with no rows yields an empty list, because
        // moveToFirst guards the do-while.
        if (cursor != null) {
            ArrayList<MomentActionEndpoint> items = new ArrayList<MomentActionEndpoint>();
            MomentActionEndpoint momentActionEndpoint;
            if (cursor.moveToFirst()) {
                do {
                    momentActionEndpoint = MomentActionEndpoint.SELECT_ALL_MAPPER.map(cursor);

                    items.add(momentActionEndpoint);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return items;
        }
        return null;
    }

    /**
     * True when at least one row of the site refers to the action. False when none does, or when
     * the query returns no cursor.
     */
    public boolean isActionUsed(long actionId)
    {
        String selection = "action_uid=" + actionId;
        final Cursor cursor = _contentResolver.query(TydomContract.TydomMomentActionEndpointContract.getUri(_site.address(), _site.user()), null, selection, null, null);

        if(cursor == null)
            return false;

        int count = cursor.getCount();

        if(cursor != null)
            cursor.close();

        return count != 0;
    }

    /**
     * Removes only the rows linking this moment to this endpoint. Returns false when there is no
     * site or no row matched.
     */
    public boolean deleteByMomentEndpointId(long momentId, long endpointId) {
        if (_site == null) {
            log.debug("[deleteByMomentEndpointId] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomMomentActionEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByMomentEndpointId] delete deleteByMomentEndpointId [{}] request", uri);

        // Defines selection criteria for the rows you want to delete
        String selection = "moment_action_endpoint.moment_uid=" + momentId + " and moment_action_endpoint.endpoint_uid=" + endpointId;

        int rowsDeleted = _contentResolver.delete(uri, selection, null);
        return rowsDeleted != 0;
    }

    /**
     * Clears all endpoint actions of the moment, reporting whether any row was deleted.
     */
    public boolean deleteByMomentId(long momentId) {
        if (_site == null) {
            log.debug("[deleteByMoment] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomMomentActionEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByMoment] delete deleteByMoment [{}] request", uri);

        // Defines selection criteria for the rows you want to delete
        String selection = "moment_action_endpoint.moment_uid=" + momentId;

        int rowsDeleted = _contentResolver.delete(uri, selection, null);
        return rowsDeleted != 0;
    }

    /**
     * Deletes through the contract's base URI with no selection, not the site-scoped URI.
     */
    public void deleteAll(){

        String selection = null;

        _contentResolver.delete(
                TydomContract.TydomMomentActionEndpointContract.URI,
                selection,
                null
        );

    }

}
