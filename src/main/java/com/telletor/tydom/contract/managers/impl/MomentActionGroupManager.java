/*
 * Keeps the rows that tie a moment, a group and an action together for one site, mirroring the
 * endpoint variant. createMomentActionGroup inserts a row and reads it back through the URI the
 * provider returns. The remaining methods build SQL selection strings from ids to list a moment's
 * rows for a group, to check whether an action is still referenced, or to delete rows by moment,
 * by moment and group, or all of them.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentActionGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentActionGroupManager  {
    private static Logger log = LoggerFactory.getLogger(MomentActionGroupManager.class);

    /**
     * Static, so the latest constructor call sets the resolver for all instances.
     */
    private static ContentResolver _contentResolver;
    private Site _site;

    public MomentActionGroupManager(ContentResolver contentResolver, Site site){
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Returns null when the insert gives no URI. Otherwise returns the row read back from that
     * URI, mapped by getFirstMomentActionGroupFromCursor.
     */
    public MomentActionGroup createMomentActionGroup(long momentId, long groupId, long actionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("moment_uid", momentId);
        contentValues.put("group_uid", groupId);
        contentValues.put("action_uid", actionId);

        Uri momentActionGroupIdUri = _contentResolver.insert(TydomContract.TydomMomentActionGroupContract.getUri(_site.address(), _site.user()),
                contentValues);

        if (momentActionGroupIdUri == null) {
            log.debug("[createdMomentActionGroup] momentActionGroupIdUri is null!");
            return null;
        }

        log.debug("[createdMomentActionGroup] create MomentActionGroup uri: {}", momentActionGroupIdUri.toString());

        final Cursor cursor = _contentResolver.query(momentActionGroupIdUri, null, null, null, null);
        MomentActionGroup momentActionGroup = TydomContractUtils.getFirstMomentActionGroupFromCursor(cursor);
        if(cursor != null)
            cursor.close();

        return momentActionGroup;
    }

    public ArrayList<MomentActionGroup> getMomentActionGroups(long momentId, long groupId) {

        // For moment 5 and group 1 this gives moment_uid=5 and moment_action_group.group_uid=1.
        String selection = "moment_uid=" + momentId + " and moment_action_group.group_uid=" + groupId;

        final Cursor cursor = _contentResolver.query(TydomContract.TydomMomentActionGroupContract.getUri(_site.address(), _site.user()), null, selection, null, null);

        // Returns null for a null cursor and an empty list when the cursor has no rows, since
        // moveToFirst must succeed before the first row is mapped.
        if (cursor != null) {
            ArrayList<MomentActionGroup> items = new ArrayList<MomentActionGroup>();
            MomentActionGroup momentActionGroup;
            if (cursor.moveToFirst()) {
                do {
                    momentActionGroup = MomentActionGroup.SELECT_ALL_MAPPER.map(cursor);

                    items.add(momentActionGroup);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return items;
        }
        return null;
    }

    /**
     * The row count is read before the cursor is closed. A null cursor is reported as the action
     * not being used.
     */
    public boolean isActionUsed(long actionId)
    {
        String selection = "action_uid=" + actionId;
        final Cursor cursor = _contentResolver.query(TydomContract.TydomMomentActionGroupContract.getUri(_site.address(), _site.user()), null, selection, null, null);

        if(cursor == null)
            return false;

        int count = cursor.getCount();
        cursor.close();
        return count != 0;
    }

    /**
     * Deletes only the rows of this moment that point at this group. Returns false with no site or
     * when nothing matched.
     */
    public boolean deleteByMomentGroupId(long momentId, long groupId) {
        if (_site == null) {
            log.debug("[deleteByMomentGroupId] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomMomentActionGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByMomentGroupId] delete deleteByMomentGroupId [{}] request", uri);

        // Defines selection criteria for the rows you want to delete
        String selection = "moment_action_group.moment_uid=" + momentId + " and moment_action_group.group_uid=" + groupId;

        int rowsDeleted = _contentResolver.delete(uri, selection, null);
        return rowsDeleted != 0;
    }

    /**
     * Removes every group action of the moment and reports whether any row went.
     */
    public boolean deleteByMomentId(long momentId) {
        if (_site == null) {
            log.debug("[deleteByMoment] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomMomentActionGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByMoment] delete deleteByMoment [{}] request", uri);

        // Defines selection criteria for the rows you want to delete
        String selection = "moment_action_group.moment_uid=" + momentId;

        int rowsDeleted = _contentResolver.delete(uri, selection, null);
        return rowsDeleted != 0;
    }

    /**
     * Deletes through the contract's base URI with no selection, not the site-scoped one.
     */
    public void deleteAll(){

        String selection = null;

        _contentResolver.delete(
                TydomContract.TydomMomentActionGroupContract.URI,
                selection,
                null
        );

    }
}
