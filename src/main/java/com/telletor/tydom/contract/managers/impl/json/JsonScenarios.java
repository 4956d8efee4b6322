/*
 * Reads a site's scenarios from ScenarioManager into the scenarios json and writes such json back,
 * creating unknown scenarios, replacing the actions of each listed one and deleting those left
 * out. putActions and getActions convert action lists to and from the epAct and grpAct arrays.
 * JsonMoments shares them, since moment actions use the same shapes. Endpoints travel as a device
 * id and endpoint id pair but are stored by their local uid, so both directions look them up
 * through EndpointManager.
 */
package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts the scenario actions of a site between the database and json shaped as
 * {"scenarios":[{"id":s,"epAct":[{"devId":d,"epId":e,"state":[{"name":n,"value":v}]}],
 * "grpAct":[{"id":g,"state":[...]}]}]}. Names and pictos travel in the site json.
 */
public class JsonScenarios {

    private static Logger _log = LoggerFactory.getLogger(JsonScenarios.class);

    /**
     * Static, so each new JsonScenarios replaces the resolver seen by every instance.
     */
    private static ContentResolver _resolver;

    /**
     * Used by set when given null: every scenario of the site is deleted.
     */
    private static final String DEFAULT_CONTENT = "{\"" + JsonConstants.TAG_SCENARIOS + "\": []}";

    public JsonScenarios(ContentResolver resolver) {
        _resolver = resolver;
    }

    /**
     * A JSONException for one scenario drops only that scenario, because it is added to the array
     * only after putActions completes; the others are still written.
     */
    public String get(Site site) {
        JSONObject cScenarios = new JSONObject();
        JSONArray jScenarios = new JSONArray();
        for (AppScenario scenario : new ScenarioManager(_resolver, site).getScenarios()) {
            try {
                JSONObject jScenario = new JSONObject();
                jScenario.put(JsonConstants.TAG_ID, scenario.getId());
                putActions(_resolver, site, scenario.getActions(), jScenario);
                jScenarios.put(jScenario);
            } catch (JSONException e) {
                _log.debug("[getScenariosJson] scenario : " + scenario.getId() + "\n" + e.toString());
            }
        }
        try {
            cScenarios.put(JsonConstants.TAG_SCENARIOS, jScenarios);
        } catch (JSONException e) {
            _log.debug("[getScenariosJson] " + e.toString());
        }
        return cScenarios.toString();
    }

    /**
     * A null val deletes every scenario. Returns false on any JSONException, such as a missing
     * scenarios array or a target without a state array. Deletion runs last, so a failure deletes
     * nothing, though scenarios handled earlier keep their new actions.
     */
    public boolean set(Site site, String val) {
        if (val == null) {
            val = DEFAULT_CONTENT;
        }
        ScenarioManager manager = new ScenarioManager(_resolver, site);
        List<Long> updatedScenarios = new ArrayList<>();
        try {
            JSONArray listScenarios = new JSONObject(val).getJSONArray(JsonConstants.TAG_SCENARIOS);
            for (int i = 0; i < listScenarios.length(); i++) {
                JSONObject jScenario = listScenarios.getJSONObject(i);
                long id = jScenario.getLong(JsonConstants.TAG_ID);
                // An unknown id gets a scenario with an empty name and picto until the site json
                // brings them.
                if (!manager.scenarioExistInTable(site, id) && manager.createScenario(id, "", "", 0) == null) {
                    continue;
                }
                // The listed actions replace the stored ones; an entry with neither epAct nor
                // grpAct gets an empty list.
                manager.setScenarioActions(id, getActions(_resolver, site, jScenario));
                updatedScenarios.add(id);
            }
            // Reached only if every entry was read without error; it deletes the scenarios the
            // json did not list.
            for (AppScenario scenario : manager.getScenarios()) {
                if (!updatedScenarios.contains(scenario.getId())) {
                    manager.deleteScenario(scenario);
                }
            }
        } catch (JSONException e) {
            _log.debug("[JsonScenarios set] \n" + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Writes the endpoint and group actions under epAct and grpAct, the states of one target
     * gathered in one entry. Endpoints no longer found are left out.
     */
    static void putActions(ContentResolver resolver, Site site, List<ItemAction> actions, JSONObject json) throws JSONException {
        EndpointManager endpointManager = new EndpointManager(resolver);
        // Maps keyed by target id merge several actions on one target. For example, two actions on
        // endpoint 5 with states {a=1} and {b=2} give one epAct entry holding both states. Entries
        // keep the order in which each target first appears.
        Map<Long, JSONObject> endpoints = new HashMap<>();
        Map<Long, JSONObject> groups = new HashMap<>();
        JSONArray jEndpoints = new JSONArray();
        JSONArray jGroups = new JSONArray();
        for (ItemAction action : actions) {
            JSONObject target;
            if (action.getTargetType() == ItemAction.TYPE_ENDPOINT) {
                target = endpoints.get(action.getTarget());
                if (target == null) {
                    // Only an action whose target has no entry yet triggers the lookup; a missing
                    // endpoint is looked up again for each later action, since nothing is recorded
                    // for it.
                    Endpoint.WithUser endpoint = endpointManager.getEndpointByUid(site, action.getTarget());
                    if (endpoint == null) {
                        continue;
                    }
                    target = new JSONObject();
                    target.put(JsonConstants.TAG_DEV_ID, endpoint.device_id());
                    target.put(JsonConstants.TAG_EP_ID, endpoint.endpoint().endpoint_id());
                    target.put(JsonConstants.TAG_STATE, new JSONArray());
                    endpoints.put(action.getTarget(), target);
                    jEndpoints.put(target);
                }
            } else if (action.getTargetType() == ItemAction.TYPE_GROUP) {
                target = groups.get(action.getTarget());
                if (target == null) {
                    target = new JSONObject();
                    // Group ids are written as stored, with no lookup.
                    target.put(JsonConstants.TAG_ID, action.getTarget());
                    target.put(JsonConstants.TAG_STATE, new JSONArray());
                    groups.put(action.getTarget(), target);
                    jGroups.put(target);
                }
            } else {
                // Other target types, such as scenarios, are skipped here and left to the caller.
                continue;
            }
            for (Map.Entry<String, String> state : action.getStates().entrySet()) {
                JSONObject jState = new JSONObject();
                jState.put(JsonConstants.TAG_STATE_NAME, state.getKey());
                jState.put(JsonConstants.TAG_STATE_VALUE, state.getValue());
                target.getJSONArray(JsonConstants.TAG_STATE).put(jState);
            }
        }
        json.put(JsonConstants.TAG_EP_ACT, jEndpoints);
        json.put(JsonConstants.TAG_GRP_ACT, jGroups);
    }

    /**
     * Reads epAct and grpAct back into actions, one per target. Endpoints unknown to the site are
     * skipped.
     */
    static ArrayList<ItemAction> getActions(ContentResolver resolver, Site site, JSONObject json) throws JSONException {
        EndpointManager endpointManager = new EndpointManager(resolver);
        ArrayList<ItemAction> actions = new ArrayList<>();
        JSONArray jEndpoints = json.optJSONArray(JsonConstants.TAG_EP_ACT);
        for (int i = 0; jEndpoints != null && i < jEndpoints.length(); i++) {
            JSONObject jEndpoint = jEndpoints.getJSONObject(i);
            // The device id and endpoint id pair is turned back into the local endpoint uid that
            // actions store.
            Endpoint endpoint = endpointManager.getEndpointByIds(site, jEndpoint.getLong(JsonConstants.TAG_DEV_ID), jEndpoint.getLong(JsonConstants.TAG_EP_ID));
            if (endpoint == null) {
                _log.debug("[getActions] unknown endpoint " + jEndpoint);
                continue;
            }
            actions.add(new ItemAction(ItemAction.TYPE_ENDPOINT, endpoint._id(), getStates(jEndpoint)));
        }
        JSONArray jGroups = json.optJSONArray(JsonConstants.TAG_GRP_ACT);
        for (int i = 0; jGroups != null && i < jGroups.length(); i++) {
            JSONObject jGroup = jGroups.getJSONObject(i);
            // Group ids are taken as given and not checked against the site.
            actions.add(new ItemAction(ItemAction.TYPE_GROUP, jGroup.getLong(JsonConstants.TAG_ID), getStates(jGroup)));
        }
        return actions;
    }

    /**
     * A target without a state array throws, which fails the whole set; a name repeated in the
     * array keeps its last value.
     */
    private static HashMap<String, String> getStates(JSONObject json) throws JSONException {
        HashMap<String, String> states = new HashMap<>();
        JSONArray jStates = json.getJSONArray(JsonConstants.TAG_STATE);
        for (int i = 0; i < jStates.length(); i++) {
            JSONObject jState = jStates.getJSONObject(i);
            states.put(jState.getString(JsonConstants.TAG_STATE_NAME), jState.getString(JsonConstants.TAG_STATE_VALUE));
        }
        return states;
    }
}
