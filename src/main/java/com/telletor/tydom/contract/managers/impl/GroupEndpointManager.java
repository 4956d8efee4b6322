/*
 * Manages the link rows that tie endpoints to groups for one site, using a ContentResolver and
 * URIs built from the site's address and user. Each row pairs a group_uid with an endpoint_uid.
 * Lookups filter the collection by one of these columns and map cursor rows with
 * GroupEndpoint.SELECT_ALL_MAPPER. Deletes filter by group, or by group and endpoint together. The
 * resolver field is static and is reassigned by every constructor.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomGroupEndpointContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupEndpointManager {

    private static Logger log = LoggerFactory.getLogger(GroupEndpointManager.class);
    private static ContentResolver _contentResolver;
    private Site _site;

    public GroupEndpointManager(ContentResolver pContentResolver, Site pSite){
        _contentResolver = pContentResolver;
        _site = pSite;
    }

    /**
     * Inserts one link and reads it back from the returned row URI. Yields null when the insert
     * gives no URI; otherwise it returns whatever getFirstGroupEndpointFromCursor builds.
     */
    public GroupEndpoint createGroupEndpoint(long GroupUid, long pEndpointUid) {
        ContentValues values = new ContentValues();
        values.put("group_uid", GroupUid);
        values.put("endpoint_uid", pEndpointUid);

        Uri groupEndpointUri = TydomGroupEndpointContract.getUri(_site.address(), _site.user());
        Uri groupEndpointIdUri = _contentResolver.insert(groupEndpointUri, values);
        if (groupEndpointIdUri==null){
            log.debug("[createdGroupEndpoint] GroupEndpointIdUri is null!");
            return null;
        }

        log.debug("[createdGroupEndpoint] create GroupEndpoint uri: {}", groupEndpointIdUri.toString());

        Cursor GroupEndpointCursor = _contentResolver.query(groupEndpointIdUri, null, null, null, null);

        GroupEndpoint ep = TydomContractUtils.getFirstGroupEndpointFromCursor(GroupEndpointCursor);
        if (GroupEndpointCursor != null){ GroupEndpointCursor.close(); }
        return ep;
    }

    /**
     * Returns the link rows of every group that contains the endpoint. The result is null only
     * when the query gives no cursor, and an empty list when no row matches.
     */
    public ArrayList<GroupEndpoint> getGroupEndpoints(long pEndpointUid) {
        Uri Uri = TydomGroupEndpointContract.getUri(_site.address(), _site.user());

        Cursor cursor = _contentResolver.query(Uri, null, "group_endpoint.endpoint_uid=" + pEndpointUid, null, null);
        if (cursor!=null){
            ArrayList<GroupEndpoint> groupList = new ArrayList<GroupEndpoint>();
            // moveToFirst is false on an empty cursor, so the do-while never maps a row that isn't
            // there.
            if (cursor.moveToFirst()){
                do {
                    GroupEndpoint gp = GroupEndpoint.SELECT_ALL_MAPPER.map(cursor);
                    groupList.add(gp);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            return groupList;
        }else return null;
    }

    /**
     * @return  ids of the endpoints of the group
     */
    public ArrayList<Long> getGroupEndpointsId(long pGroupId) {
        Uri Uri = TydomGroupEndpointContract.getUri(_site.address(), _site.user());

        Cursor cursor = _contentResolver.query(Uri, null, "group_endpoint.group_uid=" + pGroupId, null, null);
        // Unlike getGroupEndpoints, this method returns an empty list rather than null when the
        // query gives no cursor.
        ArrayList<Long> endpointListId = new ArrayList<Long>();

        if (cursor!=null){
            cursor.moveToFirst();

            // On an empty cursor moveToFirst leaves no current row, so this count check keeps the
            // do-while from mapping one.
            if (cursor.getCount()>0){
                do
                {
                    GroupEndpoint gp = GroupEndpoint.SELECT_ALL_MAPPER.map(cursor);
                    endpointListId.add(gp.endpoint_uid());
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        return endpointListId;
    }

    /**
     * Removes only the link where both ids match. For example, group 4 and endpoint 9 give the
     * selection group_endpoint.group_uid=4 and group_endpoint.endpoint_uid=9.
     */
    public boolean deleteByGroupEndpointId(long groupId,long endpointId) {
        if (_site == null) {
            log.debug("[deleteByGroupEndpointId] site not exists!");
            return false;
        }

        Uri uri = TydomGroupEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByGroupEndpointId] delete deleteByGroupEndpointId [{}] request",uri);
        int delrow = _contentResolver.delete(uri, "group_endpoint.group_uid=" + groupId +" and " + "group_endpoint.endpoint_uid=" + endpointId, null);
        return delrow != 0;
    }

    /**
     * Removes every link of the group, and returns false when the site is null or nothing matched.
     */
    public boolean deleteByGroupId(long groupId) {
        if (_site == null) {
            log.debug("[deleteByGroup] site not exists!");
            return false;
        }

        Uri uri = TydomGroupEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByGroup] delete deleteByGroup [{}] request",uri);
        int delrow = _contentResolver.delete(uri, "group_endpoint.group_uid=" + groupId, null);
        return delrow != 0;
    }

    public void deleteAll() {
        // Uses the contract's base URI rather than the site-scoped one, and discards the
        // deleted-row count.
        Uri groupEndpointUri = TydomGroupEndpointContract.URI;
        _contentResolver.delete(groupEndpointUri, null, null);
    }
}
