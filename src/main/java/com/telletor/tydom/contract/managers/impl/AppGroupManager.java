/*
 * Turns group rows read by GroupManager into AppGroup objects for the application, and writes
 * edited values back through GroupManager. Each conversion asks getValueForGroup for an array
 * indexed by GroupManager constants, fills null slots with defaults, then reads further HVAC and
 * window state from groupManager. The Group.WithUser path serves single lookups, the observable
 * and endpoint searches; the Group.WithAll path serves list queries and getGroupWithAllByIds, and
 * the two differ in defaults and in the extra state they set. Lists come back sorted by AppGroup's
 * natural ordering, and getGroupObservable re-runs the conversion whenever the group's URI reports
 * a change.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Application group manager
 * <p/>
 * From Tydom DB to internal dataStructure Used By mainPart of application
 */
public class AppGroupManager implements IControllableManager {

    /**
     * Built with the resolver only; every call passes the site, so one manager serves any site.
     */
    private GroupManager groupManager;
    private AppEndpointManager appEndpointManager;
    private GroupEndpointManager _groupEndpointManager;
    /**
     * Kept to build a GroupEndpointManager for the requested site in getGroupsWithEndpoint.
     */
    private ContentResolver _resolver;

    public AppGroupManager(ContentResolver resolver) {
        this.groupManager = new GroupManager(resolver);
        this.appEndpointManager = new AppEndpointManager(resolver);
        _resolver = resolver;
    }


    /**
     * Get group List
     * @return groups of the site, sorted
     */
    public List<AppGroup> getGroupsListWithAll(Site site) {
        // Each row is converted on its own, issuing its own value and endpoint queries, before the
        // list is sorted.
        List<Group.WithAll> groupWithAll = groupManager.getGroupsListWithAll(site);
        return groupWithAllListToAppGroupList(site, groupWithAll);
    }

    @Override
    public AppGroup getById(Site site, long id) {
        // A null row from getGroupById converts to null.
        Group.WithUser groupWithUser = groupManager.getGroupById(site, id);
        return groupWithUserToAppGroup(site, groupWithUser);
    }

    @Override
    public Observable<IControllable> getGroupObservable(final Site site, long id, AppUsage appUsage, BriteContentResolver resolver) {
        // Each emission runs the query, converts the first row and closes the cursor; the final
        // false asks for no notifications from descendant URIs, results arrive on the Android main
        // thread, and a missing row maps to null.
        return resolver.createQuery(TydomContract.TydomGroupContract.getUriWithId(site.address(), id, site.user()), null, null, null, null, false)
                .map(new Func1<SqlBrite.Query, IControllable>() {
                    @Override
                    public IControllable call(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        Group.WithUser groupWithUser = TydomContractUtils.getFirstGroupeWithUserFromCursor(cursor);
                        AppGroup appGroup = groupWithUserToAppGroup(site, groupWithUser);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return appGroup;
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<IControllable> getEndpointObservable(Site site, long id, long parentId, AppUsage appUsage, BriteContentResolver resolver) {
        return null;
    }

    /**
     * @param fullName service name path
     * @return true if this implementation of manager manage this service.
     */
    @Override
    public boolean canHandle(String fullName) {
        // Compares with the fully qualified name of AppGroup, so only that exact class name string
        // returns true.
        return AppGroup.class.getName().equals(fullName);
    }

    /**
     * <p/>
     * Update all group attributes in DB according to the given iControllable.
     *
     * @param iControllable an IControllable resulting of the merge of an AppGroup and an Endpoint.
     * @return true if update succeeded
     */
    @Override
    public boolean update(Site site, IControllable iControllable) {
        // The group must already be stored: before is dereferenced without a check.
        Group.WithUser before = groupManager.getGroupById(site, iControllable.getId());
        // group_all is taken from the stored row rather than from iControllable, so an update
        // never changes it.
        boolean isGroupAll = before.group_().group_all(); // Do not erase !!!

        return groupManager.updateGroup(site,
                iControllable.getId(),
                iControllable.getName(),
                iControllable.getFirstUsage(),
                iControllable.getType(),
                iControllable.getPicto(),
                isGroupAll,
                iControllable.getFavorite(),
                iControllable.getPosition());
    }

    /***
     * getGroupsListByUsage
     * @param site
     * @param usage
     * @param conditionSQL unused
     * @return groups of the given usage, sorted
     */
    public List<AppGroup> getGroupsListByUsage(Site site, String usage, String conditionSQL) {
        List<Group.WithAll> groupWithAll = groupManager.getGroupsListByUsage(site, usage);
        return groupWithAllListToAppGroupList(site, groupWithAll);
    }

    public AppGroup getGroupByIds(Site site, long id) {
        Group.WithUser withUser = groupManager.getGroupById(site, id);
        // A missing group gives null before any conversion or endpoint query.
        if (withUser == null) {
            return null;
        }
        AppGroup appGroup = groupWithUserToAppGroup(site, withUser);
        // Replaces the constructor's endpoint list with one queried by the group's _id; the
        // constructor's list was keyed by group_user's group_uid.
        appGroup.setEndpoints(groupManager.getEndpointsInGroup(site, appGroup.getId()));
        return appGroup;
    }

    public AppGroup getGroupWithAllByIds(Site site, long id) {
        // A missing group gives null, as in getGroupByIds.
        Group.WithAll withAll = groupManager.getGroupWithAllById(site, id);
        if (withAll == null) {
            return null;
        }
        AppGroup appGroup = groupWithAllToAppGroup(site, withAll);
        appGroup.setEndpoints(groupManager.getEndpointsInGroup(site, appGroup.getId()));
        return appGroup;
    }

    public void deleteAll() {
        groupManager.deleteAll();
    }

    private AppGroup groupWithUserToAppGroup(Site site, Group.WithUser withUser) {
        if (withUser == null) {
            return null;
        }

        //get caracteristics to display in widget
        Object[] groupData = groupManager.getValueForGroup(site, withUser.group_()._id(), withUser.group_().usage(),
                withUser.group_().group_all());


        AppGroup appGroup;
        // Null slots fall back to 0 for the numeric values and the error count, true for validity
        // and false for the unknown flag.
        appGroup = new AppGroup(withUser.group_()._id(),
                withUser.group_().name(),
                withUser.group_().picto(),
                withUser.group_().group_all(),
                AppUsage.getAppUsage(withUser.group_().usage()),
                withUser.group_().type(),
                withUser.group_().widget_behavior(),
                withUser.group_user().favorite(),
                withUser.group_user().position(),
                groupManager.getEndpointsInGroup(site, withUser.group_user().group_uid()),
                groupData[GroupManager.GROUP_VALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_VALUE],// _temperature
                groupData[GroupManager.GROUP_VALUE_IS_VALID] == null ? true : (boolean) groupData[GroupManager.GROUP_VALUE_IS_VALID],// _temperatureValid
                groupData[GroupManager.GROUP_VALUE_IS_UNKNOWN] != null && (boolean) groupData[GroupManager.GROUP_VALUE_IS_UNKNOWN],// _shutterState
                groupData[GroupManager.GROUP_MAXVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_MAXVALUE],//_humidity
                groupData[GroupManager.GROUP_MINVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_MINVALUE],// _voltage
                groupData[GroupManager.GROUP_STEPVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_STEPVALUE],// _energy
                groupData[GroupManager.GROUP_ERRORS] == null ? 0L : (long) groupData[GroupManager.GROUP_ERRORS]);// _position
        appGroup.setLastUsage(AppUsage.getAppUsage(withUser.group_().usage()));
        // These no-argument getters are called after getValueForGroup has run for this group.
        appGroup.setHvacThermicLevelState(groupManager.getHvacThermicLevelState());
        appGroup.setAuthorization(groupManager.getHvacAuthorization());
        // Mode flags are fixed at 0 on this path; only the WithAll conversion computes them from
        // the endpoints.
        appGroup.setHvacModeFlags(0);
        return appGroup;
    }

    private AppGroup groupWithAllToAppGroup(Site site, Group.WithAll withAll) {

        //get caracteristics to display in widget
        Object[] groupData = groupManager.getValueForGroup(site, withAll.getId(), withAll.getUsage(), withAll.getGroupAll());

        // Built like the WithUser path, except that a null unknown flag defaults to true here
        // instead of false.
        AppGroup appGroup = new AppGroup(withAll.getId(),
                withAll.getName(),
                withAll.getPicto(),
                withAll.getGroupAll(),
                AppUsage.getAppUsage(withAll.getUsage()),
                withAll.getType(),
                withAll.getWidgetBehavior(),
                withAll.getFavorite(),
                withAll.getPosition(),
                groupManager.getEndpointsInGroup(site, withAll.getId()),
                groupData[GroupManager.GROUP_VALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_VALUE],// _temperature
                groupData[GroupManager.GROUP_VALUE_IS_VALID] == null ? true : (boolean) groupData[GroupManager.GROUP_VALUE_IS_VALID],// _temperatureValid
                groupData[GroupManager.GROUP_VALUE_IS_UNKNOWN] == null ? true : (boolean) groupData[GroupManager.GROUP_VALUE_IS_UNKNOWN],// _shutterState
                groupData[GroupManager.GROUP_MAXVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_MAXVALUE],//_humidity
                groupData[GroupManager.GROUP_MINVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_MINVALUE],// _voltage
                groupData[GroupManager.GROUP_STEPVALUE] == null ? 0D : (double) groupData[GroupManager.GROUP_STEPVALUE],// _energy
                groupData[GroupManager.GROUP_ERRORS] == null ? 0L : (long) groupData[GroupManager.GROUP_ERRORS]);// _position

        appGroup.setHvacThermicLevelState(groupManager.getHvacThermicLevelState());
        appGroup.setAuthorization(groupManager.getHvacAuthorization());
        // Sets what the WithUser path leaves out: the union of endpoint mode flags, the window
        // state and the open flag.
        appGroup.setHvacModeFlags(getModeFlags(site, withAll.getId()));
        appGroup.setLastUsage(AppUsage.getAppUsage(withAll.getUsage()));
        appGroup.setWindowState(groupManager.getWindowState());
        appGroup.setDoOpen(groupManager.isDoOpened());
        return appGroup;
    }

    // Union of the HVAC mode flags of all endpoints in the group
    private int getModeFlags(Site site, long groupId){
        // ORs the flags of each endpoint, e.g. 0b001 and 0b100 give 0b101; endpoints that getById
        // cannot find are skipped, and an empty group gives 0.
        int flags = 0;
        for(Long endpointId : groupManager.getEndpointsInGroup(site, groupId)){
            AppEndpoint appEndpoint = appEndpointManager.getById(site, endpointId);
            if(appEndpoint != null) {
                flags |= appEndpoint.getHvacModeFlags();
            }
        }
        return flags;
    }

    private List<AppGroup> groupWithUserListToAppGroupList(Site site, List<Group.WithUser> withUsers) {
        List<AppGroup> appGroups = new ArrayList<AppGroup>();
        for (Group.WithUser withUser : withUsers) {
            appGroups.add(groupWithUserToAppGroup(site, withUser));
        }
        Collections.sort(appGroups);
        return appGroups;
    }

    private List<AppGroup> groupWithAllListToAppGroupList(Site site, List<Group.WithAll> withAllList) {
        List<AppGroup> appGroups = new ArrayList<AppGroup>();
        for (Group.WithAll withAll : withAllList) {
            appGroups.add(groupWithAllToAppGroup(site, withAll));
        }
        // Sorted with AppGroup's natural ordering once every group has been converted.
        Collections.sort(appGroups);
        return appGroups;
    }

    private void sortAppGroupByPosition(List<AppGroup> appGroups) {
        Collections.sort(appGroups, new Comparator<AppGroup>() {
            @Override
            public int compare(AppGroup lhs, AppGroup rhs) {
                final long position = (lhs.getPosition() - rhs.getPosition());
                return (int) position;
            }
        });
    }

    /**
     * Get groups with an endpointId
     *
     * @param site
     * @param endpointId
     * @return groups containing the endpoint
     */
    public ArrayList<AppGroup> getGroupsWithEndpoint(Site site, long endpointId) {
        // A new link manager is made for the given site on each call.
        GroupEndpointManager groupEndpointManager = new GroupEndpointManager(_resolver, site);
        ArrayList<GroupEndpoint> listGroupEndpoints = groupEndpointManager.getGroupEndpoints(endpointId);

        ArrayList<AppGroup> listGroup = new ArrayList<AppGroup>();

        for (GroupEndpoint groupEndpoint : listGroupEndpoints) {
            // Each link becomes a group lookup; a link whose group is not found adds a null entry,
            // and the result is left unsorted.
            Group.WithUser groupWithUser = groupManager.getGroupById(site, groupEndpoint.group_uid());
            listGroup.add(groupWithUserToAppGroup(site, groupWithUser));
        }
        return listGroup;
    }
}
