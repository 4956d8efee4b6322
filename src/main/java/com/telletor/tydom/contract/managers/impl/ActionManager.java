/*
 * Creates, deletes and prunes action rows, each a name and a value, through the ContentResolver on
 * the action URI, which is built without the site. clean walks every stored action and deletes
 * those that none of the four scenario and moment link managers reports as used. The resolver sits
 * in a static field shared by all instances, and the last constructor call sets it.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Site;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionManager {

    private static ContentResolver _contentResolver = null;

    private Site _site;

    private static Logger log = LoggerFactory.getLogger(ActionManager.class);

    public ActionManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Create an action
     * @param name           name of action
     * @param value         value of action
     * @return action       action object
     */
    public Action createAction(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);

        Uri localUri = TydomContract.TydomActionContract.getUri();
        // A null URI from the insert ends the method with null, and no query follows.
        Uri actionIdUri = _contentResolver.insert(localUri, values);
        if (actionIdUri == null) {
            log.debug("[createdAction] actionIdUri is null!");
            return null;
        }

        log.debug("[createdAction] create action uri: {}", actionIdUri.toString());

        // Reads the inserted row back by the returned URI so the Action reflects the values as
        // stored.
        final Cursor cursor = _contentResolver.query(actionIdUri, null, null, null, null);
        Action action = TydomContractUtils.getFirstActionFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return action;
    }

    /***
     * Delete an action
     * @param actionId
     * @return true if something was deleted
     */
    public boolean deleteAction(long actionId) {

        // The delete URI is built from the id alone, yet a null site still makes the method return
        // false without deleting anything.
        if (_site == null) {
            log.debug("[deleteAction] site not exists!");
            return false;
        }


        final Uri uri = TydomContract.TydomActionContract.getUriWithId(actionId);
        log.debug("[deleteAction] delete gction [{}] request",actionId);
        return _contentResolver.delete(uri, null, null) != 0;
    }


    /***
     * Delete all action
     */
    public void deleteAll() {
        final Uri uri = TydomContract.TydomActionContract.URI;
        _contentResolver.delete(uri, null, null);
    }

    /**
     * Delete the actions no longer used by any scenario or moment
     */
    public void clean(){

        // Queries all actions with the default projection; the loop below reads each action's id
        // from column 0.
        final Cursor previous = _contentResolver.query(TydomContract.TydomActionContract.URI, null, null, null, null);
        // Rows are only read when getCount is nonzero, since the do-while reads a row before any
        // check; an empty cursor is just closed.
        if(previous != null && previous.getCount() != 0) {
            previous.moveToFirst();
            do {
                try {
                    long actionId = previous.getLong(0);
                    // The four checks are chained with &&, so evaluation stops at the first
                    // manager reporting the action as used; fresh managers are built for every
                    // row.
                    if (!new ScenarioActionEndpointManager(_contentResolver, _site).isActionUsed(actionId) &&
                            !new ScenarioActionGroupManager(_contentResolver, _site).isActionUsed(actionId) &&
                            !new MomentActionEndpointManager(_contentResolver, _site).isActionUsed(actionId) &&
                            !new MomentActionGroupManager(_contentResolver, _site).isActionUsed(actionId)) {
                        deleteAction(actionId);
                    }
                } catch (Exception e) { /*empty catch*/}
            } while (previous.moveToNext());

            previous.close();
        } else{
            if(previous != null){
                previous.close();
            }
        }
    }
}
