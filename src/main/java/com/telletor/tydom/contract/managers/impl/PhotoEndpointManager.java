/*
 * Stores rows that place endpoints on a photo at x and y coordinates, through a ContentResolver
 * under a URI built from the site's address and user. createPhotoEndpoint inserts a row and reads
 * it back via the URI the insert returns. The query and delete methods filter by photo id and,
 * optionally, endpoint id, with the ids concatenated into the SQL selection. The resolver is held
 * in a static field that each constructor call overwrites for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.PhotoEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoEndpointManager {

    private static ContentResolver _contentResolver;
    private static Logger log = LoggerFactory.getLogger(PhotoEndpointManager.class);
    private Site _site;

    public PhotoEndpointManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * x and y are stored as given, without range checks. Returns null when the insert yields no
     * URI; otherwise it returns what getFirstPhotoEndpointFromCursor maps from a query on that
     * URI.
     */
    public PhotoEndpoint createPhotoEndpoint(long photoUid, long endpointUid, double x, double y)
    {
        ContentValues cv = new ContentValues();

        cv.put("photo_uid", photoUid);
        cv.put("endpoint_uid", endpointUid);

        cv.put("x", x);
        cv.put("y", y);

        // local resources path
        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUri(_site.address(), _site.user());

        // Perform the insert with the backend resource.
        Uri photoEndpointIdUri = _contentResolver.insert(photoEndpointUri, cv);

        if (photoEndpointIdUri == null) {
            log.debug("[createdPhotoEndpoint] PhotoEndpointIdUri is null!");
            return null;
        }

        log.debug("[createdPhotoEndpoint] create PhotoEndpoint uri: {}", photoEndpointIdUri.toString());

        Cursor cur = _contentResolver.query(photoEndpointIdUri, null, null, null, null);
        PhotoEndpoint photoEndpoint = TydomContractUtils.getFirstPhotoEndpointFromCursor(cur);
        if (cur != null)
            cur.close();

        return photoEndpoint;
    }

    /**
     * Queries the row's id URI and also selects on photo_endpoint._id. Returns the first mapped
     * row, or null when the list is empty.
     */
    private PhotoEndpoint getPhotoEndpointById(long photoEndpointUid)
    {
        // local resources path
        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUriWithId(_site.address(), photoEndpointUid, _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoEndpointUri, null, "photo_endpoint._id=" + photoEndpointUid, null, null);
        List<PhotoEndpoint> res = TydomContractUtils.getPhotoEndpointsFromCursor(cur);

        if (cur != null)
            cur.close();

        if (res.size() > 0)
        {
            return res.get(0);
        }
        return null;
    }

    /**
     * Returns every endpoint placement on the photo, each row mapped by SELECT_ALL_MAPPER. Returns
     * null when the resolver gives no cursor and an empty list when the photo has none.
     */
    public ArrayList<PhotoEndpoint> getPhotoEndpoints(long photoUid)
    {
        // local resources path
        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUri(_site.address(), _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoEndpointUri, null, "photo_uid=" + photoUid, null, null);
        if (cur != null) {
            ArrayList<PhotoEndpoint> photoEndpoints = new ArrayList<>();
            while (cur.moveToNext()) {
                PhotoEndpoint photoEndpoint = PhotoEndpoint.SELECT_ALL_MAPPER.map(cur);
                photoEndpoints.add(photoEndpoint);
            }
            cur.close();

            return photoEndpoints;
        }

        return null;
    }

    /**
     * Photo 2 and endpoint 8 give the selection "photo_uid=2 and photo_endpoint.endpoint_uid=8".
     * The result is a list because nothing here stops one endpoint being placed more than once on
     * a photo.
     */
    public ArrayList<PhotoEndpoint> getPhotoEndpoints(long photoUid, long endpointUid)
    {
        // local resources path
        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUri(_site.address(), _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoEndpointUri, null, "photo_uid=" + photoUid + " and photo_endpoint.endpoint_uid=" + endpointUid, null, null);

        if (cur != null) {
            ArrayList<PhotoEndpoint> photoEndpoints = new ArrayList<>();
            while (cur.moveToNext()) {
                PhotoEndpoint photoEndpoint = PhotoEndpoint.SELECT_ALL_MAPPER.map(cur);
                photoEndpoints.add(photoEndpoint);
            }
            cur.close();

            return photoEndpoints;
        }

        return null;
    }

    /**
     * Deletes the placements of one endpoint on one photo. Returns true only when the provider
     * reports a deleted row, and false when _site is null.
     */
    public boolean deleteByPhotoEndpointId(long photoUid, long endpointUid) {

        if (_site == null) {
            log.debug("[deleteByPhotoEndpointId] site not exists!");
            return false;
        }

        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByPhotoEndpointId] delete deleteByPhotoEndpointId [{}] request", photoEndpointUri);

        int delete = _contentResolver.delete(photoEndpointUri, "photo_endpoint.photo_uid=" + photoUid + " and photo_endpoint.endpoint_uid=" + endpointUid, null);
        return delete != 0;
    }

    /**
     * Removes every endpoint placement on the photo. It returns false both for a null _site and
     * for a photo with no placements.
     */
    public boolean deleteByPhotoId(long photoUid) {

        if (_site == null) {
            log.debug("[deleteByPhoto] site not exists!");
            return false;
        }

        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByPhoto] delete deleteByPhoto [{}] request", photoEndpointUri);

        int delete = _contentResolver.delete(photoEndpointUri, "photo_endpoint.photo_uid=" + photoUid, null);
        return delete != 0;
    }

    /**
     * Uses the contract's URI constant instead of a site-scoped URI, with no selection, and
     * ignores the count.
     */
    public void deleteAll()
    {
        Uri photoEndpointUri = TydomContract.TydomPhotoEndpointContract.URI;
        _contentResolver.delete(photoEndpointUri, null, null);
    }
}
