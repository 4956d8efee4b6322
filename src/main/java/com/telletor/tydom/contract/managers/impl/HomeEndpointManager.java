/*
 * Keeps the links between homes and endpoints in a home_endpoint table reached through an Android
 * ContentResolver. Each URI is built from the site's address and user. createHomeEndpoint inserts
 * a link and then queries the returned row URI to give back the stored row. The lookup and delete
 * methods select rows by home_uid and endpoint_uid through raw selection strings. The delete
 * methods report whether any row was removed.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomHomeEndpointContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.HomeEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeEndpointManager {

    private static Logger log = LoggerFactory.getLogger(HomeEndpointManager.class);
    /**
     * Static, so constructing another manager replaces the resolver that every instance uses,
     * while _site stays per instance.
     */
    private static ContentResolver _contentResolver;
    /**
     * Fixes the address and user used to build every URI in this class.
     */
    private Site _site;

    public HomeEndpointManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Inserts the link first, then reads the new row back from the URI that insert returns, so the
     * caller gets the row as the provider stored it.
     */
    public HomeEndpoint createHomeEndpoint(long home_uid, long endpoint_uid) {
        final ContentValues values = new ContentValues();
        values.put("home_uid", home_uid);
        values.put("endpoint_uid", endpoint_uid);

        Uri homeEndpointUri = TydomHomeEndpointContract.getUri(_site.address(), _site.user());
        Uri homeEndpointIdUri = _contentResolver.insert(homeEndpointUri, values);

        // A null URI means nothing was inserted; this returns null and runs no query.
        if (homeEndpointIdUri == null) {
            log.debug("[createdHomeEndpoint] homeEndpointIdUri is null!");
            return null;
        }

        log.debug("[createdHomeEndpoint] create homeEndpoint uri: {}", homeEndpointIdUri.toString());

        // Queries the row URI with no selection, so only that row is expected. The cursor may be
        // null, which is why the close below is guarded.
        Cursor homeEndpointIdCursor = _contentResolver.query(homeEndpointIdUri, null, null, null, null);
        HomeEndpoint homeEndpoint = TydomContractUtils.getFirstHomeEndpointFromCursor(homeEndpointIdCursor);
        if (homeEndpointIdCursor != null)
            homeEndpointIdCursor.close();
        return homeEndpoint;
    }

    /**
     * Narrows the query twice: once by the row URI and once by a selection on the same _id. It
     * returns the first match or null.
     */
    private HomeEndpoint getHomeEndpointById(long homeEndpointId) {
        Uri homeEndpointUri = TydomHomeEndpointContract.getUriWithRowId(_site.address(), homeEndpointId, _site.user());
        Cursor cursor = _contentResolver.query(homeEndpointUri,
                null,
                "home_endpoint._id=" + homeEndpointId,
                null,
                null);

        List<HomeEndpoint> homeEndpointList = TydomContractUtils.getHomeEndpointsFromCursor(cursor);
        if (cursor != null)
            cursor.close();
        if (homeEndpointList.size() > 0) {
            return homeEndpointList.get(0);
        }
        return null;
    }

    /**
     * Get the list of homeEndpoint linked to the given endpoint_id
     *
     * @param endpoint_id given endpoint
     * @return list of homeEndpoint whish are linked to the given endpoint_id or empty list
     */
    public ArrayList<HomeEndpoint> getHomeEndpoints(long home_id, long endpoint_id) {
        // Both ids are joined as numbers into the selection, e.g. home 3 and endpoint 12 give
        // "home_uid=3 and home_endpoint.endpoint_uid=12".
        Uri homeEndpointUri = TydomHomeEndpointContract.getUri(_site.address(), _site.user());
        Cursor cursor = _contentResolver.query(homeEndpointUri,
                null,
                "home_uid=" + home_id + " and "
                        + "home_endpoint.endpoint_uid=" + endpoint_id,
                null,
                null);
        // With a non-null cursor, the result is a list that may be empty. With a null cursor, the
        // method returns null rather than a list, so callers must check for both.
        if (cursor != null) {
            ArrayList<HomeEndpoint> homeEndpoints = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    HomeEndpoint homeEndpoint = HomeEndpoint.SELECT_ALL_MAPPER.map(cursor);
                    homeEndpoints.add(homeEndpoint);
                } while (cursor.moveToNext());
            }

            cursor.close();

            return homeEndpoints;
        } else {
            return null;
        }
    }

    /**
     * Delete the homeEndpoints linking the given home and endpoint
     */
    public boolean deleteByHomeEndpointId(long home_id, long endpoint_id) {
        // With no site there is no URI to build, so the method returns false without touching the
        // resolver.
        if (_site == null) {
            log.debug("[deleteByHomeEndpointId] site not exists!");
            return false;
        }
        Uri homeEndpointUri = TydomHomeEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByHomeEndpointId] delete deleteByHomeEndpointId [{}] request", homeEndpointUri);
        int nbEntries = _contentResolver.delete(homeEndpointUri, "home_endpoint.home_uid=" + home_id +" and "
                + "home_endpoint.endpoint_uid=" + endpoint_id,
                null);
        // True when one or more rows were deleted, so false covers both a missing link and a null
        // site.
        return (nbEntries != 0);
    }

    /**
     * Delete all homeEndpoints of the given home
     */
    public boolean deleteByHomeId(long home_id) {
        if (_site == null) {
            log.debug("[deleteByHome] site not exists!");
            return false;
        }
        Uri homeEndpointUri = TydomHomeEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByHome] delete deleteByHome [{}] request", homeEndpointUri);
        // Removes every link of the home whatever its endpoint, e.g. home_id 3 gives
        // "home_endpoint.home_uid=3".
        int nbEntries = _contentResolver.delete(homeEndpointUri, "home_endpoint.home_uid=" + home_id,
                null);
        return (nbEntries != 0);
    }

    public void deleteAll() {
        // Uses the contract's base URI rather than one built from the site, and passes no
        // selection, so no filter narrows what this delete removes.
        Uri homeEndpointUri = TydomHomeEndpointContract.URI;
        _contentResolver.delete(homeEndpointUri, null, null);
    }

}
