/*
 * Converts a site's groups between the stored group and endpoint records and JSON shaped as
 * {"groups":[{"id":..,"devices":[{"id":..,"endpoints":[{"id":..}]}]}]}. get reads every group,
 * including the group-all entry, resolves each group's endpoint uids through getEndpointsList, and
 * buckets them by device id before serializing. set parses the same shape, creates any missing
 * group, device or endpoint, rebuilds each listed group's endpoint list, and then deletes stored
 * groups the JSON did not name. The constructor writes the resolver into a static field that both
 * methods and the helper read, so every instance uses the resolver passed to the most recent
 * constructor call.
 */
package com.telletor.tydom.contract.managers.impl.json;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonGroups {



    private static Logger _log = LoggerFactory.getLogger(JsonGroups.class);
    /**
     * Static, so it is shared by all instances and replaced on each construction.
     */
    private static ContentResolver _resolver;

    /**
     * Used by set when the input is null: the empty array updates no group, so the deletion pass
     * removes every stored group of the site.
     */
    private static final String DEFAULT_CONTENT = "{\"" + JsonConstants.TAG_GROUPS + "\": []}";

    /**
     * @param resolver type:ContentResolver => content resolver
     */
    public JsonGroups(ContentResolver resolver) {
        _resolver = resolver;
    }

    /**
     * Get the endpoints list of a group
     * @param objGroup type:AppGroup => application group
     * @return endpoint list
     */
    private List<Long> getEndpointsList(Site site, AppGroup objGroup) {
        // A null site yields an empty list rather than a lookup.
        List<Long> endpoints = new ArrayList<>();
        if(site == null){
            return endpoints;
        }
        // A normal group's members are reread from storage by its id; the group-all entry has no
        // stored members and is computed from the site's endpoints that match its first usage.
        if (!objGroup.isGroupAll()) {
            AppGroupManager manager = new AppGroupManager(_resolver);
            AppGroup group = manager.getGroupByIds(site, objGroup.getId());
            if (group != null) {
                endpoints = group.getEndpoints();
            }
        } else {
            EndpointManager manager = new EndpointManager(_resolver);
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            List<Endpoint.WithUser> endpointsInternal = manager.getEndpointsListByFirstUsage(site, objGroup.getFirstUsage().toString());

            // group all: only shutters and lights
            if(endpointsInternal.size() > 0) {
                for(Endpoint.WithUser endpointWithUser : endpointsInternal) {
                    AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpointWithUser);
                    // Only endpoints the factory maps to shutter or light helpers join group all;
                    // every other type is skipped.
                    if (appEndpointUtils instanceof AppShutterEndpointUtils || appEndpointUtils instanceof AppLightEndpointUtils) {
                        endpoints.add(endpointWithUser.getId());
                    }
                }
            }
        }
        return endpoints;
    }

    /**
     * Convert struct to json
     * @param site
     * @return groups json content
     */
    public String get(Site site) {

        JSONObject cGroups = new JSONObject();
        AppGroupManager resAppGroup = new AppGroupManager(_resolver);
        List<AppGroup> listAppGroups = resAppGroup.getGroupsListWithAll(site);
        EndpointManager endpointManager = new EndpointManager(_resolver);

        JSONArray jGroups = new JSONArray();
        try {
            // The array is attached before it is filled; the object holds a reference to it, so
            // groups added later still appear in the output.
            cGroups.put(JsonConstants.TAG_GROUPS, jGroups);
        } catch (JSONException e) {
            _log.debug("[getGroupsJson] groups\n" + e.toString());
        }
        if (listAppGroups != null) {
            for (AppGroup appGroup: listAppGroups) {
                try {
                    // Maps device id to the endpoint ids seen for it, so each device appears once
                    // per group.
                    Map<Long, List<Long>> cDevices = new HashMap<>();
                    for (Long idEndpoint : getEndpointsList(site, appGroup)) {
                        Endpoint.WithUser endpointEntity = endpointManager.getEndpointByUid(site, idEndpoint);
                        // Uids that no longer resolve to an endpoint are skipped silently.
                        if(endpointEntity == null){
                            continue;
                        }
                        // The list holds endpoint uids, but the JSON carries the device id plus
                        // the endpoint's own id within that device. For example, uids 10 and 11 on
                        // device 5 with endpoint ids 1 and 2 give
                        // {"id":5,"endpoints":[{"id":1},{"id":2}]}.
                        Long idDevice = endpointEntity.device_id();
                        if (cDevices.containsKey(idDevice)) {
                            List<Long> endpoints = cDevices.get(idDevice);
                            endpoints.add(endpointEntity.endpoint().endpoint_id());
                            cDevices.put(idDevice, endpoints);
                        } else {
                            List<Long> endpoints = new ArrayList<>();
                            endpoints.add(endpointEntity.endpoint().endpoint_id());
                            cDevices.put(idDevice, endpoints);
                        }
                    }
                    // convert devices map to json
                    JSONArray jDevices = new JSONArray();
                    // HashMap iteration order is unspecified, so the order of devices in the
                    // output can vary.
                    for (Long idDevice : cDevices.keySet()) {
                        JSONArray jEndpoints = new JSONArray();
                        for (Long idEndpoint: cDevices.get(idDevice)) {
                            JSONObject jEndpoint = new JSONObject();
                            jEndpoint.put(JsonConstants.TAG_ID, idEndpoint);
                            jEndpoints.put(jEndpoint);
                        }
                        JSONObject jDevice = new JSONObject();
                        jDevice.put(JsonConstants.TAG_ID, idDevice);
                        jDevice.put(JsonConstants.TAG_ENDPOINTS, jEndpoints);
                        jDevices.put(jDevice);
                    }
                    JSONObject groups = new JSONObject();
                    groups.put(JsonConstants.TAG_ID, appGroup.getId());
                    groups.put(JsonConstants.TAG_DEVICES, jDevices);
                    jGroups.put(groups);
                } catch (JSONException e) {
                    _log.debug("[getGroupsJson] group : " + appGroup + "\n" + e.toString());
                }
            }
        }

        _log.debug("[getGroupsJson] group : " + cGroups.toString());
        return cGroups.toString();
    }

    /**
     * Set json to db struct
     * @param site type:Site
     * @param val type:String
     */
    public boolean set(Site site, String val) {
        // Stays true unless a group or device cannot be found or created, or the JSON cannot be
        // read.
        boolean success = true;
        JSONObject defJson = null;
        if (val == null) {
            val = DEFAULT_CONTENT;
        }
        AppGroupManager groupAppManager = new AppGroupManager(_resolver);
        GroupManager groupManager = new GroupManager(_resolver);
        DeviceManager deviceManager = new DeviceManager(_resolver);
        EndpointManager endpointManager = new EndpointManager(_resolver);

        List<Long> updateGroups = new ArrayList<>();
        try {

            // get json Data
            defJson = new JSONObject(val);

            // get group
            JSONArray listGroups = defJson.getJSONArray(JsonConstants.TAG_GROUPS);
            for (int grpIdx = 0; grpIdx < listGroups.length(); grpIdx++) {
                JSONObject dataGroup = listGroups.getJSONObject(grpIdx);
                long idGroup = dataGroup.getLong(JsonConstants.TAG_ID);

                // add a new group or update
                AppGroup appGroup = groupAppManager.getGroupByIds(site, idGroup);
                if (appGroup == null) {
                    // An unknown group id gets a placeholder group with empty fields, which the
                    // JSON content then fills.
                    appGroup = groupManager.createGroup(site, idGroup, "", "", false, "invalid", "", 0L, false);
                }
                if (appGroup != null) {
                    // Recorded before the content is written, so this id survives the deletion
                    // pass below.
                    updateGroups.add(idGroup);
                    // Members are rebuilt from scratch, so any endpoint missing from the JSON
                    // leaves the group.
                    appGroup.clearEndpointsList();
                    // For group all, "devices" is not read; its cleared list is saved, since get
                    // computes its members from endpoint usage instead.
                    if (!appGroup.isGroupAll()) {
                        JSONArray listDevices = dataGroup.getJSONArray(JsonConstants.TAG_DEVICES);
                        for (int devIdx = 0; devIdx < listDevices.length(); devIdx++) {
                            JSONObject dataDevice = listDevices.getJSONObject(devIdx);
                            long idDevice = dataDevice.getLong(JsonConstants.TAG_ID);
                            Device device = deviceManager.getDeviceById(site, idDevice);
                            if (device == null) {
                                // An unknown device id gets a placeholder device with empty
                                // strings.
                                device = deviceManager.createDevice(site, idDevice, "", "");
                            }
                            if (device != null) {
                                JSONArray listEndpoints = dataDevice.getJSONArray(JsonConstants.TAG_ENDPOINTS);
                                for (int dataIdx = 0; dataIdx < listEndpoints.length(); dataIdx++) {
                                    JSONObject dataEndpoint = listEndpoints.getJSONObject(dataIdx);
                                    long idValue = dataEndpoint.getLong(JsonConstants.TAG_ID);
                                    // Looked up by device id and per-device endpoint id, the
                                    // reverse of the mapping done in get; a missing endpoint is
                                    // created with only its id set.
                                    Endpoint endpoint = endpointManager.getEndpointByIds(site, idDevice, idValue);
                                    if(endpoint == null) {
                                        endpoint = endpointManager.createEndpoint(site, device,
                                                        idValue,
                                                        null,
                                                        null,
                                                        null,
                                                        null,
                                                        null,
                                                        null,
                                                        null);

                                    }
                                    // The group stores endpoint uids (_id), matching the
                                    // getEndpointByUid lookup in get; the check keeps repeated
                                    // JSON entries from adding duplicates.
                                    if (!appGroup.hasEndpoint(endpoint._id())) {
                                        appGroup.addEndpoint(endpoint._id());
                                    }
                                }
                            } else {
                                // A device that can neither be found nor created marks the call
                                // failed, but the remaining devices and groups are still
                                // processed.
                                success = false;
                            }
                        }
                    }
                    // Saved once per group, after all its endpoints have been collected.
                    groupManager.updateGroupContent(site, appGroup);
                } else {
                    success = false;
                }
            }

            // delete unexisting group
            List<AppGroup> appGroupList = groupAppManager.getGroupsListWithAll(site);
            for (AppGroup group :appGroupList) {
                if (!updateGroups.contains(group.getId())) {
                    groupManager.deleteGroup(site, group);
                }
            }

        } catch (JSONException e) {
            _log.debug("[JsonGroup set] \n" + e.toString());
            success = false;
        }

        return success;

    }

}
