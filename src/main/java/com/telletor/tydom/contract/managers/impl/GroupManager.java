/*
 * Reads and writes a site's group records through an Android ContentResolver, using
 * TydomGroupContract URIs scoped by site address and user. A group row holds name, picto, usage,
 * type and the group-all flag, and a separate group-user row holds the favorite flag and position,
 * so creating a group or fully updating one writes both rows in turn. Endpoint membership goes
 * through GroupEndpointManager. getValueForGroup merges the live values of several endpoints into
 * one seven-slot array, and the merge also overwrites the HVAC thermic level and authorization
 * fields, so their getters report the last group evaluated.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomGroupContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupManager {
    private static Logger log = LoggerFactory.getLogger(GroupManager.class);

    /**
     * Indices into the Object array filled by getValueForGroup: slot 0 holds a Double value, slots
     * 1 and 2 hold Booleans, slots 3 to 5 hold range and step, and slot 6 holds a Long error
     * count.
     */
    public static final int GROUP_VALUE = 0;
    public static final int GROUP_VALUE_IS_VALID = 1;
    public static final int GROUP_VALUE_IS_UNKNOWN = 2;
    public static final int GROUP_MAXVALUE = 3;
    public static final int GROUP_MINVALUE = 4;
    public static final int GROUP_STEPVALUE = 5;
    public static final int GROUP_ERRORS = 6;
    public static final int GROUP_WIDGET_BEHAVIOR = 7;
    /**
     * Error threshold for the merge: the stored error count is replaced by an endpoint's count
     * only while the stored count is above this value.
     */
    public static final long MAX_ERRORS_COUNT = 3L;

    /**
     * Static, so every instance reads the resolver passed to the most recent constructor call.
     */
    private static ContentResolver _contentResolver;
    /**
     * Overwritten by each merge in getValuesForGroupAll and getValuesForGroup, and read back
     * through the getter after the call.
     */
    private AppHvacEndpointUtils.HvacThermicLevelState hvacThermicLevelState = AppHvacEndpointUtils.HvacThermicLevelState.STOP;
    /**
     * Starts at 1, and a merge resets it to 1 when endpoints disagree.
     */
    private int hvacAuthorization = 1;
    /**
     * Only changed through setWindowState; no method here reads it apart from its getter.
     */
    private AppDetectEndpointUtils.WindowState windowState = AppDetectEndpointUtils.WindowState.UNKNOWN;
    private boolean isDoOpened = false;

    public GroupManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    public List<Group.WithAll> getGroupsListWithAll(Site site) {
        return getGroupsWithAllSelector(site, null);
    }

    /**
     * Queries every group of the site and does a linear scan; usage must be non-null because
     * equals is called on it.
     */
    public boolean containsGroup(Site site, String usage) {
        List<Group.WithAll>	groups = getGroupsWithAllSelector(site,null);
        for (Group.WithAll group : groups) {
            if (usage.equals(group.getUsage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null selection makes the provider return all groups for the site and user; the cursor is
     * closed after the rows have been copied into the list.
     */
    private List<Group.WithAll> getGroupsWithAllSelector(Site site, String selection) {
        Uri groupUri = TydomGroupContract.getUri(site.address(), site.user());
        Cursor c = _contentResolver.query(groupUri, null, selection, null, null);
        List<Group.WithAll> groups = TydomContractUtils.getGroupsWithAllFromCursor(c);
        if (null != c) {
            c.close();
        }
        return groups;
    }

    // Doubles the quotes so the value stays inside its double-quoted literal
    private static String escapeSelectionValue(String value) {
        // Example: a"b becomes a""b, so the clause reads usage="a""b". A null value stays null,
        // and concatenation then writes the text null into the clause.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    /**
     * Builds a single equality clause, for example usage="light", and returns every group whose
     * usage matches exactly.
     */
    public List<Group.WithAll> getGroupsListByUsage(Site site, String usage) {
        String selection = "usage" + "=\"" + escapeSelectionValue(usage) + "\"";
        return getGroupWithAllWithSelector(site, selection);
    }

    /**
     * Joins one clause per usage with OR, so {"a","b"} gives usage="a" OR usage="b" . An empty
     * array skips the query and returns null, not an empty list.
     */
    public List<Group.WithAll> getGroupsListByUsage(Site site, String[] usages) {
        if (usages.length > 0) {
            StringBuilder selectionBuilder = new StringBuilder();

            selectionBuilder.append("usage");
            selectionBuilder.append("=\"");
            selectionBuilder.append(escapeSelectionValue(usages[0]));
            selectionBuilder.append("\"");

            for (int i = 1; i < usages.length; ++i) {
                selectionBuilder.append(" OR ");
                selectionBuilder.append("usage");
                selectionBuilder.append("=\"");
                selectionBuilder.append(escapeSelectionValue(usages[i]));
                selectionBuilder.append("\" ");
            }
            String selection = selectionBuilder.toString();

            return getGroupWithAllWithSelector(site, selection);
        }

        return null;
    }

    /**
     * Inserts the group row, takes the new id from the URI the insert returns, then updates the
     * matching group-user row with position and favorite, and finally re-reads the group to build
     * the result. Any failing step returns null.
     */
    public AppGroup createGroup(Site site, long id, String name, String picto, boolean isGroupAll, String usage,
            String type, long favoritePosition, boolean isFavorite) {
        AppGroup group = null;
        // 1. insert into group
        // 2. update into group_user
        ContentValues values = new ContentValues();
        // if id is not set (== -1), id will be set by the DB
        if (id != -1) {
            // An explicit id is only written when it is not -1; with -1 the database assigns the
            // key.
            values.put("_id", id);
        }
        values.put("site_uid", site._id());
        values.put("name", name);
        values.put("picto", picto);
        values.put("group_all", isGroupAll);
        values.put("usage", usage);
        values.put("type", type);

        Uri siteUri = TydomGroupContract.getUri(site.address(), site.user());
        // A null URI means the insert was rejected, and nothing else is attempted.
        Uri newGroupIdUri = _contentResolver.insert(siteUri, values);
        if (null == newGroupIdUri) {
            log.debug("[createdGroup] groupIdUri is null!");
            return group;
        }
        // The id is parsed from the returned URI, so the group-user update below targets the row
        // that was just inserted.
        long groupId = TydomGroupContract.getGroupUid(newGroupIdUri);

        // <-- GROUP_USER

        values.clear();

        values.put("position", favoritePosition);
        values.put("favorite", isFavorite);

        // This is an update and not an insert, so it relies on a group-user row for this group and
        // user already existing once the group insert completes.
        int updated = _contentResolver.update(TydomGroupContract.getUriWithGroupUserId(site.address(), groupId, site.user()), values, null, null);

        if (0 == updated) {
            // the group just inserted is left in place
            return group;
        }

        log.debug("[createdGroup] create group uri: {}", newGroupIdUri.toString());

        // Reads the stored row back, so the returned AppGroup carries database values such as
        // widget_behavior, which the caller never supplied.
        Group.WithUser myGroup = getGroupById(site, groupId);
        if (null == myGroup) {
            return group;
        }

        // Only the stored fields and the new id are filled; the endpoint list is null and the
        // remaining counters and flags get fixed defaults.
        group = new AppGroup(groupId, myGroup.group_().name(), myGroup.group_().picto(),
                myGroup.group_().group_all(),  AppUsage.getAppUsage(myGroup.group_().usage()),
                myGroup.group_().type(),
                myGroup.group_().widget_behavior(),
                myGroup.group_user().favorite(), myGroup.group_user().position(), null, 0, true, false, 0, 0, 0, 0);
        return group;
    }

    public AppGroup createGroup(Site site, String name, String picto, boolean isGroupAll, String usage, String type, long favoritePosition
            , boolean isFavorite) {
        // Passes -1 so the database chooses the id.
        return createGroup(site, -1, name, picto, isGroupAll, usage, type, favoritePosition, isFavorite);
    }

    /**
     * Updates the group row, then the group-user row. When the first update matches no row the
     * second is skipped and false is returned; otherwise the result reflects only the second
     * update. usage must be non-null because toString is called on it.
     */
    public boolean updateGroup(Site site, long id, String name, AppUsage usage, String type, String picto,
            boolean isGroupAll, boolean isFavorite, long position) {

        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("picto", picto);
        values.put("group_all", isGroupAll);
        values.put("usage", usage.toString());
        values.put("type", type);

        int updated = 0;
        updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);

        if (0 == updated) {
            return false;
        }

        ContentValues groupUserValues = new ContentValues();

        groupUserValues.put("position", position);
        groupUserValues.put("favorite", isFavorite);

        updated = _contentResolver.update(TydomGroupContract.getUriWithGroupUserId(site.address(), id, site.user()), groupUserValues, null, null);

        return (0 != updated);
    }

    /**
     * The result of updateGroup is discarded, so the returned flag reports only whether the
     * endpoint links were rewritten.
     */
    public boolean updateGroupContent(Site site, AppGroup group) {
        // 1. update Group table (name, usage, picto, ...)
        updateGroup(site, group.getId(), group.getName(), group.getFirstUsage(), group.getType(), group.getPicto(), group.isGroupAll(), group.getFavorite(),
                group.getPosition());

        // 2. update GroupEndpoint table by link the good endpoint to the group id
        return setGroupEndpoints(site, group, group.getEndpoints());
    }

    /**
     * Existence is checked by counting the rows of an id-scoped query; a null cursor counts as not
     * found.
     */
    public boolean groupExistInTable(Site site, long id) {
        Cursor cursor = _contentResolver.query(TydomGroupContract.getUriWithId(site.address(), id, site.user()), null, null, null, null);

        if (null != cursor) {
            int count = cursor.getCount();
            cursor.close();
            return (0 != count);
        }

        return false;
    }

    public boolean setGroupName(Site site, AppGroup group, String value) {
        return setGroupName(site, group.getId(), value);
    }

    /**
     * The setters below each write one column of the group row and report whether at least one row
     * changed.
     */
    public boolean setGroupName(Site site, long id, String value) {
        ContentValues values = new ContentValues();
        values.put("name", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);
        return (0 != updated);
    }

    public boolean setGroupPicto(Site site, AppGroup group, String value) {
        return setGroupPicto(site, group.getId(), value);
    }

    public boolean setGroupPicto(Site site, long id, String value) {
        ContentValues values = new ContentValues();
        values.put("picto", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);
        return (0 != updated);
    }

    public boolean setGroupUsage(Site site, AppGroup group, String value) {
        return setGroupUsage(site, group.getId(), value);
    }

    public boolean setGroupUsage(Site site, long id, String value) {
        ContentValues values = new ContentValues();
        values.put("usage", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);
        return (0 != updated);
    }

    public boolean setGroupType(Site site, AppGroup group, String value) {
        return setGroupType(site, group.getId(), value);
    }

    public boolean setGroupType(Site site, long id, String value) {
        ContentValues values = new ContentValues();
        values.put("type", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);
        return (0 != updated);
    }

    public boolean setGroupGroupAll(Site site, AppGroup group, boolean value) {
        return setGroupGroupAll(site, group.getId(), value);
    }

    public boolean setGroupGroupAll(Site site, long id, boolean value) {
        ContentValues values = new ContentValues();
        values.put("group_all", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), id, site.user()), values, null, null);
        return (0 != updated);
    }

    /**
     * Position and favorite live in the group-user row, so these two setters target the group-user
     * URI rather than the group URI.
     */
    public boolean setGroupPosition(Site site, AppGroup group, long value) {
        ContentValues values = new ContentValues();
        values.put("position", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithGroupUserId(site.address(), group.getId(), site.user()), values, null, null);
        return (0 != updated);
    }

    public boolean setGroupFavorite(Site site, AppGroup group, boolean value) {
        ContentValues values = new ContentValues();
        values.put("favorite", value);
        int updated = _contentResolver.update(TydomGroupContract.getUriWithGroupUserId(site.address(), group.getId(), site.user()), values, null, null);
        return (0 != updated);
    }

    /**
     * Replaces the membership: every link for the group is deleted first, then one link is created
     * per endpoint id. When the delete reports failure no links are created; the results of the
     * create calls are not checked.
     */
    public boolean setGroupEndpoints(Site site, AppGroup group, ArrayList<Long> endpointsId) {
        GroupEndpointManager groupEndpointManager = new GroupEndpointManager(_contentResolver, site);
        boolean success = groupEndpointManager.deleteByGroupId(group.getId());
        if (success) {
            for (long endpointId : endpointsId) {
                // id is set automatically by the DB.
                groupEndpointManager.createGroupEndpoint(group.getId(), endpointId);
            }
        }
        return success;
    }

    /**
     * A null result from the manager becomes an empty list, so callers can iterate without a null
     * check.
     */
    public ArrayList<Long> getEndpointsInGroup(Site site, long groupUid) {
        GroupEndpointManager groupEndpointManager = new GroupEndpointManager(_contentResolver, site);
        ArrayList<Long> list = groupEndpointManager.getGroupEndpointsId(groupUid);
        if (null == list)
            return new ArrayList<Long>();

        return list;
    }

    public AppHvacEndpointUtils.HvacThermicLevelState getHvacThermicLevelState() {
        return hvacThermicLevelState;
    }

    public int getHvacAuthorization() {
        return hvacAuthorization;
    }

    public AppDetectEndpointUtils.WindowState getWindowState() {
        return windowState;
    }

    public void setWindowState(AppDetectEndpointUtils.WindowState windowState) {
        this.windowState = windowState;
    }

    public boolean isDoOpened() {
        return isDoOpened;
    }

    public void setDoOpened(boolean isDoOpened) {
        this.isDoOpened = isDoOpened;
    }

    /**
     * Fills a seven-slot array, indexed by the GROUP_ constants, from either the endpoints that
     * share the usage (group-all) or the group's own endpoint links. The array is returned whether
     * or not the helper succeeded; slots the helper never set stay null.
     */
    public Object[] getValueForGroup(Site site, long groupId, String usage, boolean groupAll) {
        Object[] values = new Object[7];
        // 0 : value to display
        // 1 : value is valid
        // 2 : value is unknown
        // 3 : Max value
        // 4 : Min value
        // 5 : Step value
        // 6 : number of errors

        if (groupAll) {
            if (getValuesForGroupAll(site, groupId, usage, values)) {
                return values;
            }
        } else {
            if (getValuesForGroup(site, groupId, values)) {
                return values;
            }
        }
        return values;
    }

    /**
     * Selects endpoints by first usage across the whole site, not by group membership, then drops
     * any that fail to load and any that the factory maps to a repeater. With no endpoints left,
     * slots 0 and 3 to 5 stay null, valid is false, unknown is true and errors is 4.
     */
    private boolean getValuesForGroupAll(Site site, long groupId, String usage, Object[] values) {
        List<Endpoint.WithUser> endpointList = new EndpointManager(_contentResolver).getEndpointsListByFirstUsage(site, usage);
        List<AppEndpoint> endpointJMNAList = new ArrayList<>();
        for (Endpoint.WithUser endpoint : endpointList) {
            AppEndpoint endpointJMNA = new AppEndpointManager(_contentResolver).getEndpointById(site, endpoint.getId());

            AppEndpointFactory factory = new AppEndpointFactory();

            // A new factory is created on each pass to classify the endpoint; only the full
            // AppEndpoint loaded above is kept.
            if (null != endpointJMNA && !(factory.getAppEndpoint(endpoint) instanceof AppRepeaterEndpointUtils))
                endpointJMNAList.add(endpointJMNA);
        }

        // merged stays false until the first endpoint has been merged.
        double currentValue = -1.0;
        double currentStepValue = -1.0;
        boolean merged = false;
        values[GROUP_VALUE_IS_VALID] = false;
        values[GROUP_VALUE_IS_UNKNOWN] = true;
        // 4 is above MAX_ERRORS_COUNT, so the first endpoint always replaces it with its own
        // count.
        values[GROUP_ERRORS] = 4L;

        for (AppEndpoint endpoint : endpointJMNAList) {
            if (!merged) {  // Set value to the first element
                merged = true;
                // check Value
                currentValue = endpoint.getValue();
                // check StepValue
                currentStepValue = endpoint.getStepValue();
                // check thermicLevel
                hvacThermicLevelState = endpoint.getHvacThermicLevelState();
                // check hvacAuthorization
                hvacAuthorization = endpoint.getAuthorization();
                // Max and min are taken from the first endpoint only and are never compared with
                // the others.
                values[GROUP_VALUE] = currentValue;
                values[GROUP_MAXVALUE] = endpoint.getMaxValue();
                values[GROUP_MINVALUE] = endpoint.getMinValue();
                values[GROUP_STEPVALUE] = currentStepValue;
            } else {
                // check Value
                if (currentValue != endpoint.getValue()) {
                    // Every endpoint is compared with the first value, which is never updated.
                    // Example: 20, 20, 21 gives -1.0; 20, 20, 20 keeps 20.
                    values[GROUP_VALUE] = -1.0;
                }
                // check StepValue
                if (currentStepValue != endpoint.getStepValue()) {
                    // A step that differs from the first endpoint's step is replaced by 100.0.
                    values[GROUP_STEPVALUE] = 100.0;
                }
                // check thermicLevel
                if (hvacThermicLevelState != endpoint.getHvacThermicLevelState()) {
                    // Later endpoints are compared with the running state. Once a mismatch sets
                    // NOT_USED, any state other than NOT_USED also mismatches, so the result stays
                    // NOT_USED.
                    hvacThermicLevelState = AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;
                }
                // check hvacAuthorization
                if (hvacAuthorization != endpoint.getAuthorization()) {
                    // A mismatch resets authorization to 1, and later endpoints are compared with
                    // that 1.
                    hvacAuthorization = 1;
                }
            }
            // check ValueIsValid
            if (!(boolean) values[GROUP_VALUE_IS_VALID] && endpoint.valueIsValid()) {
                values[GROUP_VALUE_IS_VALID] = true;
            }
            // check ValueIsUnknown
            if ((boolean) values[GROUP_VALUE_IS_UNKNOWN] && !endpoint.valueIsUnknown()) {
                values[GROUP_VALUE_IS_UNKNOWN] = false;
            }
            // check errors
            if ((long) values[GROUP_ERRORS] > MAX_ERRORS_COUNT) {
                endpoint.getErrors();
                values[GROUP_ERRORS] = endpoint.getErrors();
            }
        }
        // Returns false even after filling the array, so the caller falls through to its final
        // return of the same array.
        return false;
    }

    /**
     * Returns false without writing any slot when the group has no links or any linked endpoint
     * fails to load. Otherwise it merges with the same rules as the group-all path and returns
     * true.
     */
    private boolean getValuesForGroup(Site site, long groupId, Object[] values) {
        GroupEndpointManager groupEndpointManager = new GroupEndpointManager(_contentResolver, site);
        ArrayList<Long> endpointsListId = groupEndpointManager.getGroupEndpointsId(groupId);
        List<AppEndpoint> endpointJMNAList = new ArrayList<AppEndpoint>();

        if (null == endpointsListId || 0 == endpointsListId.size()) {
            return false;
        }
        for (long endpointId : endpointsListId) {
            AppEndpoint endpointJMNA = new AppEndpointManager(_contentResolver).getEndpointById(site, endpointId);

            if (null != endpointJMNA)
                endpointJMNAList.add(endpointJMNA);
            else
                return false;
        }

        double currentValue = -1.0;
        double currentStepValue = -1.0;
        boolean merged = false;
        values[GROUP_VALUE_IS_VALID] = false;
        values[GROUP_VALUE_IS_UNKNOWN] = true;
        values[GROUP_ERRORS] = 4L;

        for (AppEndpoint endpoint : endpointJMNAList) {
            if (!merged) {  // Set value to the first element
                merged = true;
                // check Value
                currentValue = endpoint.getValue();
                // check StepValue
                currentStepValue = endpoint.getStepValue();
                // check thermicLevel
                hvacThermicLevelState = endpoint.getHvacThermicLevelState();
                // check hvacAuthorization
                hvacAuthorization = endpoint.getAuthorization();
                values[GROUP_VALUE] = currentValue;
                values[GROUP_MAXVALUE] = endpoint.getMaxValue();
                values[GROUP_MINVALUE] = endpoint.getMinValue();
                values[GROUP_STEPVALUE] = currentStepValue;
            } else {
                // check Value
                if (currentValue != endpoint.getValue()) {
                    values[GROUP_VALUE] = -1.0;
                }
                // check StepValue
                if (currentStepValue != endpoint.getStepValue()) {
                    values[GROUP_STEPVALUE] = 100.0;
                }
                // check thermicLevel
                if (hvacThermicLevelState != endpoint.getHvacThermicLevelState()) {
                    hvacThermicLevelState = AppHvacEndpointUtils.HvacThermicLevelState.NOT_USED;
                }
                // check hvacAuthorization
                if (hvacAuthorization != endpoint.getAuthorization()) {
                    hvacAuthorization = 1;
                }
            }
            // check ValueIsValid
            if (!(boolean) values[GROUP_VALUE_IS_VALID] && endpoint.valueIsValid()) {
                values[GROUP_VALUE_IS_VALID] = true;
            }
            // check ValueIsUnknown
            if ((boolean) values[GROUP_VALUE_IS_UNKNOWN] && !endpoint.valueIsUnknown()) {
                values[GROUP_VALUE_IS_UNKNOWN] = false;
            }
            // check errors
            if ((long) values[GROUP_ERRORS] > MAX_ERRORS_COUNT) {
                endpoint.getErrors();
                values[GROUP_ERRORS] = endpoint.getErrors();
            }
        }
        return true;
    }

    /**
     * A null site is rejected before any URI is built; the result is true when the provider
     * reports at least one deleted row.
     */
    public boolean deleteGroup(Site site, long groupUid) {
        if (null == site) {
            log.debug("[deleteGroup] site not exists!");
            return false;
        }
        Uri group = TydomGroupContract.getUriWithId(site.address(), groupUid, site.user());
        log.debug("[deleteGroup] delete group [{}] request", groupUid);

        int deleted =_contentResolver.delete(group, null, null);
        return (0 != deleted);
    }

    /**
     * Deletes through the site-and-user collection URI, so every group of that site and user is
     * targeted.
     */
    public boolean deleteGroups(Site site) {
        if (null == site) {
            log.debug("[deleteGroup] site not exists!");
            return false;
        }
        Uri groups = TydomGroupContract.getUri(site.address(), site.user());
        log.debug("[deleteGroup] delete [{}] request");

        int deleted =_contentResolver.delete(groups, null, null);
        return (0 != deleted);
    }

    public boolean deleteGroup(Site site, AppGroup appGroup) {
        return deleteGroup(site, appGroup.getId());
    }

    /**
     * The selection repeats the id already carried in the URI; only the first matching row is
     * returned, or null when none match.
     */
    public Group.WithUser getGroupById(Site site, long id) {
        List<Group.WithUser> groups;
        String selection = "group_._id=" + id;

        Uri groupuri = TydomGroupContract.getUriWithId(site.address(), id, site.user());
        Cursor cursor = _contentResolver.query(groupuri, null, selection, null, null);

        groups = TydomContractUtils.getGroupsWithUserFromCursor(cursor);

        if (null != cursor) {
            cursor.close();
        }
        if ( groups.size() > 0) {
            return groups.get(0);
        }
        return null;
    }

    /**
     * Same lookup as getGroupById, but the rows are read as Group.WithAll.
     */
    public Group.WithAll getGroupWithAllById(Site site, long id) {
        List<Group.WithAll> groups;
        String selection = "group_._id=" + id;

        Uri groupuri = TydomGroupContract.getUriWithId(site.address(), id, site.user());
        Cursor cursor = _contentResolver.query(groupuri, null, selection, null, null);

        groups = TydomContractUtils.getGroupsWithAllFromCursor(cursor);

        if (null != cursor) {
            cursor.close();
        }
        if ( groups.size() > 0) {
            return groups.get(0);
        }
        return null;
    }

    /**
     * True only when the name exactly equals AppGroup's fully qualified class name.
     */
    public boolean canHandle(String contractClassName) {
        return AppGroup.class.getName().equals(contractClassName);
    }

    /**
     * Runs the same site-and-user query as getGroupsWithAllSelector with the caller's selection,
     * and closes the cursor once the rows are copied.
     */
    private List<Group.WithAll> getGroupWithAllWithSelector(Site site, String selection) {
        Uri groupUri = TydomGroupContract.getUri(site.address(), site.user());
        Cursor cursor = _contentResolver.query(groupUri, null, selection, null, null);

        List<Group.WithAll> groups = TydomContractUtils.getGroupsWithAllFromCursor(cursor);
        if (null != cursor) {
            cursor.close();
        }
        return groups;
    }

    public void deleteAll() {
        // Uses the contract's base URI, which carries no site or user, unlike deleteGroups.
        Uri groupUri = TydomGroupContract.URI;
        _contentResolver.delete(groupUri, null, null);
    }

    /**
     * Returns the raw number of updated rows instead of a boolean, so 0 means no group with that
     * id was matched.
     */
    public int setGroupWidgetBehavior(Site site, long groupId, String value) {
        ContentValues values = new ContentValues();
        values.put("widget_behavior", value);
        return _contentResolver.update(TydomGroupContract.getUriWithId(site.address(), groupId, site.user()), values, null, null);
    }

}
