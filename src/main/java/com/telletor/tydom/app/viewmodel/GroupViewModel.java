/*
 * Backs the group screens: it holds one AppGroup for the selected site and lets the UI read and
 * edit the group's name, picto, favorite flag, usages and member endpoints. The group is either
 * loaded by id or built in memory as a new, unsaved group. Most setters update the in-memory group
 * and then write the change through GroupManager for the site. A new group keeps ID_NOT_SET until
 * addGroup asks GroupManager to create it; after that, member changes are persisted too. One of
 * the initialize overloads must run first, since most other methods read the group and the
 * managers it sets.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.PictosUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.GroupRequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppHvacFactory;
import com.telletor.tydom.endpointmodel.AppLightFactory;
import com.telletor.tydom.endpointmodel.AppShutterFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupViewModel implements INameViewModel {
    /**
     * Group being viewed or edited; addGroup replaces it with the group that GroupManager creates.
     */
    private AppGroup group;
    private Site site;
    private GroupManager groupManager;
    private AppGroupManager appGroupManager;
    private EndpointManager endpointManager;
    private GroupRequestManager requestManager;

    private boolean needsReset;// this flag is used on some screens to check if we need a reset
    // for the favorite icons to be reset
    private String pictoColor;
    /**
     * Set from AppUtils in the id-based initialize; on a tablet, getGroupExists always reports
     * false.
     */
    boolean isOnTablet = false;
    /**
     * Id of a group held only in memory; while the group has it, setEquipments skips persistence
     * and getGroupExists returns false.
     */
    public final static long ID_NOT_SET = -1;

    /**
     * Key of the widget behavior element that stores the inversion setting; its value is ENABLE or
     * DISABLE.
     */
    private final static String WINDOWS_FRENCH_INVERSION="inversionState";
    private final static String ENABLE="enabled";
    private final static String DISABLE="disabled";

    /**
     * Loads the selected site and creates the content-resolver managers. It then either loads the
     * group with this id from AppGroupManager or, for ID_NOT_SET, delegates to the overload that
     * builds a new group with invalid usage and the default name.
     */
    public void initialize(Context context, long id) {
        site = (new SiteManager(context.getContentResolver())).getSelectedSite().site();
        groupManager = new GroupManager(context.getContentResolver());
        appGroupManager = new AppGroupManager(context.getContentResolver());
        endpointManager = new EndpointManager(context.getContentResolver());
        requestManager = new GroupRequestManager(context.getContentResolver());
        isOnTablet = AppUtils.isOnTablet(context);

        if (id == ID_NOT_SET) {
            initialize(context, AppUsage.invalid, null);
        } else {
            group = appGroupManager.getGroupByIds(site, id);
            // The picto color depends on the loaded group's usage and picto, so it is computed
            // only after the group is assigned.
            setPictoColor(context);
            needsReset = false;
        }
    }

    /**
     * Uses the localized default group name.
     */
    public void initialize(Context context, AppUsage usage, EndpointType endpointType) {
        initialize(context, usage, endpointType, context.getString(R.string.SETTINGS_GROUPS_DEFAULT_NAME));
    }

    /**
     * Builds a new unsaved group in memory; a null endpoint type is stored as
     * EndpointType.invalid, so getEquipments applies no type filter.
     */
    public void initialize(Context context, AppUsage usage, EndpointType endpointType, String groupName) {
        site = (new SiteManager(context.getContentResolver())).getSelectedSite().site();
        groupManager = new GroupManager(context.getContentResolver());
        endpointManager = new EndpointManager(context.getContentResolver());

        if (endpointType == null) {
            endpointType = EndpointType.invalid;
        }

        // Position is one past the number of groups already using this usage on the site: with two
        // such groups, the new group gets position 3. It starts as a favorite with no endpoints.
        this.group = new AppGroup(
                ID_NOT_SET,                                         // Id (Primary key in Tydom database)
                groupName,                                          // Name displayed in the list fragment
                PictosUtils.getDefaultPictoName(context, AppUsage.light.name()),
                false,
                AppUsage.getAppUsage(usage.toString()),
                endpointType.toString(),
                "",
                false,
                groupManager.getGroupsListByUsage(site,usage.toString()).size() + 1,
                new ArrayList<>(),
                0.0,
                true,                                               // Favorite
                false,
                0.0,
                0.0,
                0.0,
                0L);

        // The default picto derived from the first usage replaces the light picto passed above,
        // and the color is computed from that picto afterwards.
        setDefaultPicto(context);
        setPictoColor(context);
        needsReset = false;
    }

    public void setResetNeeded() {
        needsReset = true;
    }

    public boolean isResetNeeded() {
        return needsReset;
    }

    public long get_id() {
        return group.getId();
    }

    @Override
    public String getName() {
        return group.getName();
    }

    @Override
    public void setName(String name) {

        group.setName(name);

        groupManager.setGroupName(site, group, name);
    }

    public String getPicto() {
        return group.getPicto();
    }

    public void setPicto(String picto) {

        group.setPicto(picto);

        groupManager.setGroupPicto(site, group, picto);
    }

    /**
     * Through this method, we get picto color from its name.
     */
    private void setPictoColor(Context context) {

        if (group != null) {

            // Each usage looks up the list picto id for its own usage name and the group picto,
            // then keeps that resource's entry name; nothing is computed while the group is null.
            switch (group.getFirstUsage()){

                case hvac:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.hvac.name(), group.getPicto()));
                    break;
                case shutter:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.shutter.name(), group.getPicto()));
                    break;
                case light:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.light.name(), group.getPicto()));
                    break;
                case garage_door:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.garage_door.name(), group.getPicto()));
                    break;
                case gate:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.gate.name(), group.getPicto()));
                    break;
                case others:
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, AppUsage.others.name(), group.getPicto()));
                    break;
                case klineWindow:
                    // K-Line window groups take their usage from the first member endpoint's last
                    // usage, which is an empty string when the group has no endpoints.
                    String endpointUsage = getLastUsageOfFirstEndpointInGroup();
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, endpointUsage, group.getPicto()));
                    break;
                default:
                    // Usages not listed above look up the picto with an empty usage name.
                    pictoColor = context.getResources().getResourceEntryName(PictosUtils.getListFrontPictoId(context, "", group.getPicto()));
                    break;
            }
        }
    }

    /**
     * Changes only the in-memory group; the context argument is not used and nothing is persisted.
     */
    public void setUsage(AppUsage usage, Context context) {
        group.setFirstUsage(usage);
    }

    public void setLastUsage(AppUsage usage, Context context){
        group.setLastUsage(usage);
    }

    /**
     * Goes through setPicto, so the default picto is also sent to GroupManager.
     */
    private void setDefaultPicto(Context context) {
        setPicto(PictosUtils.getDefaultPictoName(context,group.getFirstUsage().toString()));
    }

    public AppUsage getFirstUsage() {
        // Round-trips the usage through its string form to get the AppUsage value.
        return AppUsage.getAppUsage(group.getFirstUsage().toString());
    }

    public AppUsage getLastUsage(){
        // A group without a last usage falls back to its first usage.
        if (group.getLastUsage() == null && group.getFirstUsage() != null){
            return AppUsage.getAppUsage(group.getFirstUsage().toString());
        }else {
            return AppUsage.getAppUsage(group.getLastUsage().toString());
        }
    }

    /**
     * Creates a persisted copy of the in-memory group. Unless fromLightTablet is set, the name
     * gets the lowest numeric suffix not already taken by a group of the same usage: with Lights 1
     * and Lights 2 present, the name Lights becomes Lights 3. A non-null iconSelected overrides
     * the picto.
     */
    public void addGroup(boolean fromLightTablet, String iconSelected) {
        AppGroup oldGroup=group;
        String oldName=group.getName();
        String newName=oldName;
        String oldPicto=iconSelected==null?group.getPicto():iconSelected;
        if (!fromLightTablet) {
            //The name gets the first counter suffix not yet used by a group of the same usage.
            String[] groupLastUsages = AppUsage.getGroupLastUsages(group.getFirstUsage().name());
            List<Group.WithAll> groupList;
            // When the first usage maps to a set of group last usages, groups of any of them are
            // searched; otherwise only groups of the first usage are.
            if (groupLastUsages == null) {
                groupList = groupManager.getGroupsListByUsage(site, group.getFirstUsage().name());
            } else {
                groupList = groupManager.getGroupsListByUsage(site, groupLastUsages);
            }
            boolean valid = false;
            int counter=0;
            // Counting starts at 1, so the bare name without a suffix is never chosen, and the
            // loop stops at the first free suffix.
            while (!valid) {
                counter++;
                newName = group.getName()+" "+ counter;
                valid=true;
                for (Group.WithAll g : groupList) {
                    if (newName.equals(g.getName())) {
                        valid = false;
                        break;
                    }
                }
            }
        }
        // The created group replaces the field, so the favorite flag and endpoints copied from
        // oldGroup below are applied to the new group.
        group = groupManager.createGroup(
                site,
                newName,
                oldPicto,
                false,
                group.getFirstUsage().toString(),
                group.getType(),
                group.getPosition(),
                group.getFavorite()
        );
        setFavorite(oldGroup.getFavorite());
        // setEquipments writes the member list when the created group has a real id.
        setEquipments(oldGroup.getEndpoints());
    }

    public boolean isFavorite() {
        return group.getFavorite();
    }

    public void setFavorite(boolean favorite) {

        group.setFavorite(favorite);

        groupManager.setGroupFavorite(site, group, favorite);
    }

    /**
     * Returns the localized none text for an empty group, otherwise the count as a string, for
     * example "4".
     */
    public String getNumberOfEquipments(Context context) {
        String number;

        int nbOfEndpointsInGroup = group.getEndpoints().size();
        if (nbOfEndpointsInGroup == 0) {
            number = context.getString(R.string.SETTINGS_GROUPS_SELECT_NONE_TEXT);
        } else {
            number = String.valueOf(nbOfEndpointsInGroup);
        }
        return number;
    }

    public int getNumberOfEndpoints() {
        return group.getEndpoints().size();
    }

    /**
     * Each call to getEndpoints(3) reloads every member endpoint from EndpointManager. It returns
     * the first endpoint's last usage, or an empty string when there is no endpoint or that usage
     * is null.
     */
    public String getLastUsageOfFirstEndpointInGroup(){
        if(getEndpoints(3).size() > 0){
            if(getEndpoints(3).get(0).getsLastUsage() != null){
                return getEndpoints(3).get(0).getsLastUsage();
            }else{
                return "";
            }

        }else return "";
    }

    /**
     * Lists candidate endpoints for the group and marks each one checked when its id is already a
     * member. Candidates share the group's first usage; they are then narrowed by the group's type
     * and, for shutters and lights, stripped of repeaters. Items use theme 5.
     */
    public List<SettingItem> getEquipments() {
        List<SettingItem> elements = new ArrayList<>();
        List<Long> endpointIds = group.getEndpoints();

        ArrayList<Endpoint.WithUser> endpointsInTheSameUsageCategory = new ArrayList<>();
        endpointsInTheSameUsageCategory.addAll(endpointManager.getEndpointsListByFirstUsage(site,(group.getFirstUsage()).name()));

        /*
            If group's type is not invalid(empty), we must display only endpoints
            of the same Type.
         */
        if (EndpointType.getEndpointType(group.getType()) != EndpointType.invalid) {
            // A valid type other than level or setpoint matches no endpoint in this loop, so the
            // candidate list ends up empty.
            ArrayList<Endpoint.WithUser> endpointsInTheSameTypeCategory = new ArrayList<>();
            for (Endpoint.WithUser e : endpointsInTheSameUsageCategory) {
                /*
                    if group's type is level, must display only endpoints with level thermic type.
                 */
                if (EndpointType.level.toString().equals(group.getType())) {
                    // The wrapper class returned by the hvac factory tells the thermic type;
                    // AppHvacLevelUtils marks level endpoints.
                    if (new AppHvacFactory().getAppEndpoint(e) instanceof AppHvacLevelUtils) {
                        endpointsInTheSameTypeCategory.add(e);
                    }
                }

                // If group's type is setpoint, only setpoint thermic types are displayed.
                if (EndpointType.setpoint.toString().equals(group.getType())) {
                    if (new AppHvacFactory().getAppEndpoint(e) instanceof AppHvacSetpointUtils) {
                        endpointsInTheSameTypeCategory.add(e);
                    }
                }
            }
            // Candidates are replaced in place, so the repeater filters below work on the narrowed
            // list.
            endpointsInTheSameUsageCategory.clear();
            endpointsInTheSameUsageCategory.addAll(endpointsInTheSameTypeCategory);
        }

        /*
            if group's first usage is Shutter, we display all endpoints except repeaters.
         */
        if (AppUsage.shutter.toString().equals(group.getFirstUsage().name())) {
            ArrayList<Endpoint.WithUser> shutterEndpoints = new ArrayList<>();
            for (Endpoint.WithUser e : endpointsInTheSameUsageCategory) {
                if (!AppShutterFactory.isARepeater(e.getMetadata())) {
                    shutterEndpoints.add(e);
                }
            }
            endpointsInTheSameUsageCategory.clear();
            endpointsInTheSameUsageCategory.addAll(shutterEndpoints);
        }

        if (AppUsage.light.toString().equals(group.getFirstUsage().name())) {
            ArrayList<Endpoint.WithUser> lightEndpoints = new ArrayList<>();
            for (Endpoint.WithUser e : endpointsInTheSameUsageCategory) {
                if (!AppLightFactory.isARepeater(e.getMetadata())) {
                    lightEndpoints.add(e);
                }
            }
            endpointsInTheSameUsageCategory.clear();
            endpointsInTheSameUsageCategory.addAll(lightEndpoints);
        }

        /*
            Building Settings items from endpoints.
         */
        for (Endpoint.WithUser t : endpointsInTheSameUsageCategory) {

            SettingItem s = new SettingItem(
                    t.getId(),
                    t.getName(),
                    5,
                    t.endpoint().picto()
            );

            s.setStringUsage(t.getFirstUsage());
            s.setStringLastUsage(t.getLastUsage());
            // The checked state marks current membership, so the screen shows existing selections.
            s.setChecked(endpointIds.contains(t.getId()));
            elements.add(s);
        }

        return elements;
    }

    /**
     * Loads each member id from EndpointManager in stored order and wraps it in a SettingItem with
     * the given theme and both usages.
     */
    public List<SettingItem> getEndpoints(int theme) {
        List<SettingItem> elements = new ArrayList<>();
        List<Endpoint.WithUser> endpoints = new ArrayList<>();

        for (long id : group.getEndpoints()) {
            endpoints.add(endpointManager.getEndpointById(site, id));
        }

        for (Endpoint.WithUser t : endpoints) {
            SettingItem s = new SettingItem(
                    t.getId(),
                    t.getName(),
                    theme,
                    t.endpoint().picto()
            );
            /*
            We need to make sure that the app gets the endpoints usages while building items.
             */
            s.setStringUsage(t.getFirstUsage());
            s.setStringLastUsage(t.getLastUsage());
            elements.add(s);
        }

        return elements;
    }

    /**
     * Stores the list in the group and writes it to GroupManager only once the group has an id, so
     * a new group can collect endpoints before addGroup.
     */
    public void setEquipments(ArrayList<Long> endpointIds) {

        group.setEndpoints(endpointIds);

        if (group.getId() != ID_NOT_SET) { // only persisted for an existing group
            groupManager.setGroupEndpoints(site, group, endpointIds);
        }
    }

    /**
     * Adds the id only when it is absent, so the list holds no duplicates, then stores it through
     * setEquipments.
     */
    public void addEquipment(Long id) {
        ArrayList<Long> endpointIds = group.getEndpoints();
        if (!endpointIds.contains(id)) {
            endpointIds.add(id);
        }
        setEquipments(endpointIds);
    }

    public void removeEquipment(Long id) {
        ArrayList<Long> endpointIds = group.getEndpoints();
        if (endpointIds.contains(id)) {
            // The Long argument selects remove(Object), so the id is removed by value rather than
            // treated as an index.
            endpointIds.remove(id);
        }
        setEquipments(endpointIds);
    }

    public boolean isGroupContainsEndpoints(){
        return group.getEndpoints() != null && group.getEndpoints().size() > 0;
    }

    /**
     * For a group whose last usage maps to K-Line windows, each member endpoint that still
     * resolves is deleted by device and endpoint id before the group itself is deleted. Other
     * groups only lose the group.
     */
    public void deleteGroup() {
        /**
         * - In case of K-Line windows: need first to delete endpoints in group when user deletes group
         */
        if(group.getLastUsage() != null){
            if(AppUsage.getGroupUsage(group.getLastUsage().name()) == AppUsage.klineWindow){
                if(group.getEndpoints() != null && group.getEndpoints().size() > 0){
                    Endpoint.WithUser endpoint;
                    for(Long endpointId : group.getEndpoints()){
                        endpoint = endpointManager.getEndpointById(site, endpointId);
                        if (endpoint != null) {
                            endpointManager.deleteEndpointById(site, endpoint.device_id(), endpoint.endpoint().endpoint_id());
                        }
                    }
                }
            }
        }
        groupManager.deleteGroup(site, group);
    }

    public boolean getGroupExists() {
        if (isOnTablet) {
            return false;
        }
        // True once the group has a real id.
        return (get_id() == ID_NOT_SET) ? false : true;
    }

    public boolean isGroupAll() {
        return group.isGroupAll();
    }

    public ArrayList<Long> getEndpoints() {
        return group.getEndpoints();
    }

    public void setModeAsso() {
        // Sends the association-mode JSON as a data request for this group's id.
        requestManager.setDataRequest(site, group.getId(), AppEndpointUtils.getJsonDataModeAsso());
    }

    /**
     * Stores enabled or disabled under the inversion key in the group's widget behavior and saves
     * the result for the group id.
     */
    public void setWindowsFrenchInversion(boolean value){
        long id = group.getId();
        String state = value ? ENABLE : DISABLE;
        groupManager.setGroupWidgetBehavior(site, id, group.setWidgetBehaviorElement(WINDOWS_FRENCH_INVERSION, state));
    }

    public boolean getWindowsFrenchInversion(){
        if (group != null) {
            // Only the exact enabled value counts; a missing element or a null group gives false.
            return ENABLE.equals(group.getWidgetBehaviorElement(WINDOWS_FRENCH_INVERSION));
        }
        return false;
    }
}
