/*
 * Creates, reads, updates and deletes the scenarios of one site through the ContentResolver, and
 * turns joined query rows into AppScenario objects with their actions. Name and picto are written
 * through the scenario-by-id URI, while position goes through the scenario-user URI, so creation
 * and update each take separate provider calls. Actions are replaced wholesale: all endpoint and
 * group links are deleted, then recreated from the ItemAction list through the two link managers
 * and ActionManager, and ActionManager.clean runs afterwards. The resolver is a static field
 * shared by every instance, and getScenario(long, Site) can swap the site.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IScenarioManager;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioManager implements IScenarioManager {


    private static Logger log = LoggerFactory.getLogger(ScenarioManager.class);
    /**
     * Static: each constructor call replaces it for all instances of this class.
     */
    private static ContentResolver _contentResolver;


    /**
     * Source of the address, user and site uid; getScenario(long, Site) overwrites it, so later
     * calls on the same instance target that site.
     */
    private Site _site;

    public ScenarioManager(ContentResolver contentResolver, Site site) {
        _site = site;
        _contentResolver = contentResolver;
    }


    /**
     * A scenarioId of -1 omits _id so the provider assigns one; any other value is inserted as the
     * id. Position is not part of the insert but is set by a later update.
     */
    @Override
    public AppScenario createScenario(long scenarioId /*= -1*/, String scenarioName, String scenarioPicto, long scenarioPosition) {
        ContentValues values = new ContentValues();
        if (scenarioId != -1) {
            values.put("_id", scenarioId);
        }
        values.put("site_uid", _site._id());
        values.put("name", scenarioName);
        values.put("picto", scenarioPicto);

        Uri uri = TydomContract.TydomScenarioContract.getUri(_site.address(), _site.user());
        Uri scenarioIdUri = _contentResolver.insert(uri, values);
        AppScenario result = null;
        if (scenarioIdUri == null) {
            log.debug("[createdScenario] scenarioIdUri is null!");
            return null;
        }

        // The new id is parsed from the returned row URI, so an explicit id and a
        // provider-assigned one are handled the same way.
        long newScenarioId = TydomContract.TydomScenarioContract.getScenarioUid(scenarioIdUri);
        log.debug("[createdScenario] create scenario uri: {}", scenarioIdUri.toString());

        Scenario.WithUser scenario = this.getScenarioById(newScenarioId);

        // If the re-read finds no scenario, result stays null and the inserted row is left in
        // place.
        if (scenario != null) {
            values.clear();
            values.put("position", scenarioPosition);
            int nbRowUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithScenarioUserId(_site.address(),
                    newScenarioId, _site.user()), values, null, null);
            // A position update that touches zero rows makes the whole call return null, even
            // though the scenario row exists.
            if (nbRowUpdated == 0) {
                return null;
            } else {
                // Name and picto come from the stored row, position comes from the argument, and
                // actions start as null.
                result = new AppScenario(newScenarioId, scenario.scenario().name(),
                        scenario.scenario().picto(),
                        scenarioPosition, null);
            }
        }
        return result;
    }

    @Override
    public AppScenario createScenario(String scenarioName, String scenarioPicto, long scenarioPosition) {
        return this.createScenario(-1, scenarioName, scenarioPicto, scenarioPosition);
    }

    /**
     * Runs three steps in order: name and picto, then position, then actions. The first step that
     * changes no row returns false and skips the rest; the last step always yields true when it is
     * reached.
     */
    @Override
    public boolean updateScenario(AppScenario appScenario) {

        ContentValues values = new ContentValues();
        values.put("name", appScenario.getName());
        values.put("picto", appScenario.getPicto());

        int nbRowsUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithId(_site.address(), appScenario.getId(), _site.user()), values, null, null);
        if (nbRowsUpdated == 0) {
            return false;
        }

        values = new ContentValues();
        values.put("position", appScenario.getPosition());

        nbRowsUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithScenarioUserId(_site.address(), appScenario.getId(), _site.user()), values, null, null);
        if (nbRowsUpdated == 0) {
            return false;
        }
        return this.setScenarioActions(appScenario.getId(), appScenario.getActions());
    }

    /**
     * Checks the given site, not the manager's own, and is true only for a non-null cursor with at
     * least one row.
     */
    @Override
    public boolean scenarioExistInTable(Site site, long scenarioUid) {
        Uri uri = TydomContract.TydomScenarioContract.getUriWithId(site.address(), scenarioUid, site.user());
        boolean result = false;
        Cursor cursor = _contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            int nbScenario = cursor.getCount();
            cursor.close();
            if (nbScenario != 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public ArrayList<AppScenario> getScenarios() {
        List<Scenario.WithAll> scenarios = getScenarioWithAllWithSelector(null);
        return getScenariosObject(scenarios);
    }

    @Override
    public boolean setScenarioName(AppScenario appScenario, String name) {
        return this.setScenarioName(appScenario.getId(), name);
    }

    @Override
    public boolean setScenarioName(long scenarioId, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        int nbRowsUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithId(_site.address(), scenarioId, _site.user()), values, null, null);
        return nbRowsUpdated != 0;
    }

    @Override
    public boolean setScenarioPicto(AppScenario appScenario, String picto) {
        return this.setScenarioPicto(appScenario.getId(), picto);
    }

    @Override
    public boolean setScenarioPicto(long scenarioId, String picto) {
        ContentValues values = new ContentValues();
        values.put("picto", picto);
        int nbRowsUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithId(_site.address(), scenarioId, _site.user()), values, null, null);
        return nbRowsUpdated != 0;
    }

    /**
     * Written through the scenario-user URI, as in createScenario, not through the by-id URI used
     * for name and picto.
     */
    @Override
    public boolean setScenarioPosition(AppScenario appScenario, long position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        int nbRowsUpdated = _contentResolver.update(TydomContract.TydomScenarioContract.getUriWithScenarioUserId(_site.address(), appScenario.getId(), _site.user()), values, null, null);
        return nbRowsUpdated != 0;
    }


    /**
     * Always returns true; the results of each delete and create call are not checked.
     */
    @Override
    public boolean setScenarioActions(long scenarioId, ArrayList<ItemAction> itemActionList) {
        ActionManager actionManager = new ActionManager(_contentResolver, _site);
        ScenarioActionEndpointManager scenarioEndpointManager = new ScenarioActionEndpointManager(_contentResolver, _site);
        ScenarioActionGroupManager scenarioGroupManager = new ScenarioActionGroupManager(_contentResolver, _site);


        // Delete ALL Links
        scenarioEndpointManager.deleteByScenarioId(scenarioId);
        scenarioGroupManager.deleteByScenarioId(scenarioId);

        for (ItemAction item : itemActionList) {

            // TYPE_NONE items are skipped. For other types, each state entry becomes its own
            // Action, so states {on:1, level:50} create two actions and two links to the same
            // target. A type that is neither endpoint nor group still creates the action but no
            // link.
            if (item.getTargetType() != ItemAction.TYPE_NONE) {
                long targetId = item.getTarget();

                for (String actionName : item.getStates().keySet()) {
                    Action action = actionManager.createAction(actionName, item.getStates().get(actionName));
                    if (item.getTargetType() == ItemAction.TYPE_ENDPOINT) {
                        scenarioEndpointManager.createScenarioActionEndpoint(scenarioId, targetId, action._id());
                    } else if (item.getTargetType() == ItemAction.TYPE_GROUP) {
                        scenarioGroupManager.createScenarioActionGroup(scenarioId, targetId, action._id());
                    }
                }
            }

        }

        // Delete unlink Actions
        actionManager.clean();
        return true;
    }


    public boolean deleteScenario(long scenarioId) {
        if (_site == null) {
            log.debug("[deleteScenario] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomScenarioContract.getUriWithId(_site.address(), scenarioId, _site.user());
        log.debug("[deleteScenario] delete scenario [{}] request", scenarioId);
        // Actions are cleaned only when the provider reports a deleted scenario row.
        if (_contentResolver.delete(uri, null, null) != 0) {
            // Delete unlink Actions
            ActionManager actionManager = new ActionManager(_contentResolver, _site);
            actionManager.clean();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteScenarios() {
        if (_site == null) {
            log.debug("[deleteScenario] site not exists!");
            return false;
        }

        Uri uri = TydomContract.TydomScenarioContract.getUri(_site.address(), _site.user());
        log.debug("[deleteScenario] delete [{}] request");
        // Targets every scenario on the site URI and is true when any row was deleted; unlike
        // deleteScenario, it does not run ActionManager.clean.
        return _contentResolver.delete(uri, null, null) != 0;
    }

    @Override
    public boolean deleteScenario(AppScenario appScenario) {
        return this.deleteScenario(appScenario.getId());
    }


    public AppScenario getScenario(long scenarioId, Site site) {
        _site = site;
        return this.getScenario(scenarioId);
    }


    /**
     * Filters the joined rows to one id; several rows for that id collapse into one AppScenario,
     * and an unknown id gives null.
     */
    @Override
    public AppScenario getScenario(long scenarioId) {

        List<Scenario.WithAll> scenario = getScenarioWithAllWithSelector("scenario._id=" + scenarioId);
        if (scenario.size() > 0) {
            return getScenariosObject(scenario).get(0);
        }
        return null;
    }

    /**
     * Returns the first scenario-with-user row for the id, or null when the query has no rows; the
     * id appears in both the URI and the selection.
     */
    public Scenario.WithUser getScenarioById(long scenarioId) {

        Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioContract.getUriWithId(_site.address(), scenarioId, _site.user()),
                null,
                "scenario._id=" + scenarioId,
                null,
                null);

        List<Scenario.WithUser> scenario = TydomContractUtils.getScenariosWithUserFromCursor(cursor);

        if(cursor != null){
            cursor.close();
        }

        if (scenario.size() > 0) {
            return scenario.get(0);
        }

        return null;
    }


    /**
     * Reads joined scenario rows for the current site, passing selector as the selection; null
     * passes no selection.
     */
    private List<Scenario.WithAll> getScenarioWithAllWithSelector(String selector) {
        Uri uri = TydomContract.TydomScenarioContract.getUri(_site.address(), _site.user());
        Cursor cursor = _contentResolver.query(uri, null, selector, null, null);
        List<Scenario.WithAll> scenario = TydomContractUtils.getScenariosWithAllFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return scenario;
    }

    private List<Scenario> getScenarioWithSelector(String selector) {
        // Uses the base URI, not the site-scoped one, so the URI does not limit results by site
        // address or user.
        Uri uri = TydomContract.TydomScenarioContract.URI;
        Cursor cursor = _contentResolver.query(uri, null, selector, null, null);
        List<Scenario> scenario = TydomContractUtils.getScenariosFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return scenario;
    }

    @Override
    public void deleteAll() {
        // Base URI with no selection; the deleted count is discarded.
        Uri uri = TydomContract.TydomScenarioContract.URI;
        _contentResolver.delete(uri, null, null);
    }

    /**
     * Joined rows repeat the scenario once per action, so rows are grouped by scenario id. Rows
     * (5,on,1), (5,off,0) and (7,null,null) yield scenario 5 with two actions and scenario 7 with
     * none. Each action gets its own single-entry state map, and output order follows HashMap
     * iteration, not query order.
     */
    private ArrayList<AppScenario> getScenariosObject(List<Scenario.WithAll> scenarios) {

        AppScenario scenarioObj;
        HashMap<Long, AppScenario> arScenario = new HashMap<Long, AppScenario>();

        // Go through each scenario item
        for (Scenario.WithAll scenar : scenarios) {
            HashMap<String, String> actionStates = new HashMap<String, String>();
            Long scenarioId = scenar.getId();
            ItemAction scenarioActionObj = null;
            // A row without both an action name and a value adds the scenario but no action.
            if (scenar.getActionName() != null && scenar.getActionValue() != null) {
                actionStates.put(scenar.getActionName(), scenar.getActionValue());
                scenarioActionObj = new ItemAction(scenar.getTargetType(), scenar.getTargetId(), actionStates);
            }
            if (!arScenario.containsKey(scenarioId)) {

                scenarioObj = new AppScenario(Long.valueOf(scenarioId), scenar.getName(), scenar.getPicto(), scenar.getPosition(), null);
                arScenario.put(scenarioId, scenarioObj);
            } else {
                scenarioObj = arScenario.get(scenarioId);
            }
            if (scenarioActionObj != null) {
                scenarioObj.addAction(scenarioActionObj);
            }
        }

        ArrayList<AppScenario> results = new ArrayList<AppScenario>();

        for (AppScenario s : arScenario.values()) {
            results.add(s);
        }

        return results;
    }
}
