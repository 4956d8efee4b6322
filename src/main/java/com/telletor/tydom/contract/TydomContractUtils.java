/*
 * Turns Android database cursors into lists of contract model objects, with one static list reader
 * per model shape and, for many of them, a helper that returns only the first row. Every reader
 * follows the same path. A null or empty cursor yields an empty list. Otherwise the reader moves
 * to the first row and maps each row in a do-while loop that advances with moveToNext, so the
 * cursor ends past its last row and is not closed here. Rows are mapped either through a mapper
 * constant on the model class or by reading columns by index into a constructor. The getFirst
 * helpers call the matching list reader and return element 0 or null.
 */
package com.telletor.tydom.contract;

import android.database.Cursor;

import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Connection;
import com.telletor.tydom.contract.model.Day;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Energy;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.telletor.tydom.contract.model.Home;
import com.telletor.tydom.contract.model.HomeEndpoint;
import com.telletor.tydom.contract.model.HomeGroup;
import com.telletor.tydom.contract.model.HomeUsage;
import com.telletor.tydom.contract.model.Moment;
import com.telletor.tydom.contract.model.MomentActionEndpoint;
import com.telletor.tydom.contract.model.MomentActionGroup;
import com.telletor.tydom.contract.model.MomentScenario;
import com.telletor.tydom.contract.model.Photo;
import com.telletor.tydom.contract.model.PhotoEndpoint;
import com.telletor.tydom.contract.model.PhotoGroup;
import com.telletor.tydom.contract.model.PhotoScenario;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Room;
import com.telletor.tydom.contract.model.RoomEndpoint;
import com.telletor.tydom.contract.model.RoomGroup;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.ScenarioActionEndpoint;
import com.telletor.tydom.contract.model.ScenarioActionGroup;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteFilesVersion;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.contract.model.SiteSynchro;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields, so the readers share no state and can be called in any order; the only thing
 * they share with a caller is the cursor passed in and its position afterwards.
 */
public class TydomContractUtils {

    // ///////////////////////////////////////////////////////////////////////////////
    // SITE
    // ///////////////////////////////////////////////////////////////////////////////
    public static List<Site.WithUser> getSitesWithUserFromCursor(Cursor cursor) {
        // A new list is built on every call and returned even when nothing was read, so callers
        // get an empty list rather than null for a null or empty cursor.
        ArrayList<Site.WithUser> arrayList = new ArrayList<Site.WithUser>();
        // The count check is needed because the loop is a do-while. On an empty cursor moveToFirst
        // fails, and without this guard the body would still run once and map a row at an invalid
        // position.
        if (null != cursor && cursor.getCount() != 0) {
            // Repositions to row 0 wherever the caller left the cursor, so a cursor that was
            // already partly read is still mapped from its start.
            cursor.moveToFirst();
            do {
                // The mapper gets the cursor once per row. The loop relies on it reading only the
                // current row and leaving the position alone, since moveToNext below is the only
                // step that advances. An exception from it escapes the method, and the rows
                // collected so far are lost with the list.
                Site.WithUser site = Site.WITH_USER_MAPPER.map(cursor);
                arrayList.add(site);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Maps every row through the list reader before keeping the first one, so a cursor of 50 rows
     * builds 50 objects and discards 49. Returns null for a null or empty cursor.
     */
    public static Site.WithUser getFirstSiteWithUserFromCursor(Cursor cursor) {
        List<Site.WithUser> sites = getSitesWithUserFromCursor(cursor);
        return sites.size() > 0 ? sites.get(0) : null;
    }

    /**
     * Reads the plain Site shape, so the cursor passed in must carry the columns that
     * SELECT_ALL_MAPPER reads rather than those of the with-user query.
     */
    public static List<Site> getSitesFromCursor(Cursor cursor) {
        ArrayList<Site> arrayList = new ArrayList<Site>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One Site per row, appended in cursor order, so list index n matches cursor row
                // n.
                Site site = Site.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(site);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Named in the singular but returns one SiteInfo per row; a cursor of three rows gives a list
     * of three.
     */
    public static List<SiteInfo> getSiteInfoFromCursor(Cursor cursor) {
        ArrayList<SiteInfo> arrayList = new ArrayList<SiteInfo>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // No try block here, so a row the mapper cannot handle stops the whole read
                // instead of being skipped.
                SiteInfo siteInfo = SiteInfo.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(siteInfo);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Also singular in name yet list-valued; there is no first-row helper for this type, so
     * callers needing one row take index 0 themselves after checking for an empty list.
     */
    public static List<SiteFilesVersion> getSiteFilesVersionFromCursor(Cursor cursor) {
        ArrayList<SiteFilesVersion> arrayList = new ArrayList<SiteFilesVersion>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Rows are mapped in cursor order with no filtering or deduplication, so duplicate
                // rows in the query produce duplicate entries.
                SiteFilesVersion siteFilesVersion = SiteFilesVersion.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(siteFilesVersion);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null when the cursor is null or has no rows; otherwise the Site built from row 0, after
     * every later row has also been mapped.
     */
    public static Site getFirstSiteFromCursor(Cursor cursor) {
        List<Site> sites = getSitesFromCursor(cursor);
        return sites.size() > 0 ? sites.get(0) : null;
    }

    /**
     * Same contract as the Site helper: null on a null or empty cursor, else the SiteInfo from row
     * 0.
     */
    public static SiteInfo getFirstSiteInfoFromCursor(Cursor cursor) {
        List<SiteInfo> siteInfo = getSiteInfoFromCursor(cursor);
        return siteInfo.size() > 0 ? siteInfo.get(0) : null;
    }

    /**
     * Expects three columns in this order: id at index 0, siteId at index 1 and
     * state at index 2.
     */
    public static List<SiteSynchro> getSiteSynchroFromCursor(Cursor cursor) {
        ArrayList<SiteSynchro> arrayList = new ArrayList<SiteSynchro>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // getLong returns a primitive long, which is boxed into the Long declared here;
                // siteId below is read the same way from index 1.
                Long id = cursor.getLong(0);
                Long siteId = cursor.getLong(1);
                // The state is kept as a plain int and passed through unchanged, so its meaning is
                // left entirely to SiteSynchro.
                int state = cursor.getInt(2);
                if (id == null) {
                    return arrayList;
                }
                if (siteId == null) {
                    return arrayList;
                }
                // create receives the three values in the order they were read, id, siteId, state,
                // so swapping the first two columns in the query would swap those fields silently.
                SiteSynchro siteSynchro = SiteSynchro.create(id, siteId, state);
                arrayList.add(siteSynchro);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Builds the whole SiteSynchro list and keeps element 0, or returns null when the list is
     * empty.
     */
    public static SiteSynchro getFirstSiteSynchroFromCursor(Cursor cursor) {
        List<SiteSynchro> siteSynchroList = getSiteSynchroFromCursor(cursor);
        return siteSynchroList.size() > 0 ? siteSynchroList.get(0) : null;
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // CONNECTION
    // ///////////////////////////////////////////////////////////////////////////////
    public static List<Connection> getConnectionsFromCursor(Cursor cursor) {
        // Expects id, siteId, state, type and error at indexes 0 to 4. Each index
        // is read by type, not by name, so reordering the query shifts every field without any
        // error as long as the types still convert.
        ArrayList<Connection> arrayList = new ArrayList<Connection>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Long id = cursor.getLong(0);
                Long siteId = cursor.getLong(1);
                // state and type stay plain ints and error is read as a String, all passed on
                // without checking their values.
                int state = cursor.getInt(2);
                int type = cursor.getInt(3);
                String error = cursor.getString(4);

                if (id == null) {
                    return arrayList;
                }
                if (siteId == null) {
                    return arrayList;
                }

                // create gets the five values in read order: id, siteId, state, type, error.
                Connection connection = Connection.create(id, siteId, state, type, error);
                arrayList.add(connection);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null for a null or empty cursor, otherwise the Connection built from row 0 after all
     * rows were mapped.
     */
    public static Connection getFirstConnectionFromCursor(Cursor cursor) {
        List<Connection> connections = getConnectionsFromCursor(cursor);
        return connections.size() > 0 ? connections.get(0) : null;
    }

    /**
     * Plain Device rows via the class mapper; the list keeps cursor order and has one entry per
     * row.
     */
    public static List<Device> getDevicesFromCursor(Cursor cursor) {
        ArrayList<Device> arrayList = new ArrayList<Device>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // A failure while mapping any row propagates out, so the caller gets either every
                // Device or an exception, never a partial list.
                Device device = Device.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(device);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper over the device list reader, returning null when there are no rows.
     */
    public static Device getFirstDeviceFromCursor(Cursor cursor) {
        List<Device> devices = getDevicesFromCursor(cursor);
        return devices.size() > 0 ? devices.get(0) : null;
    }

    /**
     * Reads the with-user Device shape, so the cursor must come from the query whose columns
     * WITH_USER_MAPPER expects.
     */
    public static List<Device.WithUser> getDevicesWithUserFromCursor(Cursor cursor) {
        ArrayList<Device.WithUser> arrayList = new ArrayList<Device.WithUser>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row is mapped into one Device.WithUser and appended in cursor order.
                Device.WithUser withUser = Device.WITH_USER_MAPPER.map(cursor);
                arrayList.add(withUser);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns element 0 of the with-user device list, or null when the cursor is null or empty.
     */
    public static Device.WithUser getFirstDeviceWithUserFromCursor(Cursor cursor) {
        List<Device.WithUser> devices = getDevicesWithUserFromCursor(cursor);
        return devices.size() > 0 ? devices.get(0) : null;
    }

    public static List<Endpoint> getEndpointsFromCursor(Cursor cursor) {
        // Holds one Endpoint per row in cursor order; it is returned empty rather than null when
        // there is nothing to read.
        ArrayList<Endpoint> arrayListEndpointP = new ArrayList<Endpoint>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Uses the plain mapper, so a row it cannot handle ends the whole read with an
                // exception.
                Endpoint endpoint = Endpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayListEndpointP.add(endpoint);
            } while (cursor.moveToNext());
        }
        return arrayListEndpointP;
    }

    /**
     * Null on a null or empty cursor, otherwise the Endpoint built from row 0.
     */
    public static Endpoint getFirstEndpointFromCursor(Cursor cursor) {
        List<Endpoint> endpoints = getEndpointsFromCursor(cursor);
        return endpoints.size() > 0 ? endpoints.get(0) : null;
    }

    /**
     * Reads the with-user Endpoint shape through its own mapper, separate from the plain reader
     * above.
     */
    public static List<Endpoint.WithUser> getEndpointsWithUserFromCursor(Cursor cursor) {
        ArrayList<Endpoint.WithUser> arrayListEndpointP = new ArrayList<Endpoint.WithUser>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Mapped row by row with no error handling, unlike the Scenario and Room with-user
                // readers, which skip failing rows.
                Endpoint.WithUser endpointWithUser = Endpoint.WITH_USER_MAPPER.map(cursor);
                arrayListEndpointP.add(endpointWithUser);
            } while (cursor.moveToNext());
        }
        return arrayListEndpointP;
    }

    /**
     * Returns element 0 of the with-user endpoint list, or null when that list is empty.
     */
    public static Endpoint.WithUser getFirstEndpointWithUserFromCursor(Cursor cursor) {
        List<Endpoint.WithUser> endpoints = getEndpointsWithUserFromCursor(cursor);
        return endpoints.size() > 0 ? endpoints.get(0) : null;
    }

    /**
     * Builds each Request from nine positional columns at indexes 0 to 8: id, siteId,
     * name, params, state, statusCode, error, requestContent and responseContent. Nothing here
     * catches errors, so a failing row aborts the whole read.
     */
    public static List<Request> getRequestsFromCursor(Cursor cursor) {
        ArrayList<Request> arrayList = new ArrayList<Request>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Long id = cursor.getLong(0);
                Long siteId = cursor.getLong(1);
                String name = cursor.getString(2);
                String params = cursor.getString(3);
                int state = cursor.getInt(4);
                int statusCode = cursor.getInt(5);
                String error = cursor.getString(6);
                String requestContent = cursor.getString(7);
                String responseContent = cursor.getString(8);
                // The constructor takes the nine values in column order, so index n feeds
                // parameter n plus one; reordering the query changes which field gets which value.
                Request request = new Request(id, siteId, name, params, state, statusCode,
                        error, requestContent, responseContent);
                arrayList.add(request);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Maps every request row and returns the first, or null when the cursor is null or empty.
     */
    public static Request getFirstRequestFromCursor(Cursor cursor) {
        List<Request> requests = getRequestsFromCursor(cursor);
        return requests.size() > 0 ? requests.get(0) : null;
    }

    /**
     * Plain Scenario rows via the class mapper, one entry per row in cursor order.
     */
    public static List<Scenario> getScenariosFromCursor(Cursor cursor) {
        ArrayList<Scenario> arrayList = new ArrayList<Scenario>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // No try block here, so one failing row aborts the read, in contrast to the
                // with-user Scenario reader below.
                Scenario scenario = Scenario.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(scenario);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null for a null or empty cursor, otherwise the Scenario from row 0.
     */
    public static Scenario getFirstScenarioFromCursor(Cursor cursor) {
        List<Scenario> scenarios = getScenariosFromCursor(cursor);
        return scenarios.size() > 0 ? scenarios.get(0) : null;
    }

    /**
     * If a row throws while mapping, that row is skipped and the loop goes on. The result therefore
     * holds every row that mapped. For example, with five rows where row 2 fails, rows 1 and 3 to 5
     * are returned. An empty result can mean no rows at all or that every row failed.
     */
    public static List<Scenario.WithUser> getScenariosWithUserFromCursor(Cursor cursor) {
        // There is no first-row helper for this shape, and because failing rows are dropped, index
        // 0 of the result is the first row that mapped, not necessarily cursor row 0.
        ArrayList<Scenario.WithUser> arrayList = new ArrayList<Scenario.WithUser>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    Scenario.WithUser scenario = Scenario.WITH_USER_MAPPER.map(cursor);
                    arrayList.add(scenario);
                } catch (Exception e) {
                    // In a do-while, continue jumps to the loop condition, so moveToNext still
                    // runs and the next row is tried; the caught exception is discarded without a
                    // trace.
                    continue;
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<Scenario.WithAll> getScenariosWithAllFromCursor(Cursor cursor) {
        // Unlike the with-user reader, a failing row is kept as a null entry, so on return the
        // list has one element per cursor row; with rows A, a failing row and C the result is A,
        // null, C, and callers must check each element for null.
        ArrayList<Scenario.WithAll> arrayList = new ArrayList<Scenario.WithAll>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    // Nine columns read by position: longs at 0, 1, 4 and 6, strings at 2, 3, 7
                    // and 8, and an int at 5. Anything thrown while reading or constructing goes
                    // to the catch below.
                    Scenario.WithAll scenario = new Scenario.WithAll(cursor.getLong(0),
                            cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getInt(5),
                            cursor.getLong(6), cursor.getString(7), cursor.getString(8));
                    arrayList.add(scenario);
                } catch (Exception e) {
                    // The null placeholder keeps list positions aligned with cursor rows, so index
                    // 1 still means cursor row 1 even when that row failed.
                    arrayList.add(null);
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<Group> getGroupsFromCursor(Cursor cursor) {
        ArrayList<Group> arrayList = new ArrayList<Group>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Plain Group rows via the class mapper, appended in cursor order; a mapping
                // failure ends the read.
                Group group = Group.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(group);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null when no rows exist, otherwise the Group from row 0.
     */
    public static Group getFirstGroupFromCursor(Cursor cursor) {
        List<Group> groups = getGroupsFromCursor(cursor);
        return groups.size() > 0 ? groups.get(0) : null;
    }

    public static List<Group.WithUser> getGroupsWithUserFromCursor(Cursor cursor) {
        ArrayList<Group.WithUser> arrayList = new ArrayList<Group.WithUser>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one Group.WithUser; there is no try block, so this reader does
                // not skip bad rows.
                Group.WithUser group = Group.WITH_USER_MAPPER.map(cursor);
                arrayList.add(group);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for the with-user group list, returning null when the list is empty.
     */
    public static Group.WithUser getFirstGroupeWithUserFromCursor(Cursor cursor) {
        List<Group.WithUser> groups = getGroupsWithUserFromCursor(cursor);
        return groups.size() > 0 ? groups.get(0) : null;
    }

    public static List<Group.WithAll> getGroupsWithAllFromCursor(Cursor cursor) {
        // As with the Scenario with-all reader, failing rows become null entries, so the list
        // length equals the row count.
        ArrayList<Group.WithAll> arrayList = new ArrayList<Group.WithAll>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    // Eleven positional columns. Indexes 4 and 8 are stored as integers and turned
                    // into booleans by comparing with zero, so 0 gives false and any other value,
                    // such as 1 or 2, gives true.
                    Group.WithAll group = new Group.WithAll(cursor.getLong(0),
                            cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                            cursor.getInt(4) != 0,
                            cursor.getString(5), cursor.getString(6), cursor.getString(7),
                            cursor.getInt(8) != 0,
                            cursor.getInt(9), cursor.getLong(10));
                    arrayList.add(group);
                } catch (Exception e) {
                    // Any exception from reading or building the group leaves a null at this row's
                    // position rather than dropping it.
                    arrayList.add(null);
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Can return null in two cases: the cursor had no rows, or row 0 failed to map and left a null
     * placeholder; callers cannot tell these apart from the result.
     */
    public static Group.WithAll getFirstGroupeWithAllFromCursor(Cursor cursor) {
        List<Group.WithAll> groups = getGroupsWithAllFromCursor(cursor);
        return groups.size() > 0 ? groups.get(0) : null;
    }

    public static List<ScenarioActionEndpoint> getScenarioActionEndpointsFromCursor(Cursor cursor) {
        ArrayList<ScenarioActionEndpoint> arrayList = new ArrayList<ScenarioActionEndpoint>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Mapped through the class mapper with no error handling; the list is returned in
                // cursor order.
                ScenarioActionEndpoint scenarioActionEndpoint = ScenarioActionEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(scenarioActionEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null on a null or empty cursor, otherwise the ScenarioActionEndpoint from row 0.
     */
    public static ScenarioActionEndpoint getFirstScenarioActionEndpointFromCursor(Cursor cursor) {
        List<ScenarioActionEndpoint> scenarioActionEndpoints = getScenarioActionEndpointsFromCursor(cursor);
        return scenarioActionEndpoints.size() > 0 ? scenarioActionEndpoints.get(0) : null;
    }

    public static List<ScenarioActionGroup> getScenarioActionGroupsFromCursor(Cursor cursor) {
        ArrayList<ScenarioActionGroup> arrayList = new ArrayList<ScenarioActionGroup>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One ScenarioActionGroup per row, appended in cursor order; a failing row aborts
                // the whole read.
                ScenarioActionGroup scenarioActionGroup = ScenarioActionGroup.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(scenarioActionGroup);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for scenario action groups, with null for no rows.
     */
    public static ScenarioActionGroup getFirstScenarioActionGroupFromCursor(Cursor cursor) {
        List<ScenarioActionGroup> scenarioActionGroups = getScenarioActionGroupsFromCursor(cursor);
        return scenarioActionGroups.size() > 0 ? scenarioActionGroups.get(0) : null;
    }

    public static List<Action> getActionsFromCursor(Cursor cursor) {
        ArrayList<Action> arrayList = new ArrayList<Action>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one Action; the list keeps duplicates and cursor order.
                Action action = Action.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(action);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null when the cursor is null or empty, else the Action built from row 0.
     */
    public static Action getFirstActionFromCursor(Cursor cursor) {
        List<Action> actions = getActionsFromCursor(cursor);
        return actions.size() > 0 ? actions.get(0) : null;
    }

    public static List<Day> getDaysFromCursor(Cursor cursor) {
        ArrayList<Day> arrayList = new ArrayList<Day>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One Day per row through the class mapper, with no skipping of failed rows.
                Day day = Day.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(day);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns element 0 of the day list or null when no rows were read.
     */
    public static Day getFirstDayFromCursor(Cursor cursor) {
        List<Day> days = getDaysFromCursor(cursor);
        return days.size() > 0 ? days.get(0) : null;
    }

    public static List<MomentActionEndpoint> getMomentActionEndpointsFromCursor(Cursor cursor) {
        ArrayList<MomentActionEndpoint> arrayList = new ArrayList<MomentActionEndpoint>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Mapped row by row through the class mapper; an exception here leaves the method
                // without a result.
                MomentActionEndpoint momentActionEndpoint = MomentActionEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(momentActionEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null for a null or empty cursor, otherwise the MomentActionEndpoint from row 0.
     */
    public static MomentActionEndpoint getFirstMomentActionEndpointFromCursor(Cursor cursor) {
        List<MomentActionEndpoint> momentActionEndpoints = getMomentActionEndpointsFromCursor(cursor);
        return momentActionEndpoints.size() > 0 ? momentActionEndpoints.get(0) : null;
    }

    public static List<MomentActionGroup> getMomentActionGroupsFromCursor(Cursor cursor) {
        ArrayList<MomentActionGroup> arrayList = new ArrayList<MomentActionGroup>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One MomentActionGroup per row, in cursor order.
                MomentActionGroup momentActionGroup = MomentActionGroup.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(momentActionGroup);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper over the moment action group reader, returning null when it is empty.
     */
    public static MomentActionGroup getFirstMomentActionGroupFromCursor(Cursor cursor) {
        List<MomentActionGroup> momentActionGroups = getMomentActionGroupsFromCursor(cursor);
        return momentActionGroups.size() > 0 ? momentActionGroups.get(0) : null;
    }

    public static List<MomentScenario> getMomentScenariosFromCursor(Cursor cursor) {
        ArrayList<MomentScenario> arrayList = new ArrayList<MomentScenario>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one MomentScenario; no try block, so a bad row stops the read.
                MomentScenario momentScenario = MomentScenario.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(momentScenario);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null on no rows, else the MomentScenario from row 0.
     */
    public static MomentScenario getFirstMomentScenarioFromCursor(Cursor cursor) {
        List<MomentScenario> momentScenarios = getMomentScenariosFromCursor(cursor);
        return momentScenarios.size() > 0 ? momentScenarios.get(0) : null;
    }

    public static List<Moment> getMomentsFromCursor(Cursor cursor) {
        ArrayList<Moment> arrayList = new ArrayList<Moment>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Plain Moment rows via the class mapper, one per row in cursor order.
                Moment moment = Moment.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(moment);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null for a null or empty cursor, otherwise the Moment built from row 0.
     */
    public static Moment getFirstMomentFromCursor(Cursor cursor) {
        List<Moment> moments = getMomentsFromCursor(cursor);
        return moments.size() > 0 ? moments.get(0) : null;
    }

    public static List<Moment.WithAll> getMomentsWithAllFromCursor(Cursor cursor) {
        // Failing rows become null entries here as in the other with-all readers, keeping one
        // element per cursor row; there is no first-row helper for this shape.
        ArrayList<Moment.WithAll> arrayList = new ArrayList<Moment.WithAll>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    // Columns 4 to 9 are checked with isNull first, so a SQL NULL there reaches
                    // the constructor as null instead of a number. Column 6 becomes a three-valued
                    // Boolean: null when NULL, false for 0, true for any other value. Columns 10
                    // to 15 are read without a null check, and column 10 is turned into a boolean
                    // by comparing with zero.
                    Moment.WithAll moment = new Moment.WithAll(cursor.getLong(0), cursor.getLong(1),
                            cursor.getString(2), cursor.getLong(3), cursor.isNull(4) ? null : cursor.getInt(4),
                            cursor.isNull(5) ? null : cursor.getInt(5),
                            cursor.isNull(6) ? null : cursor.getInt(6) != 0, cursor.isNull(7) ? null : cursor.getInt(7),
                            cursor.isNull(8) ? null : cursor.getInt(8), cursor.isNull(9) ? null : cursor.getInt(9),
                            cursor.getInt(10) != 0,
                            cursor.getInt(11), cursor.getInt(12), cursor.getLong(13), cursor.getString(14),
                            cursor.getString(15));
                    arrayList.add(moment);
                } catch (Exception e) {
                    // A row that throws while being read or constructed is kept as null so later
                    // rows keep their positions.
                    arrayList.add(null);
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<GroupEndpoint> getGroupEndpointsFromCursor(Cursor cursor) {
        ArrayList<GroupEndpoint> arrayList = new ArrayList<GroupEndpoint>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One GroupEndpoint per row through the class mapper, with no error handling.
                GroupEndpoint groupEndpoint = GroupEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(groupEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null when no rows exist, otherwise the GroupEndpoint from row 0.
     */
    public static GroupEndpoint getFirstGroupEndpointFromCursor(Cursor cursor) {
        List<GroupEndpoint> groupEndpoints = getGroupEndpointsFromCursor(cursor);
        return groupEndpoints.size() > 0 ? groupEndpoints.get(0) : null;
    }

    public static List<AlarmZone> getAlarmZonesFromCursor(Cursor cursor) {
        ArrayList<AlarmZone> arrayList = new ArrayList<AlarmZone>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one AlarmZone, appended in cursor order.
                AlarmZone alarmZone = AlarmZone.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(alarmZone);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for alarm zones; null when the cursor is null or empty.
     */
    public static AlarmZone getFirstAlarmZoneFromCursor(Cursor cursor) {
        List<AlarmZone> alarmZones = getAlarmZonesFromCursor(cursor);
        return alarmZones.size() > 0 ? alarmZones.get(0) : null;
    }

    public static List<Photo> getPhotosFromCursor(Cursor cursor) {
        ArrayList<Photo> arrayList = new ArrayList<Photo>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One Photo per row via the class mapper; a mapping failure ends the read.
                Photo photo = Photo.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(photo);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null on no rows, else the Photo built from row 0.
     */
    public static Photo getFirstPhotoFromCursor(Cursor cursor) {
        List<Photo> photos = getPhotosFromCursor(cursor);
        return photos.size() > 0 ? photos.get(0) : null;
    }

    public static List<PhotoEndpoint> getPhotoEndpointsFromCursor(Cursor cursor) {
        ArrayList<PhotoEndpoint> arrayList = new ArrayList<PhotoEndpoint>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Maps each row to a PhotoEndpoint in cursor order.
                PhotoEndpoint photoEndpoint = PhotoEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(photoEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns element 0 of the photo endpoint list, or null when it is empty.
     */
    public static PhotoEndpoint getFirstPhotoEndpointFromCursor(Cursor cursor) {
        List<PhotoEndpoint> photoEndpoints = getPhotoEndpointsFromCursor(cursor);
        return photoEndpoints.size() > 0 ? photoEndpoints.get(0) : null;
    }

    public static List<PhotoGroup> getPhotoGroupsFromCursor(Cursor cursor) {
        ArrayList<PhotoGroup> arrayList = new ArrayList<PhotoGroup>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One PhotoGroup per row, no skipping of failed rows.
                PhotoGroup photoGroup = PhotoGroup.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(photoGroup);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null for a null or empty cursor, otherwise the PhotoGroup from row 0.
     */
    public static PhotoGroup getFirstPhotoGroupFromCursor(Cursor cursor) {
        List<PhotoGroup> photoGroups = getPhotoGroupsFromCursor(cursor);
        return photoGroups.size() > 0 ? photoGroups.get(0) : null;
    }

    public static List<PhotoScenario> getPhotoScenariosFromCursor(Cursor cursor) {
        ArrayList<PhotoScenario> arrayList = new ArrayList<PhotoScenario>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one PhotoScenario, appended in cursor order.
                PhotoScenario photoScenario = PhotoScenario.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(photoScenario);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for photo scenarios, returning null when there are no rows.
     */
    public static PhotoScenario getFirstPhotoScenarioFromCursor(Cursor cursor) {
        List<PhotoScenario> photoScenarios = getPhotoScenariosFromCursor(cursor);
        return photoScenarios.size() > 0 ? photoScenarios.get(0) : null;
    }

    public static List<Energy> getEnergysFromCursor(Cursor cursor) {
        ArrayList<Energy> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One Energy per row through the class mapper; an exception leaves the method with
                // nothing returned.
                Energy energy = Energy.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(energy);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null on no rows, else the Energy built from row 0.
     */
    public static Energy getFirstEnergyFromCursor(Cursor cursor) {
        List<Energy> energys = getEnergysFromCursor(cursor);
        return energys.size() > 0 ? energys.get(0) : null;
    }

    public static List<Room> getRoomsFromCursor(Cursor cursor) {
        ArrayList<Room> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Plain Room rows, one per row in cursor order; a failing row stops the read.
                Room room = Room.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(room);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns null when the cursor is null or empty, otherwise the Room from row 0.
     */
    public static Room getFirstRoomFromCursor(Cursor cursor) {
        List<Room> rooms = getRoomsFromCursor(cursor);
        return rooms.size() > 0 ? rooms.get(0) : null;
    }

    /**
     * As in the Scenario with-user reader, a failing row is skipped while the loop keeps going.
     * Every row that maps survives.
     */
    public static List<Room.WithUser> getRoomsWithUserFromCursor(Cursor cursor) {
        // No first-row helper exists for this shape; since failing rows are dropped, the result
        // can be shorter than the row count.
        ArrayList<Room.WithUser> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    Room.WithUser room = Room.WITH_USER_MAPPER.map(cursor);
                    arrayList.add(room);
                } catch (Exception e) {
                    // continue in this do-while still evaluates moveToNext, so the loop moves on
                    // past the failing row instead of retrying it.
                    continue;
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<Room.WithAll> getRoomsWithAllFromCursor(Cursor cursor) {
        // Failing rows become null entries, unlike the with-user Room reader just above, which
        // drops them.
        ArrayList<Room.WithAll> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    // Seven positional columns: longs at 0, 1, 4 and 6, strings at 2 and 3, and an
                    // int at 5.
                    Room.WithAll roomWithAll = new Room.WithAll(cursor.getLong(0), cursor.getLong(1),
                            cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getInt(5), cursor.getLong(6));
                    arrayList.add(roomWithAll);
                } catch (Exception e) {
                    // The null placeholder keeps list indexes aligned with cursor rows, so callers
                    // must check each element.
                    arrayList.add(null);
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<RoomEndpoint> getRoomEndpointsFromCursor(Cursor cursor) {
        ArrayList<RoomEndpoint> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One RoomEndpoint per row via the class mapper, with no error handling.
                RoomEndpoint roomEndpoint = RoomEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(roomEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null for no rows, otherwise the RoomEndpoint from row 0.
     */
    public static RoomEndpoint getFirstRoomEndpointFromCursor(Cursor cursor) {
        List<RoomEndpoint> roomEndpoints = getRoomEndpointsFromCursor(cursor);
        return roomEndpoints.size() > 0 ? roomEndpoints.get(0) : null;
    }

    public static List<RoomGroup> getRoomGroupsFromCursor(Cursor cursor) {
        ArrayList<RoomGroup> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one RoomGroup in cursor order.
                RoomGroup roomGroup = RoomGroup.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(roomGroup);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for room groups; returns null on a null or empty cursor.
     */
    public static RoomGroup getFirstRoomGroupFromCursor(Cursor cursor) {
        List<RoomGroup> roomGroups = getRoomGroupsFromCursor(cursor);
        return roomGroups.size() > 0 ? roomGroups.get(0) : null;
    }

    /**
     * Plain Home rows via the class mapper; there is no first-row helper, so callers take index 0
     * themselves after an emptiness check.
     */
    public static List<Home> getHomesFromCursor(Cursor cursor) {
        ArrayList<Home> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Home home = Home.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(home);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Failing rows become null entries, keeping one element per cursor row.
     */
    public static List<Home.WithAll> getHomeWithAllFromCursor(Cursor cursor) {
        ArrayList<Home.WithAll> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                try {
                    // Six positional columns: longs at 0, 1, 2 and 4, an int at 3 and a string at
                    // 5.
                    Home.WithAll homeWithAll = new Home.WithAll(cursor.getLong(0), cursor.getLong(1),
                            cursor.getLong(2), cursor.getInt(3), cursor.getLong(4), cursor.getString(5));
                    arrayList.add(homeWithAll);
                } catch (Exception e) {
                    // Any exception while reading or building the home leaves null at this row's
                    // position.
                    arrayList.add(null);
                }
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    public static List<HomeEndpoint> getHomeEndpointsFromCursor(Cursor cursor) {
        ArrayList<HomeEndpoint> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One HomeEndpoint per row through the class mapper; a failure aborts the read.
                HomeEndpoint homeEndpoint = HomeEndpoint.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(homeEndpoint);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Null on no rows, else the HomeEndpoint built from row 0.
     */
    public static HomeEndpoint getFirstHomeEndpointFromCursor(Cursor cursor) {
        List<HomeEndpoint> homeEndpoints = getHomeEndpointsFromCursor(cursor);
        return homeEndpoints.size() > 0 ? homeEndpoints.get(0) : null;
    }

    public static List<HomeGroup> getHomeGroupsFromCursor(Cursor cursor) {
        ArrayList<HomeGroup> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one HomeGroup, in cursor order.
                HomeGroup homeGroup = HomeGroup.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(homeGroup);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * Returns element 0 of the home group list or null when it is empty.
     */
    public static HomeGroup getFirstHomeGroupFromCursor(Cursor cursor) {
        List<HomeGroup> homeGroups = getHomeGroupsFromCursor(cursor);
        return homeGroups.size() > 0 ? homeGroups.get(0) : null;
    }

    public static List<HomeUsage> getHomeUsagesFromCursor(Cursor cursor) {
        ArrayList<HomeUsage> arrayList = new ArrayList<>();
        if (null != cursor && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // One HomeUsage per row via the class mapper, with no skipping of bad rows.
                HomeUsage homeUsage = HomeUsage.SELECT_ALL_MAPPER.map(cursor);
                arrayList.add(homeUsage);
            } while (cursor.moveToNext());
        }
        return arrayList;
    }

    /**
     * First-row helper for home usages; null when the cursor is null or has no rows.
     */
    public static HomeUsage getFirstHomeUsageFromCursor(Cursor cursor) {
        List<HomeUsage> homeUsages = getHomeUsagesFromCursor(cursor);
        return homeUsages.size() > 0 ? homeUsages.get(0) : null;
    }
}
