/*
 * Keeps the links between a scenario, a group and an action in the content provider, using the
 * site-scoped URI built from the site's address and user. Inserting returns a row URI that is
 * queried again to build the model. Lookups and deletes concatenate the numeric ids into a
 * selection string. Because the resolver field is static, every instance uses the one passed to
 * the most recent constructor.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.ScenarioActionGroup;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioActionGroupManager {

    private static Logger log = LoggerFactory.getLogger(ScenarioActionGroupManager.class);
    /**
     * Shared by all instances and replaced on each construction.
     */
    private static ContentResolver _contentResolver;


    private Site _site;

    public ScenarioActionGroupManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Null when the insert returns no row URI; otherwise the model is mapped from the first row
     * read back through that URI, so provider-side values win over the arguments.
     */
    public ScenarioActionGroup createScenarioActionGroup(long scenarioId, long groupId, long actionId) {

        ContentValues values = new ContentValues();
        values.put("scenario_uid", scenarioId);
        values.put("group_uid", groupId);
        values.put("action_uid", actionId);

        Uri uri = TydomContract.TydomScenarioActionGroupContract.getUri(_site.address(), _site.user());
        Uri scenarioIdUri = _contentResolver.insert(uri, values);

        if (scenarioIdUri == null) {
            log.debug("[createdScenarioActionGroup] scenarioActionGroupIdUri is null!");
            return null;
        }

        log.debug("[createdScenarioActionGroup] create ScenarioActionGroup uri: {}", scenarioIdUri.toString());
        Cursor cursor = _contentResolver.query(scenarioIdUri, null, null, null, null);
        ScenarioActionGroup scenarioActionGroup = TydomContractUtils.getFirstScenarioActionGroupFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        return scenarioActionGroup;
    }

    /**
     * Both ids must match; an empty match yields an empty list, and a missing cursor yields null.
     */
    public ArrayList<ScenarioActionGroup> getScenarioActionGroups(long scenarioId, long groupId) {
        Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioActionGroupContract.getUri(_site.address(), _site.user()), null,
                "scenario_uid=" + scenarioId
                        + " and scenario_action_group.group_uid=" + groupId,
                null, null);
        if (cursor != null) {
            ArrayList<ScenarioActionGroup> results = new ArrayList<ScenarioActionGroup>();
            // The do-while runs only once moveToFirst confirms a first row.
            if (cursor.moveToFirst()) {
                do {
                    results.add(ScenarioActionGroup.SELECT_ALL_MAPPER.map(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return results;
        }
        return null;
    }

    /**
     * Answers by row count alone: any matching link makes it true, while no cursor or no rows
     * makes it false.
     */
    public boolean isActionUsed(long actionId) {
        Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioActionGroupContract.getUri(_site.address(), _site.user()), null,
                "action_uid=" + actionId, null, null);
        int nbResult = 0;
        if (cursor == null) {
            return false;
        }
        nbResult = cursor.getCount();
        cursor.close();
        return nbResult != 0;
    }


    /**
     * Without a site it returns false before any provider call; otherwise true means at least one
     * row was deleted.
     */
    public boolean deleteByScenarioGroupId(long scenarioId, long groupId) {
        if (_site == null) {
            log.debug("[deleteByScenarioGroupId] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomScenarioActionGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByScenarioGroupId] delete deleteByScenarioGroupId [{}] request", uri);

        int result = _contentResolver.delete(uri, "scenario_action_group.scenario_uid=" + scenarioId
                + " and scenario_action_group.group_uid=" + groupId, null);
        return result != 0;
    }

    public boolean deleteByScenarioId(long scenarioId) {
        if (_site == null) {
            log.debug("[deleteByScenario] site not exists!");
            return false;
        }
        Uri uri = TydomContract.TydomScenarioActionGroupContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByScenario] delete deleteByScenario [{}] request", uri);
        // Removes all group links of the scenario, whatever group or action they point to.
        int result = _contentResolver.delete(uri, "scenario_action_group.scenario_uid=" + scenarioId, null);
        return result != 0;
    }

    public void deleteAll() {
        // Built from the base URI, so neither the site address nor the user is used, and the row
        // count is ignored.
        Uri uri = TydomContract.TydomScenarioActionGroupContract.URI;
        _contentResolver.delete(uri, null, null);
    }
}
