/*
 * Stores the links between moments and scenarios through a ContentResolver, under a URI built from
 * the site's address and user. createMomentScenario inserts a link and then reads it back through
 * the URI the insert returns. The query and delete methods filter by moment id and, optionally,
 * scenario id, with the ids concatenated into the SQL selection. The resolver is kept in a static
 * field that each constructor call overwrites for every instance.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentScenario;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MomentScenarioManager {

    private static ContentResolver _contentResolver;
    private static Logger log = LoggerFactory.getLogger(MomentScenarioManager.class);
    private Site _site;

    public MomentScenarioManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    /**
     * Returns null when the insert yields no URI. Otherwise it returns what
     * getFirstMomentScenarioFromCursor maps from a query on the returned URI.
     */
    public MomentScenario createMomentScenario(long momentUid, long scenarioUid)
    {
        ContentValues cv = new ContentValues();

        cv.put("moment_uid", momentUid);
        cv.put("scenario_uid", scenarioUid);

        // local resources path
        Uri momentScenarioUri = TydomContract.TydomMomentScenarioContract.getUri(_site.address(), _site.user());

        // Perform the insert with the backend resource.
        Uri momentScenarioIdUri = _contentResolver.insert(momentScenarioUri, cv);

        if (momentScenarioIdUri == null) {
            log.debug("[createdMomentScenario] momentScenarioIdUri is null!");
            return null;
        }

        log.debug("[createdMomentScenario] create MomentScenario uri: {}", momentScenarioIdUri.toString());

        Cursor cur = _contentResolver.query(momentScenarioIdUri, null, null, null, null);
        MomentScenario momentScenario = TydomContractUtils.getFirstMomentScenarioFromCursor(cur);
        if (cur != null)
            cur.close();

        return momentScenario;
    }

    /**
     * Moment 4 and scenario 9 give the selection "moment_uid=4 and
     * moment_scenario.scenario_uid=9". Returns null when the resolver gives no cursor and an empty
     * list when no row matches.
     */
    public ArrayList<MomentScenario> getMomentScenarios(long momentUid, long scenarioUid)
    {
        // local resources path
        Uri momentScenarioUri = TydomContract.TydomMomentScenarioContract.getUri(_site.address(), _site.user());

        // Perform the query with the backend resource.
        Cursor cur = _contentResolver.query(momentScenarioUri, null, "moment_uid=" + momentUid + " and moment_scenario.scenario_uid=" + scenarioUid, null, null);

        if (cur != null) {
            ArrayList<MomentScenario> momentScenarios = new ArrayList<>();
            while (cur.moveToNext()) {
                MomentScenario momentScenario = MomentScenario.SELECT_ALL_MAPPER.map(cur);
                momentScenarios.add(momentScenario);
            }
            cur.close();

            return momentScenarios;
        }

        return null;
    }

    /**
     * Deletes only the link between that moment and that scenario. Returns true only when the
     * provider reports a deleted row, and false without querying when _site is null.
     */
    public boolean deleteByMomentScenarioId(long momentUid, long scenarioUid) {

        if (_site == null) {
            log.debug("[deleteByMomentScenarioId] site not exists!");
            return false;
        }

        Uri momentScenarioUri = TydomContract.TydomMomentScenarioContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByMomentScenarioId] delete deleteByMomentScenarioId [{}] request", momentScenarioUri);

        int delete = _contentResolver.delete(momentScenarioUri, "moment_scenario.moment_uid=" + momentUid + " and moment_scenario.scenario_uid=" + scenarioUid, null);
        return delete != 0;
    }

    /**
     * Removes every scenario link of the moment. It returns false both when _site is null and when
     * the moment had no links, so false does not by itself mean failure.
     */
    public boolean deleteByMomentId(long momentUid) {

        if (_site == null) {
            log.debug("[deleteByMoment] site not exists!");
            return false;
        }

        Uri momentScenarioUri = TydomContract.TydomMomentScenarioContract.getUri(_site.address(), _site.user());

        log.debug("[deleteByMoment] delete deleteByMoment [{}] request", momentScenarioUri);

        int delete = _contentResolver.delete(momentScenarioUri, "moment_scenario.moment_uid=" + momentUid, null);
        return delete != 0;
    }

    /**
     * Uses the contract's URI constant instead of the site-scoped URI, and applies no selection.
     */
    public void deleteAll()
    {
        Uri momentScenarioUri = TydomContract.TydomMomentScenarioContract.URI;
        _contentResolver.delete(momentScenarioUri, null, null);
    }
}
