/*
 * Stores rows that place groups on a photo at x and y coordinates, through a ContentResolver under
 * a URI built from the site's address and user. createPhotoGroup inserts a row and reads it back
 * through the URI the insert returns. The lookups and deletes filter by photo id and, optionally,
 * group id, with the ids concatenated into the SQL selection. The resolver is kept in a static
 * field that each constructor call replaces for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.PhotoGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhotoGroupManager {

    private static ContentResolver _contentResolver;
    private static Logger log = LoggerFactory.getLogger(PhotoGroupManager.class);
    private Site _site;

    public PhotoGroupManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Coordinates are written unchecked. Returns null when the insert yields no URI; otherwise it
     * returns the result of getFirstPhotoGroupFromCursor on a query of that URI.
     */
    public PhotoGroup createPhotoGroup(long photoUid, long groupUid, double x, double y)
    {
        ContentValues cv = new ContentValues();

        cv.put("photo_uid", photoUid);
        cv.put("group_uid", groupUid);

        cv.put("x", x);
        cv.put("y", y);

        // local resources path
        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUri(_site.address(), _site.user());

        // Perform the insert with the backend resource.
        Uri photoGroupIdUri = _contentResolver.insert(photoGroupUri, cv);

        if (photoGroupIdUri == null) {
            log.debug("[createdPhotoGroup] PhotoGroupIdUri is null!");
            return null;
        }

        log.debug("[createdPhotoGroup] create PhotoGroup uri: {}", photoGroupIdUri.toString());

        Cursor cur = _contentResolver.query(photoGroupIdUri, null, null, null, null);
        PhotoGroup PhotoGroup = TydomContractUtils.getFirstPhotoGroupFromCursor(cur);
        if (cur != null)
            cur.close();

        return PhotoGroup;
    }

    /**
     * Queries the id URI and also selects on photo_group._id. Returns the first mapped row, or
     * null if there is none.
     */
    private PhotoGroup getPhotoGroupById(long photoGroupUid)
    {
        // local resources path
        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUriWithId(_site.address(), photoGroupUid, _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoGroupUri, null, "photo_group._id=" + photoGroupUid, null, null);
        List<PhotoGroup> res = TydomContractUtils.getPhotoGroupsFromCursor(cur);

        if (cur != null)
            cur.close();

        if (res.size() > 0)
        {
            return res.get(0);
        }
        return null;
    }

    /**
     * Returns every group placement on the photo, each row mapped by SELECT_ALL_MAPPER. Returns
     * null when no cursor comes back and an empty list when nothing matches.
     */
    public ArrayList<PhotoGroup> getPhotoGroups(long photoUid)
    {
        // local resources path
        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUri(_site.address(), _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoGroupUri, null, "photo_uid=" + photoUid, null, null);
        if (cur != null) {
            ArrayList<PhotoGroup> photoGroups = new ArrayList<>();
            while (cur.moveToNext()) {
                PhotoGroup photoGroup = PhotoGroup.SELECT_ALL_MAPPER.map(cur);
                photoGroups.add(photoGroup);
            }
            cur.close();

            return photoGroups;
        }

        return null;
    }

    /**
     * Photo 2 and group 5 give the selection "photo_uid=2 and photo_group.group_uid=5". A list is
     * returned because several rows may match the pair.
     */
    public ArrayList<PhotoGroup> getPhotoGroups(long photoUid, long groupUid)
    {
        // local resources path
        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUri(_site.address(), _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(photoGroupUri, null, "photo_uid=" + photoUid + " and photo_group.group_uid=" + groupUid, null, null);

        if (cur != null) {
            ArrayList<PhotoGroup> photoGroups = new ArrayList<>();
            while (cur.moveToNext()) {
                PhotoGroup photoGroup = PhotoGroup.SELECT_ALL_MAPPER.map(cur);
                photoGroups.add(photoGroup);
            }
            cur.close();

            return photoGroups;
        }

        return null;
    }

    /**
     * Deletes one group's placements on one photo. Returns true only when the provider reports a
     * deleted row, and false when _site is null.
     */
    public boolean deleteByPhotoGroupId(long photoUid, long groupUid) {

        if (_site == null) {
            log.debug("[deleteByPhotoGroupId] site not exists!");
            return false;
        }

        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByPhotoGroupId] delete deleteByPhotoGroupId [{}] request", photoGroupUri);

        int delete = _contentResolver.delete(photoGroupUri, "photo_group.photo_uid=" + photoUid + " and photo_group.group_uid=" + groupUid, null);
        return delete != 0;
    }

    /**
     * Removes every group placement on the photo. It returns false both when _site is null and
     * when the photo had none.
     */
    public boolean deleteByPhotoId(long photoUid) {

        if (_site == null) {
            log.debug("[deleteByPhotoId] site not exists!");
            return false;
        }

        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByPhotoId] delete deleteByPhotoId [{}] request", photoGroupUri);

        int delete = _contentResolver.delete(photoGroupUri, "photo_group.photo_uid=" + photoUid, null);
        return delete != 0;
    }

    /**
     * Uses the contract's URI constant rather than the site-scoped URI, with no selection, and
     * does not check the count.
     */
    public void deleteAll()
    {
        Uri photoGroupUri = TydomContract.TydomPhotoGroupContract.URI;
        _contentResolver.delete(photoGroupUri, null, null);
    }
}
