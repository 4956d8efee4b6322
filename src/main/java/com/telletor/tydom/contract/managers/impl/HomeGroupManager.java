/*
 * Keeps the links between homes and groups in a home_group table reached through an Android
 * ContentResolver. It mirrors the home/endpoint manager with group_uid in place of endpoint_uid.
 * createHomeGroup inserts a row and then reads it back through the returned row URI. The lookups
 * and deletes use raw selection strings built from the numeric ids and scoped to the site's
 * address and user. The delete methods return whether any row went.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomHomeGroupContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.HomeGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeGroupManager {

    private static Logger log = LoggerFactory.getLogger(HomeGroupManager.class);
    /**
     * Static, so a newly constructed manager replaces the resolver that every instance uses, while
     * _site stays per instance.
     */
    private static ContentResolver _contentResolver;
    private Site _site;

    public HomeGroupManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Inserts the home/group pair and returns the stored row as read back from the new row's URI,
     * or null.
     */
    public HomeGroup createHomeGroup(long home_uid, long group_uid) {
        final ContentValues values = new ContentValues();
        values.put("home_uid", home_uid);
        values.put("group_uid", group_uid);

        Uri homeGroupUri = TydomHomeGroupContract.getUri(_site.address(), _site.user());
        Uri homeGroupIdUri = _contentResolver.insert(homeGroupUri, values);

        // No row URI came back from the insert, so there is nothing to query and null is returned.
        if (homeGroupIdUri == null) {
            log.debug("[createdHomeGroup] homeGroupIdUri is null!");
            return null;
        }

        log.debug("[createdHomeGroup] create homeGroup uri: {}", homeGroupIdUri.toString());

        // The row URI alone selects the row, so no selection is passed. The null check below
        // guards against a missing cursor.
        Cursor homeGroupIdCursor = _contentResolver.query(homeGroupIdUri, null, null, null, null);
        HomeGroup homeGroup = TydomContractUtils.getFirstHomeGroupFromCursor(homeGroupIdCursor);
        if (homeGroupIdCursor != null)
            homeGroupIdCursor.close();
        return homeGroup;
    }

    /**
     * Matches by the row URI and again by a home_group._id selection, then returns the first row
     * or null.
     */
    private HomeGroup getHomeGroupById(long homeGroupId) {
        Uri homeGroupUri = TydomHomeGroupContract.getUriWithRowId(_site.address(), homeGroupId, _site.user());
        Cursor cursor = _contentResolver.query(homeGroupUri,
                null,
                "home_group._id=" + homeGroupId,
                null,
                null);

        List<HomeGroup> homeGroupList = TydomContractUtils.getHomeGroupsFromCursor(cursor);
        if (cursor != null)
            cursor.close();
        if (homeGroupList.size() > 0) {
            return homeGroupList.get(0);
        }
        return null;
    }

    /**
     * Get the list of homeGroup linked to the given group_id
     *
     * @param group_id given group
     * @return list of homeGroup whish are linked to the given group_id or empty list
     */
    public ArrayList<HomeGroup> getHomeGroups(long home_id, long group_id) {
        // The ids are joined as numbers, e.g. home 2 and group 5 give "home_uid=2 and
        // home_group.group_uid=5".
        Uri homeGroupUri = TydomHomeGroupContract.getUri(_site.address(), _site.user());
        Cursor cursor = _contentResolver.query(homeGroupUri,
                null,
                "home_uid=" + home_id + " and "
                        + "home_group.group_uid=" + group_id,
                null,
                null);
        // Rows are mapped one by one with SELECT_ALL_MAPPER while the cursor is open, and the
        // cursor is closed afterwards.
        if (cursor != null) {
            ArrayList<HomeGroup> homeGroups = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    HomeGroup homeGroup = HomeGroup.SELECT_ALL_MAPPER.map(cursor);
                    homeGroups.add(homeGroup);
                } while (cursor.moveToNext());
            }

            cursor.close();

            return homeGroups;
        } else {
            // A null cursor gives null, not an empty list, so callers must handle both.
            return null;
        }
    }

    /**
     * Delete the homeGroups linking the given home and group
     */
    public boolean deleteByHomeGroupId(long home_id, long group_id) {
        // A null site means no URI can be built, so the method returns false before any delete.
        if (_site == null) {
            log.debug("[deleteByHomeGroupId] site not exists!");
            return false;
        }
        Uri homeGroupUri = TydomHomeGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByHomeGroupId] delete deleteByHomeGroupId [{}] request", homeGroupUri);
        int nbEntries = _contentResolver.delete(homeGroupUri, "home_group.home_uid=" + home_id +" and "
                + "home_group.group_uid=" + group_id,
                null);
        // False both when nothing matched and when the site is null. True means at least one link
        // was deleted.
        return (nbEntries != 0);
    }

    /**
     * Delete all homeGroups of the given home
     */
    public boolean deleteByHomeId(long home_id) {
        if (_site == null) {
            log.debug("[deleteByHome] site not exists!");
            return false;
        }
        Uri homeGroupUri = TydomHomeGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByHome] delete deleteByHome [{}] request", homeGroupUri);
        // Drops every group link for the home, e.g. home_id 2 gives "home_group.home_uid=2".
        int nbEntries = _contentResolver.delete(homeGroupUri, "home_group.home_uid=" + home_id,
                null);
        return (nbEntries != 0);
    }

    public void deleteAll() {
        // Uses the contract's base URI, not one built from the site, with no selection, so no
        // filter narrows what this delete removes.
        Uri homeGroupUri = TydomHomeGroupContract.URI;
        _contentResolver.delete(homeGroupUri, null, null);
    }

}
