/*
 * Stores and reads the links between a scenario, an endpoint and an action through the Android
 * ContentResolver, on the URI built from the site's address and user. Creation inserts a row and
 * then queries the returned row URI again to build the model. Lookups and deletes pass a selection
 * string made by concatenating the numeric ids. The resolver sits in a static field, so the latest
 * constructor call sets it for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.ScenarioActionEndpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioActionEndpointManager {

    private static Logger log = LoggerFactory.getLogger(ScenarioActionEndpointManager.class);
    private static ContentResolver _contentResolver;


    /**
     * Gives the address and user for each site-scoped URI; only the delete-by methods check it for
     * null.
     */
    private Site _site;

    public ScenarioActionEndpointManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Returns the link as read back from the provider, or null when the insert yields no row URI;
     * fields come from the first row of the re-query, not from the passed ids.
     */
    public ScenarioActionEndpoint createScenarioActionEndpoint(long scenarioId, long endpointId, long actionId) {
        ContentValues values = new ContentValues();
        values.put("scenario_uid", scenarioId);
        values.put("endpoint_uid", endpointId);
        values.put("action_uid", actionId);

        Uri uri = TydomContract.TydomScenarioActionEndpointContract.getUri(_site.address(), _site.user());
        Uri scenarioIdUri = _contentResolver.insert(uri, values);

        if (scenarioIdUri == null) {
            log.debug("[createdScenarioActionEndpoint] scenarioActionEndpointIdUri is null!");
            return null;
        }

        log.debug("[createdScenarioActionEndpoint] create ScenarioActionEndpoint uri: {}", scenarioIdUri.toString());
        Cursor cursor = _contentResolver.query(scenarioIdUri, null, null, null, null);
        ScenarioActionEndpoint scenarioActionEndpoint = TydomContractUtils.getFirstScenarioActionEndpointFromCursor(cursor);
        // The mapper receives the cursor even when it is null; only a non-null cursor is closed.
        if (cursor != null) {
            cursor.close();
        }

        return scenarioActionEndpoint;
    }

    /**
     * Gives an empty list when no link matches both ids and null only when the provider returns no
     * cursor; rows are mapped in cursor order.
     */
    public ArrayList<ScenarioActionEndpoint> getScenarioActionEndpoints(long scenarioId, long endpointId) {
        Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioActionEndpointContract.getUri(_site.address(), _site.user()), null,
                "scenario_uid=" + scenarioId
                        + " and scenario_action_endpoint.endpoint_uid=" + endpointId,
                null, null);
        if (cursor != null) {
            ArrayList<ScenarioActionEndpoint> results = new ArrayList<ScenarioActionEndpoint>();
            // moveToFirst is false on an empty result, so the do-while never maps a row that does
            // not exist.
            if (cursor.moveToFirst()) {
                do {
                    results.add(ScenarioActionEndpoint.SELECT_ALL_MAPPER.map(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return results;
        }
        return null;
    }

    /**
     * True when at least one link refers to the action; a null cursor counts as unused, and only
     * the row count is read.
     */
    public boolean isActionUsed(long actionId) {
        Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioActionEndpointContract.getUri(_site.address(), _site.user()), null,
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
     * True only when the provider reports at least one deleted row, so a pair with no links gives
     * false rather than an error.
     */
    public boolean deleteByScenarioEndpointId(long scenarioId, long endpointId) {
        if (_site == null) {
            log.debug("[deleteByScenarioEndpointId] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomScenarioActionEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByScenarioEndpointId] delete deleteByScenarioEndpointId [{}] request", uri);

        int result = _contentResolver.delete(uri,
                "scenario_action_endpoint.scenario_uid=" + scenarioId
                        + " and scenario_action_endpoint.endpoint_uid=" + endpointId, null);
        return result != 0;
    }

    public boolean deleteByScenarioId(long scenarioId) {
        if (_site == null) {
            log.debug("[deleteByScenario] site not exists!");
            return false;
        }
        Uri uri = TydomContract.TydomScenarioActionEndpointContract.getUri(_site.address(), _site.user());
        log.debug("[deleteByScenario] delete deleteByScenario [{}] request", uri);
        // Drops every endpoint link of the scenario, whatever its endpoint or action.
        int result = _contentResolver.delete(uri, "scenario_action_endpoint.scenario_uid=" + scenarioId, null);
        return result != 0;
    }

    public void deleteAll() {
        // The base URI carries no site address or user, so this call reads no site field; the
        // deleted count is discarded.
        Uri uri = TydomContract.TydomScenarioActionEndpointContract.URI;
        _contentResolver.delete(uri, null, null);
    }

}
