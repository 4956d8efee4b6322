/*
 * Holds the editable state of one home-automation scenario and exposes it to Android data binding:
 * its name, its picto and a list of ItemAction entries, each a target id, a target type and a map
 * of command keys to values. initialize must run first: it builds the managers over the context's
 * content resolver, picks the selected site, and either starts a blank scenario or loads a stored
 * one. Every edit updates the in-memory fields and, once the scenario has a real id, is written
 * straight back through the scenario manager. An unsaved scenario is written only by addScenario.
 * Default command values for new actions come from endpoint or group state through
 * AppEndpointFactory. getActionsAsItems turns the action list into headed rows grouped by usage.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.BR;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.AppScenario;
import com.telletor.tydom.contract.managers.IScenarioManager;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.ScenarioManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ScenarioViewModel Class
 * A viewmodel for scenario management to help it encapsulate the UI logic and the data
 */
public class ScenarioViewModel extends BaseObservable implements IControlViewModel, INameViewModel {

    /**
     * Sentinel id for a scenario that is not stored yet. Every persisting method compares _id to
     * it and skips the database write while the two are equal.
     */
    public static final int ID_NOT_SET = -1;

    private static Logger log = LoggerFactory.getLogger(ScenarioViewModel.class);
    private EndpointManager endpointManager;
    private GroupManager groupManager;
    private String name;
    private String picto;
    private IScenarioManager manager;
    /**
     * Either ID_NOT_SET for a new scenario or the id read from the stored scenario; only
     * initialize assigns it.
     */
    private long _id;
    /**
     * The working action list. The add, remove and set methods mutate it in place or replace it,
     * and it is the list passed to setScenarioActions. For a loaded scenario it is the list
     * returned by getActions.
     */
    private ArrayList<ItemAction> actions;
    private AppEndpointFactory appEndpointFactory;
    /**
     * Set from AppUtils.isOnTablet in initialize. When true, scenarioExists reports false whatever
     * the id.
     */
    private boolean isOnTablet = false;
    private AppGroupManager appGroupManager;
    /**
     * The site selected at initialize time; every endpoint, group and scenario lookup in this
     * class is scoped to it.
     */
    private Site site;
    private long user;

    public ScenarioViewModel() {
    }

    /**
     * Initializes scenario view model.
     *
     * @param context    the ui context of the view (will give access to the app resources, and interact with the DB
     * @param scenarioId the scenario id if the viewmodel was instanciated to modify existing scenario
     */
    public void initialize(final Context context, final long scenarioId) {
        // All managers share the context's content resolver. They stay null until this method
        // runs, so any other method called before initialize fails on a null field.
        SiteManager siteManager = new SiteManager(context.getContentResolver());
        appEndpointFactory = new AppEndpointFactory();
        endpointManager = new EndpointManager(context.getContentResolver());
        groupManager = new GroupManager(context.getContentResolver());
        appGroupManager = new AppGroupManager(context.getContentResolver());
        // The site and its user are both read from the selected site. The scenario manager below
        // is bound to that site, so scenarios of other sites cannot be reached from this instance.
        site = siteManager.getSelectedSite().site();
        this.user = siteManager.getSelectedSite().site().user();
        this.manager = new ScenarioManager(context.getContentResolver(), site);
        isOnTablet = AppUtils.isOnTablet(context);
        ArrayList<Object> managers = new ArrayList<>();
        managers.add(new AppEndpointManager(context.getContentResolver()));
        managers.add(new AppGroupManager(context.getContentResolver()));

        // instantiating a new scenario for creation
        if (scenarioId == ID_NOT_SET) {
            _id = ID_NOT_SET;
            name = context.getString(R.string.SETTINGS_SCENARIOS_DEFAULT_NAME);
            picto = PictosUtils.getDefaultScenarioPicto(context); // default Picto
            actions = new ArrayList<>();

        } else { // instantiating for a modification
            //get the scenario using the Id
            AppScenario scenario = manager.getScenario(scenarioId);
            // get the name of the scenario to modify
            _id = scenario.getId();
            name = scenario.getName();
            picto = scenario.getPicto();
            actions = scenario.getActions();
        }
    }

    public long getId() {
        return _id;
    }


    @Override
    @Bindable
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // The binding is notified before the write, so the UI updates even for an unsaved
        // scenario. For a saved one, the scenario is fetched again by id and then renamed.
        this.name = name;
        notifyPropertyChanged(com.telletor.tydom.app.BR.name);
        if (_id != ID_NOT_SET) {
            manager.setScenarioName(manager.getScenario(_id), name);
        }
    }

    @Bindable
    public String getPicto() {
        return picto;
    }

    /**
     * Same flow as setName: update the field, notify BR.picto, and persist only when the scenario
     * already has an id.
     */
    public void setPicto(final String picto) {
        this.picto = picto;
        notifyPropertyChanged(BR.picto);
        if (_id != ID_NOT_SET) {
            manager.setScenarioPicto(manager.getScenario(_id), picto);
        }
    }

    /**
     * Add a new scenario using the current ModelData
     */
    public AppScenario addScenario() {
        // The new scenario is placed after all existing ones: with 4 stored scenarios it gets
        // position 5. The actions are then stored under the id the manager returns. The _id field
        // of this view model is not changed here, so it keeps ID_NOT_SET.
        AppScenario scenario = manager.createScenario(name, picto, manager.getScenarios().size() + 1);
        manager.setScenarioActions(scenario.getId(), actions);
        return scenario;
    }

    /**
     * Counts actions, not distinct targets: the same target added twice by addEmptyAction counts
     * twice.
     */
    public String getNumberOfEquipments() {
        return Integer.toString(actions.size());
    }

    /**
     * Returns pairs of target id and target type in action order. This is the shape that
     * addActions and getActionValueById take, so the list can be fed back as a selection.
     */
    public List<Pair<Long, Integer>> getAllEquipmentIds() {
        List<Pair<Long, Integer>> allEquipmentIds = new ArrayList<>();
        for (ItemAction action : actions) {
            allEquipmentIds.add(new Pair<>(action.getTarget(), action.getTargetType()));
        }

        return allEquipmentIds;
    }

    /**
     * Looks the scenario up by the current id and deletes it, so it applies to a scenario that has
     * already been stored.
     */
    public void deleteScenario() {
        AppScenario scenario = manager.getScenario(_id);
        manager.deleteScenario(scenario);
    }

    /**
     * Replaces the whole list. Targets absent from the selection are dropped, selected targets
     * already present keep their configured states, and the rest get fresh actions from
     * getAssociatedActions.
     */
    public void addActions(List<Pair<Long, Integer>> equipmentSelectionIds) {
        this.actions = getAssociatedActions(equipmentSelectionIds);
        if (_id != ID_NOT_SET) {
            AppScenario scenario = manager.getScenario(_id);
            manager.setScenarioActions(scenario.getId(), actions);
        }
    }

    /**
     * Appends without checking for an existing action on the same target, so calling it twice for
     * one target gives two actions.
     */
    public void addEmptyAction(final int targetType, final long target) {
        HashMap<String, String> states = getDefaultActionValues(targetType, target);
        actions.add(new ItemAction(targetType, target, states));
        if (_id != ID_NOT_SET) {
            AppScenario scenario = manager.getScenario(_id);
            manager.setScenarioActions(scenario.getId(), actions);
        }
    }

    /**
     * Builds the initial command map for a new action. Target type 1 is a group, type 2 yields an
     * empty map, and any other value is treated as an endpoint. Groups get the lowest values of a
     * representative endpoint, while endpoints get their current state.
     */
    private HashMap<String, String> getDefaultActionValues(final int targetType, final long target) {
        HashMap<String, String> defaultStates = new HashMap<>();
        AppEndpointUtils appEndpoint = null;
        Endpoint.WithUser endpoint = null;
        switch (targetType) {
            case 1: // group target
                // A group is represented by one of its endpoints. When none is found, the code
                // falls back to the group's own usage further down.
                Endpoint.WithUser groupEndpoint = getFirstEndpointFromGroup(target);
                if (groupEndpoint != null) {
                    appEndpoint = appEndpointFactory.getAppEndpoint(groupEndpoint);
                    switch (appEndpoint.getUsage()) {
                        case hvac:
                            AppHvacEndpointUtils appHvacEndpointUtils = (AppHvacEndpointUtils) appEndpoint;
                            switch (appHvacEndpointUtils.getType()) {
                                case setpoint:
                                    AppHvacSetpointUtils setpoint = ((AppHvacSetpointUtils) appEndpoint);
                                    double setpointValue = setpoint.getSetpoint();
                                    AppHvacEndpointUtils.HvacThermicLevelState thermicLevelState = setpoint.getThermicLevelState();
                                    // Taken together, the two tests hold only when the state is
                                    // NOT_USED. In that case the setpoint value is stored under
                                    // the first command key; any other state stores thermicLevel =
                                    // STOP.
                                    if (thermicLevelState == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED && thermicLevelState != AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                                        defaultStates.put(setpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(setpointValue));
                                    } else {
                                        defaultStates.put("thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.name());
                                    }
                                    break;
                                case thermicLevel:
                                    AppHvacLevelUtils levelUtils = ((AppHvacLevelUtils) appEndpoint);
                                    // Thermic level groups always start at STOP, whatever the
                                    // representative endpoint reports.
                                    defaultStates.put(levelUtils.getKeysValuesCommand().get(0).getL().toString(), AppHvacEndpointUtils.HvacThermicLevelState.STOP.name());
                                    break;
                            }
                            break;
                        case shutter:
                            AppShutterEndpointUtils shutter = (AppShutterEndpointUtils) appEndpoint;
                            // For shutters, garage doors, lights, gates and others, the group
                            // default is the minimum the endpoint allows, stored under the key of
                            // its first command.
                            defaultStates.put(shutter.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(shutter.getMinPosition()));
                            break;
                        case garage_door:
                            AppGarageDoorEndpointUtils garageDoor = (AppGarageDoorEndpointUtils) appEndpoint;
                            defaultStates.put(garageDoor.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(garageDoor.getMinLevel()));
                            break;
                        case light:
                            AppLightEndpointUtils light = (AppLightEndpointUtils) appEndpoint;
                            defaultStates.put(light.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(light.getMinBrightness()));
                            break;
                        case gate:
                            AppGateEndpointUtils gate = (AppGateEndpointUtils) appEndpoint;
                            defaultStates.put(gate.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(gate.getMinLevel()));
                            break;
                        case others:
                            AppOtherEndpointUtils other = (AppOtherEndpointUtils) appEndpoint;
                            defaultStates.put(other.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(other.getMinLevel()));
                            break;
                    }

                } else {
                    // Fallback when no endpoint represents the group. Only hvac, shutter and light
                    // usages produce a value, and both hvac branches store the same STOP level.
                    // Any other usage, or a group that is not found, leaves the map empty.
                    Group.WithUser group = groupManager.getGroupById(site, target);
                    if (group != null) {
                        if (group.group_().usage().equals(AppUsage.hvac.name())) {
                            if (group.group_().type().equals("level")) {
                                defaultStates.put("thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.toString());
                            } else {
                                defaultStates.put("thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.toString());
                            }
                        } else if (group.group_().usage().equals(AppUsage.shutter.name())) {
                            defaultStates.put("positionCmd", "0");
                        } else if (group.group_().usage().equals(AppUsage.light.name())) {
                            defaultStates.put("levelCmd", "0");
                        }
                    }
                }
                break;

            // Target type 2 gets no default states, so its action is created with an empty map.
            case 2:
                break;

            default: // endpoint target: take the current state of the endpoint
                // An id that resolves to no endpoint returns an empty map rather than failing.
                endpoint = endpointManager.getEndpointById(site, target);
                if (endpoint != null) {
                    appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);
                    switch (appEndpoint.getUsage()) {
                        case hvac:
                            AppHvacEndpointUtils appHvacEndpointUtils = (AppHvacEndpointUtils) appEndpoint;
                            switch (appHvacEndpointUtils.getType()) {
                                case setpoint:
                                    AppHvacSetpointUtils setpoint = ((AppHvacSetpointUtils) appEndpoint);
                                    double setpointValue = setpoint.getSetpoint();
                                    AppHvacEndpointUtils.HvacThermicLevelState thermicLevelState = setpoint.getThermicLevelState();
                                    if (thermicLevelState == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED && thermicLevelState != AppHvacEndpointUtils.HvacThermicLevelState.STOP) {
                                        // Setpoints below the endpoint's minimum start at STOP
                                        // instead. With a minimum of 7 and a current setpoint of 5
                                        // the map becomes thermicLevel = STOP; with a setpoint of
                                        // 19 it becomes first command key = "19.0".
                                        if (setpointValue < setpoint.getMinValue()) {
                                            defaultStates.put("thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.name());
                                        } else {
                                            defaultStates.put(setpoint.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(setpointValue));
                                        }
                                    } else {
                                        defaultStates.put("thermicLevel", AppHvacEndpointUtils.HvacThermicLevelState.STOP.name());
                                    }
                                    break;
                                case thermicLevel:
                                    AppHvacLevelUtils levelUtils = ((AppHvacLevelUtils) appEndpoint);
                                    AppHvacEndpointUtils.HvacThermicLevelState levelState = levelUtils.getThermicLevelState();
                                    // NOT_USED is not kept as a default; it is turned into STOP
                                    // before being stored under the first command key.
                                    if (levelState == AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED) {
                                        levelState = AppHvacEndpointUtils.HvacThermicLevelState.STOP;
                                    }
                                    defaultStates.put(levelUtils.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(levelState));
                                    break;
                            }
                            break;
                        case shutter:
                            AppShutterEndpointUtils shutter = (AppShutterEndpointUtils) appEndpoint;
                            defaultStates.put(shutter.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(shutter.getPosition()));
                            break;
                        case light:
                            AppLightEndpointUtils light = (AppLightEndpointUtils) appEndpoint;
                            defaultStates.put(light.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(light.getBrightness()));
                            break;
                        case garage_door:
                            AppGarageDoorEndpointUtils garageDoor = (AppGarageDoorEndpointUtils) appEndpoint;
                            // Trigger-style garage doors, gates and others store the value paired
                            // with their first command key. Non-trigger ones copy their current
                            // value or level instead.
                            if (garageDoor.getIsTriggerGarageDoor()) {
                                defaultStates.put(garageDoor.getKeysValuesCommand().get(0).getL().toString(), garageDoor.getKeysValuesCommand().get(0).getR().toString());
                            } else {
                                defaultStates.put(garageDoor.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(garageDoor.getValue()));
                            }
                            break;
                        case gate:
                            AppGateEndpointUtils gate = (AppGateEndpointUtils) appEndpoint;
                            if (gate.getIsTriggerGate()) {
                                defaultStates.put(gate.getKeysValuesCommand().get(0).getL().toString(), gate.getKeysValuesCommand().get(0).getR().toString());
                            } else {
                                defaultStates.put(gate.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(gate.getLevel()));
                            }
                            break;
                        case others:
                            AppOtherEndpointUtils other = (AppOtherEndpointUtils) appEndpoint;
                            if (other.getIsTriggerOther()) {
                                defaultStates.put(other.getKeysValuesCommand().get(0).getL().toString(), other.getKeysValuesCommand().get(0).getR().toString());
                            } else {
                                defaultStates.put(other.getKeysValuesCommand().get(0).getL().toString(), String.valueOf(other.getLevel()));
                            }
                            break;
                    }

                }
                break;
        }

        return defaultStates;
    }


    /**
     * Remove the action of the given target id
     *
     * @param targetId the target id
     */
    public void removeAction(long targetId) {
        // A null list leaves everything untouched. Otherwise i stops at the first action whose
        // target matches, ignoring target type. If none matches, i ends equal to the size and
        // nothing is removed. Example: targets [4, 9, 9] with targetId 9 remove only index 1.
        if (actions != null) {
            int i = 0;
            for (ItemAction itemAction : actions) {
                if (itemAction.getTarget() == targetId) {
                    break;
                }
                i++;
            }
            if (i < actions.size()) {
                actions.remove(i);
            }
            // For a stored scenario the list is written back even when nothing was removed.
            if (_id != ID_NOT_SET) {
                AppScenario scenario = manager.getScenario(_id);
                manager.setScenarioActions(scenario.getId(), actions);
            }
        }

    }

    /**
     * Get the first endpoint from a group id and group type (All Blinds, All Light, .... )
     *
     * @param groupId group ID
     * @return Endpoint
     */
    public Endpoint.WithUser getFirstEndpointFromGroup(long groupId) {
        // Expects the group id to resolve through the app group manager. A plain group yields its
        // first member endpoint, and an "all" group is searched by its first usage. Null comes
        // back when neither gives an endpoint.
        Endpoint.WithUser e = null;
        AppGroup group = appGroupManager.getGroupByIds(site, groupId);
        // For a non-all group with members, the first listed endpoint id is looked up; an empty
        // member list yields null.
        if (!group.isGroupAll() && group.getEndpoints() != null && group.getEndpoints().size() > 0) {
            e = endpointManager.getEndpointById(site, group.getEndpoints().get(0));
        } else if (group.isGroupAll()) {
            AppEndpointFactory factory = new AppEndpointFactory();
            List<Endpoint.WithUser> endpoints = endpointManager.getEndpointsListByFirstUsage(site, group.getFirstUsage().toString());
            if (endpoints.size() > 0) {
                // Among shutter or light endpoints the first one is kept. A later one replaces it
                // only when its step differs and equals 100. Steps 50, 50, 100 pick the third;
                // steps 100, 50 keep the first. Endpoints of other kinds are ignored.
                for (Endpoint.WithUser endpoint : endpoints) { // we take the one with 100% step
                    AppEndpointUtils appEndpointUtils = factory.getAppEndpoint(endpoint);
                    if (appEndpointUtils instanceof AppShutterEndpointUtils) {
                        if (e == null) {
                            e = endpoint;
                        } else if (((AppShutterEndpointUtils) factory.getAppEndpoint(e)).getStep() == ((AppShutterEndpointUtils) factory.getAppEndpoint(endpoint)).getStep()) {
                            // do nothing
                        } else if (((AppShutterEndpointUtils) factory.getAppEndpoint(endpoint)).getStep() == 100) {
                            e = endpoint;
                        }
                    } else if (appEndpointUtils instanceof AppLightEndpointUtils) {
                        if (e == null) {
                            e = endpoint;
                        } else if (((AppLightEndpointUtils) factory.getAppEndpoint(e)).getStep() == ((AppLightEndpointUtils) factory.getAppEndpoint(endpoint)).getStep()) {
                            // do nothing
                        } else if (((AppLightEndpointUtils) factory.getAppEndpoint(endpoint)).getStep() == 100) {
                            e = endpoint;
                        }
                    }
                }
            }
        }
        return e;
    }

    /**
     * Matches on both target id and target type and returns the first such action from the field
     * list, or null when none matches.
     */
    private ItemAction getItemActionById(Pair<Long, Integer> id) {
        for (ItemAction itemAction : actions) {
            if (itemAction.getTarget() == id.getL() && itemAction.getTargetType() == id.getR()) {
                return itemAction;
            }
        }
        return null;
    }

    /**
     * Resolves a selection into actions. A pair that matches an existing action returns that same
     * object, so callers that edit it change the field list. Other ids are looked up as endpoints
     * whatever their type. Each new action gets target type 0 and one state: the first command key
     * and its value.
     */
    private ArrayList<ItemAction> getAssociatedActions(List<Pair<Long, Integer>> equipmentSelectionIds) {
        ArrayList<ItemAction> actions = new ArrayList<>();
        for (Pair<Long, Integer> id : equipmentSelectionIds) {
            ItemAction itemAction = getItemActionById(id);
            if (itemAction != null) {
                actions.add(itemAction);
                continue;
            }
            Endpoint.WithUser endpoint = endpointManager.getEndpointById(this.site, id.getL());
            // Unknown endpoints are logged and skipped, so the result can be shorter than the
            // selection.
            if (endpoint == null) {
                log.error("endpoint with id {} is null", id.getL());
                continue;
            }
            AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpoint);
            List<Pair<String, String>> commands = (List) appEndpoint.getKeysValuesCommand();
            // An endpoint with no commands produces no action either.
            if (commands.size() > 0) {
                HashMap<String, String> states = new HashMap<>();
                String key = commands.get(0).getL();
                String value = commands.get(0).getR();
                if (String.valueOf(Double.MIN_VALUE).equals(value)) { // a Double.MIN_VALUE command value is replaced by zero
                    value = "0";
                }
                states.put(key, value);
                actions.add(new ItemAction(0, id.getL(), states));
            }
        }
        return actions;
    }

    /**
     * Get all actions items
     *
     * @param context context
     * @return Settings items
     */
    public List<SettingItem> getActionsAsItems(Context context) {
        // Local list shadowing the field; it collects the final rows returned to the caller.
        List<SettingItem> actions = new ArrayList<>();
        List<SettingItem> hvacItems = new ArrayList<>();
        List<SettingItem> lightItems = new ArrayList<>();
        List<SettingItem> shutterItems = new ArrayList<>();
        List<SettingItem> garageDoorItems = new ArrayList<>();
        List<SettingItem> gateItems = new ArrayList<>();
        List<SettingItem> otherItems = new ArrayList<>();

        List<SettingItem> unsupportedItems = new ArrayList<>();


        for (ItemAction item : this.actions) {
            // Builds one row per state key, so an action with two keys shows up twice under its
            // usage.
            for (String key : item.getStates().keySet()) {
                String value = item.getStates().get(key);
                Long id = item.getTarget();
                // A group target is shown through its first endpoint and any other target is
                // looked up as an endpoint. A target that resolves to no endpoint gives no row.
                Endpoint.WithUser me = item.getTargetType() == 1
                        ? getFirstEndpointFromGroup(id)
                        : endpointManager.getEndpointById(site, id);
                if (me == null) {
                    continue;
                }
                String endpointName = me.getName();
                String endpointPicto = me.endpoint().picto();
                AppEndpointUtils appEndPoint = appEndpointFactory.getAppEndpoint(me);
                switch (appEndPoint.getUsage()) {
                    case hvac:
                        // An hvac value equal to NOT_USED moves the row to the unmanaged bucket
                        // without extra data. Otherwise setpoint endpoints give row type 101 and
                        // other hvac types give 102, with the value kept as extra data.
                        if (AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED.toString().equals(value)) {
                            unsupportedItems.add(new SettingItem(id, endpointName, 2, endpointPicto));
                        } else {
                            SettingItem endPoint = null;
                            if (((AppHvacEndpointUtils) appEndPoint).getType() == AppHvacEndpointUtils.HvacType.setpoint) {
                                endPoint = new SettingItem(id, endpointName, 101, endpointPicto);
                            } else {
                                endPoint = new SettingItem(id, endpointName, 102, endpointPicto);
                            }
                            endPoint.setExtraData(value);
                            hvacItems.add(endPoint);
                        }
                        break;
                    case shutter:
                        SettingItem endpoint = new SettingItem(id, endpointName, 103, endpointPicto);
                        endpoint.setExtraData(value);
                        shutterItems.add(endpoint);
                        break;
                    case garage_door:
                        SettingItem garageDoor = null;
                        // Trigger and non-trigger variants differ only in row type: 107/106 for
                        // garage doors, 105/104 for lights, 109/108 for gates, 111/110 for others.
                        if (((AppGarageDoorEndpointUtils) appEndPoint).getIsTriggerGarageDoor()) {
                            garageDoor = new SettingItem(id, endpointName, 107, endpointPicto);
                        } else {
                            garageDoor = new SettingItem(id, endpointName, 106, endpointPicto);
                        }
                        garageDoor.setExtraData(value);
                        garageDoorItems.add(garageDoor);
                        break;
                    case light:
                        SettingItem light = null;
                        if (((AppLightEndpointUtils) appEndPoint).getIsTriggerLight()) {
                            light = new SettingItem(id, endpointName, 105, endpointPicto);
                        } else {
                            light = new SettingItem(id, endpointName, 104, endpointPicto);
                        }
                        light.setExtraData(value);
                        lightItems.add(light);
                        break;
                    case gate:
                        SettingItem gate = null;
                        if (((AppGateEndpointUtils) appEndPoint).getIsTriggerGate()) {
                            gate = new SettingItem(id, endpointName, 109, endpointPicto);
                        } else {
                            gate = new SettingItem(id, endpointName, 108, endpointPicto);
                        }
                        gate.setExtraData(value);
                        gateItems.add(gate);
                        break;
                    case others:
                        SettingItem others;
                        if (((AppOtherEndpointUtils) appEndPoint).getIsTriggerOther()) {
                            // Rows for others are built without the endpoint picto, unlike the
                            // other usages.
                            others = new SettingItem(id, endpointName, 111);
                        } else {
                            others = new SettingItem(id, endpointName, 110);
                        }
                        others.setExtraData(value);
                        otherItems.add(others);
                        break;
                    // Any usage not listed above lands in the unmanaged bucket, with its value
                    // attached.
                    default:
                        SettingItem unsupported = new SettingItem(id, endpointName, 2, endpointPicto);
                        unsupported.setExtraData(value);
                        unsupportedItems.add(unsupported);
                }
            }
        }

        // Each non-empty bucket gets a header row (id -1, type 0, localized title) followed by its
        // rows. The order is hvac, shutter, light, garage door, gate, others, unmanaged. Empty
        // buckets get no header.
        if (hvacItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_HVAC), 0));
            actions.addAll(hvacItems);
        }

        if (shutterItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_SHUTTER), 0));
            actions.addAll(shutterItems);
        }

        if (lightItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_LIGHT), 0));
            actions.addAll(lightItems);
        }

        if (garageDoorItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_GARAGE_DOOR), 0));
            actions.addAll(garageDoorItems);
        }

        if (gateItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_GATE), 0));
            actions.addAll(gateItems);
        }

        if (otherItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_OTHERS), 0));
            actions.addAll(otherItems);
        }

        if (unsupportedItems.size() > 0) {
            actions.add(new SettingItem(-1, context.getResources().getString(R.string.SETTINGS_UNMANAGED), 0));
            actions.addAll(unsupportedItems);
        }

        return actions;
    }

    public Endpoint.WithUser getEndPointById(final long id) {
        return endpointManager.getEndpointById(site, id);
    }

    /**
     * Returns the value of the first key in the matching action's states. Because
     * getAssociatedActions is used, a target with no action yet returns the default from its
     * endpoint's first command. The pair must resolve to at least one action, or get(0) throws
     * IndexOutOfBoundsException. An action with an empty state map returns "".
     */
    @Override
    public String getActionValueById(final long id, final int type) {
        List<Pair<Long, Integer>> equipmentSelectionIds = new ArrayList<>();
        equipmentSelectionIds.add(new Pair<>(id, type));

        ArrayList<ItemAction> itemActions = getAssociatedActions(equipmentSelectionIds);
        ItemAction itemAction = itemActions.get(0);
        Iterator<String> keys = itemAction.getStates().keySet().iterator();
        if (keys.hasNext()) {
            String key = keys.next();
            return itemAction.getStates().get(key);
        }
        return "";
    }

    /**
     * Overwrites the value of the first key in the matched action's states and keeps the key. When
     * the pair matches an existing action, the edited object is the one in the field list, and
     * that list is saved for a stored scenario. HashMap key order is not defined, so "first key"
     * is only predictable for single-key maps.
     */
    @Override
    public void setActionValue(final long id, final int type, final String value) {
        List<Pair<Long, Integer>> equipmentSelectionIds = new ArrayList<>();
        equipmentSelectionIds.add(new Pair<>(id, type));

        ArrayList<ItemAction> itemActions = getAssociatedActions(equipmentSelectionIds);
        ItemAction itemAction = itemActions.get(0);
        Iterator<String> keys = itemAction.getStates().keySet().iterator();
        if (keys.hasNext()) {
            String key = keys.next();
            itemAction.getStates().put(key, value);
            if (_id != ID_NOT_SET) {
                AppScenario scenario = manager.getScenario(_id);
                manager.setScenarioActions(scenario.getId(), actions);
            }
        }

    }

    /**
     * Replaces the matched action's whole state map with this single key and value, dropping any
     * other keys. The field list is then saved for a stored scenario. The same get(0) precondition
     * applies as in getActionValueById.
     */
    @Override
    public void setActionValue(final long id, final int type, final String key, final String value) {
        List<Pair<Long, Integer>> equipmentSelectionIds = new ArrayList<>();
        equipmentSelectionIds.add(new Pair<>(id, type));

        ArrayList<ItemAction> itemActions = getAssociatedActions(equipmentSelectionIds);
        ItemAction itemAction = itemActions.get(0);
        HashMap<String, String> commands = new HashMap<>();
        commands.put(key, value);
        itemAction.setStates(commands);
        if (_id != ID_NOT_SET) {
            AppScenario scenario = manager.getScenario(_id);
            manager.setScenarioActions(scenario.getId(), actions);
        }
    }

    /**
     * @return true if the scenario exists in the database
     */
    public boolean scenarioExists() {
        // Always false on a tablet. Elsewhere it is true once the id differs from ID_NOT_SET.
        if (isOnTablet) {
            return false;
        } else {
            return (getId() != ID_NOT_SET);
        }
    }
}
