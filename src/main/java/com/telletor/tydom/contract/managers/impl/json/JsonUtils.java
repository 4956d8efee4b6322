/*
 * Turns the JSON description of a shortcut into a list of ItemAction entries and makes sure each
 * scenario, group, device and endpoint it names has a row before the action is added. readActions
 * walks the "scnAct" or "grpAct" array and then the "epAct" array, creating placeholder rows
 * through the manager classes where a lookup finds nothing. For group and endpoint entries it
 * hands each "state" array to readActionsStates, which appends one ItemAction per state. The
 * caller supplies the list, which is only ever appended to, and reads the boolean result to learn
 * whether parsing finished without a JSON error.
 */
package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtils {

    private static Logger log = LoggerFactory.getLogger(JsonUtils.class);
    /**
     * Every manager built here receives _resolver, and _site scopes each existence check, lookup
     * and placeholder row.
     */
    Site _site;
    ContentResolver _resolver;

    public JsonUtils(Site site, ContentResolver resolver) {
        _site = site;
        _resolver = resolver;
    }

    /**
     * Gives each state element its own single-entry map and its own ItemAction. For example,
     * [{"name":"level","value":"50"},{"name":"on","value":"1"}] adds two actions for the same type
     * and id, one holding level=50 and one holding on=1. An empty array adds nothing and returns
     * true.
     */
    private boolean readActionsStates(JSONArray tydomActions, int type, long id, ArrayList<ItemAction> actions) {
        try {
            for (int i = 0; i < tydomActions.length(); i++) {
                HashMap<String, String> actionsStates = new HashMap<String, String>();
                JSONObject object = tydomActions.getJSONObject(i);
                actionsStates.put(object.getString("name"), object.getString("value"));

                actions.add(new ItemAction(type, id, actionsStates));
            }

            return true;
        } catch (JSONException e) {
            // When false is returned, actions appended for earlier elements of the array stay in
            // the caller's list.
            log.debug("[readActionsStates] \n" + e.toString());
        }
        return false;
    }

    public boolean readActions(JSONObject shortcut, ArrayList<ItemAction> actions) {

        DeviceManager deviceDB = new DeviceManager(_resolver);
        EndpointManager endpointDB = new EndpointManager(_resolver);

        boolean result = false;

        try {
            // Only set as the result once every action has been parsed without a JSON error
            boolean success = true;
            // The else-if makes "scnAct" and "grpAct" exclusive: if both keys are present only the
            // scenarios are read. "epAct" is read in either case.
            if (shortcut.has("scnAct")) {
                JSONArray tydScenarios = shortcut.getJSONArray("scnAct");
                for (int i = 0; i < tydScenarios.length(); i++) {
                    JSONObject object = tydScenarios.getJSONObject(i);
                    long scenId = object.getLong("id");
                    ScenarioManager scenarioDB = new ScenarioManager(_resolver, _site);
                    // A missing scenario gets a row with empty strings and 0, so the action never
                    // points at an id absent from the table.
                    if (!scenarioDB.scenarioExistInTable(_site, scenId))
                        scenarioDB.createScenario(scenId, "", "", 0L);
                    // A scenario action has no states, so its map is null.
                    actions.add(new ItemAction(ItemAction.TYPE_SCENARIO, scenId, null));
                }

            } else if (shortcut.has("grpAct")) {
                JSONArray tydGroups = shortcut.getJSONArray("grpAct");
                for (int i = 0; i < tydGroups.length(); i++) {
                    JSONObject object = tydGroups.getJSONObject(i);
                    long grpId = object.getLong("id");
                    GroupManager groupDB = new GroupManager(_resolver);
                    if (!groupDB.groupExistInTable(_site, grpId))
                        groupDB.createGroup(_site, grpId, "", "", false, "", "", 0L, false);
                    // getJSONArray("state") is evaluated here, not inside readActionsStates. A
                    // missing "state" key therefore throws into the outer catch and stops all
                    // parsing, whereas a bad element inside the array only sets success to false.
                    if (!readActionsStates(object.getJSONArray("state"), ItemAction.TYPE_GROUP, grpId, actions))
                        success = false;
                }
            }
            if (shortcut.has("epAct")) {
                JSONArray tydEndPoint = shortcut.getJSONArray("epAct");
                for (int i = 0; i < tydEndPoint.length(); i++) {
                    JSONObject object = tydEndPoint.getJSONObject(i);
                    long devId = object.getLong("devId");
                    long epId = object.getLong("epId");
                    Device currentDev = deviceDB.getDeviceById(_site, devId);
                    if (currentDev == null)
                        currentDev = deviceDB.createDevice(_site, devId, "", "");
                    // createDevice may return null. In that case the endpoint is skipped and the
                    // result is not affected.
                    if (currentDev != null) {
                        if (!endpointDB.endpointExistInTable(_site, devId, epId))
                            endpointDB.createEndpoint(_site, currentDev, epId, null, null, null, null, null, null, null);
                        Endpoint currentEp = endpointDB.getEndpointByIds(_site, devId, epId);
                        if (currentEp != null) {
                            // The action holds the endpoint row's _id(), not the epId taken from
                            // the JSON.
                            if (!readActionsStates(object.getJSONArray("state"), ItemAction.TYPE_ENDPOINT, currentEp._id(), actions))
                                success = false;

                        }
                    }
                }
            }
            // A shortcut with none of the three keys reaches this point and returns true with
            // nothing added.
            result = success;

        } catch (JSONException e) {
            log.debug("[readActions] \n" + e.toString());
        }
        // An exception leaves result false. Placeholder rows and actions created before the
        // failure are kept.
        return result;
    }
}
