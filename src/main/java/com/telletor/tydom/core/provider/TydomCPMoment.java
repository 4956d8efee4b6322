/*
 * Stores, updates, deletes and reads the moments of one site as static methods that take an open
 * SQLiteDatabase and the request Uri. query builds one MomentCursor from up to five queries that
 * share the same site-restricted selection: endpoint actions, group actions, scenarios, days and,
 * only when the day query returns no rows, moments with neither endpoint nor group action. The
 * addCursor* helpers copy each result row into that cursor by column position and tag it with an
 * ItemAction type, so each projection constant used in query must list its columns in the order
 * its helper reads them. deleteMoment removes a moment together with its endpoint and group action
 * rows. deleteWithSiteUid first reads a site's moments into a list, closes the cursor and then
 * deletes the moments one by one.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.model.MomentActionEndpointModel;
import com.telletor.tydom.contract.model.MomentActionGroupModel;
import com.telletor.tydom.contract.model.MomentModel;
import com.telletor.tydom.core.provider.cursor.MomentCursor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPMoment extends TydomCPGeneric {
    private static final Logger log = LoggerFactory.getLogger(TydomCPMoment.class);

    /**
     * Left joins keep every moment even when it has no endpoint or group action row, leaving those
     * columns null; the fallback in query depends on this, and deleteWithSiteUid uses it to list a
     * site's moments.
     */
    private static final String JOIN_TABLE_EMPTY = "moment left join moment_action_endpoint on moment_action_endpoint.moment_uid = moment._id left join moment_action_group on moment_action_group.moment_uid = moment._id ";
    /**
     * Inner join, so only moments with at least one day row appear, with one result row per
     * matching day row.
     */
    private static final String ACTIONS_DAYS_JOIN_TABLE = "moment join day on day.moment_uid = moment._id ";
    /**
     * Inner joins through moment_action_endpoint to action_ and endpoint, so a moment appears once
     * per endpoint action and moments without one are absent.
     */
    private static final String ACTIONS_ENDPOINTS_JOIN_TABLE = "moment join action_ on moment_action_endpoint.action_uid = action_._id join moment_action_endpoint on moment_action_endpoint.moment_uid = moment._id join endpoint on moment_action_endpoint.endpoint_uid = endpoint._id";
    /**
     * Same shape as the endpoint join but through moment_action_group to group_, so moments
     * without a group action are absent.
     */
    private static final String ACTIONS_GROUPS_JOIN_TABLE = "moment join action_ on moment_action_group.action_uid = action_._id join moment_action_group on moment_action_group.moment_uid = moment._id join group_ on moment_action_group.group_uid = group_._id";
    /**
     * Inner joins through moment_scenario, so only moments linked to at least one scenario appear,
     * once per link.
     */
    private static final String SCENARIOS_JOIN_TABLE = "moment join moment_scenario on moment_scenario.moment_uid = moment._id join scenario on moment_scenario.scenario_uid = scenario._id";

    /**
     * Inserts one moment and returns its content Uri, built from the new row id and the site
     * address and user parameter read from the request Uri.
     */
    public static Uri insert(final SQLiteDatabase database, @NonNull final Uri uri, final ContentValues values) {

        // 1- Compute the address of the site
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);

        // 2- Compute the global user parameter
        long global = TydomContract.getUserParameterFromUri(uri);

        // 3- Compute a random id if not provided
        if (values.getAsLong("_id") == null) {
            // The caller's ContentValues is changed in place, so the row has its key before the
            // insert; a caller-supplied _id is kept as given.
            values.put("_id", getRandomId());
        }

        // 4- Inserting new element in the data base
        long id = database.insert("moment", null, values);

        // 5- Look at if we succeed in inserting value or not
        Uri result = null;
        // SQLiteDatabase.insert returns -1 on failure, which leaves result null; any other value
        // is the id of the new row.
        if (id != -1) {
            result = TydomContract.TydomMomentContract.getUriWithId(address,id ,global);
        }
        return result;
    }


    /**
     * Deletes the moment whose uid is read from the Uri, along with its endpoint and group action
     * rows, and returns deleteMoment's result, which is always 1.
     */
    public static int deleteWithUid(final SQLiteDatabase database, @NonNull final Uri uri) {
        long timeStamp = TydomContract.TydomMomentContract.getMomentUid(uri);
        return TydomCPMoment.deleteMoment(database, timeStamp);
    }

    /**
     * Deletes every moment of the site resolved from the Uri, with their endpoint and group
     * actions, and returns 1 whether or not any moment was found.
     */
    public static int deleteWithSiteUid(final SQLiteDatabase database, @NonNull final Uri uri) {

        // 1- Compute the site_uid
        long site_uid = getSiteIdFromUri(database, uri);

        // 2- Build the selection on the site_uid
        String selection = "site_uid=" + site_uid;

        // 3- Extract all moment from table with this site_uid
        final SQLiteQueryBuilder moment_builder = new SQLiteQueryBuilder();
        moment_builder.setTables(JOIN_TABLE_EMPTY);
        // All moments are read into a list and the cursor is closed before any delete runs, so no
        // cursor over the moment table is open while its rows are removed.
        Cursor cursor = moment_builder.query(database, null, selection, null, null, null, null);
        List<com.telletor.tydom.contract.model.Moment> moments = TydomContractUtils.getMomentsFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        // 4- Delete each moment of this site
        for (com.telletor.tydom.contract.model.Moment moment : moments) {
            // Each listed moment is deleted by its _id through deleteMoment, which also runs the
            // endpoint and group action deletes for it.
            TydomCPMoment.deleteMoment(database, moment._id());
        }
        return 1;
    }

    public static int deleteAll(final SQLiteDatabase database) {
        // Empties only the moment table; the action link tables are not touched, and the return
        // value is 1 regardless of how many rows went.
        database.delete("moment",null, null);

        return 1;
    }

    /**
     * Each step uses its own projection constant rather than the projection argument, because the
     * helper that reads the rows expects a fixed column order.
     */
    public static Cursor query(final SQLiteDatabase database, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {
        // 1- Get the uid of the current site
        long site_uid = getSiteIdFromUri(database, uri);
        // result is returned even when no step adds a row, so this method never returns null.
        MomentCursor result = new MomentCursor();

        // 2- add site_uid away for each selection that will be apply
        String _select = completeSelection(selection, "moment.site_uid", site_uid);

        // 3- Build query
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(ACTIONS_ENDPOINTS_JOIN_TABLE);
        // The same _select and selectionArgs are reused by every query below, so all parts of
        // result cover the same site and the same caller filter.
        Cursor cursor = builder.query(database, TydomContract.MOMENT_ENDPOINT_WITHALL_OBJECT, _select, selectionArgs, null, null, null);

        // 4- Add result cursor
        addCursorWithActions(ItemAction.TYPE_ENDPOINT, result, cursor);
        // The row values have already been copied into result, so each query cursor is closed as
        // soon as its helper returns.
        if (cursor != null) {
            cursor.close();
        }

        // 5- Build query
        builder.setTables(ACTIONS_GROUPS_JOIN_TABLE);
        // Same filter against the group join; addCursorWithActions tags these rows
        // ItemAction.TYPE_GROUP and passes the label, value and target uid of each group action.
        cursor = builder.query(database, TydomContract.MOMENT_GROUP_WITHALL_OBJECT, _select, selectionArgs, null, null, null);

        // 6- Add result cursor
        addCursorWithActions(ItemAction.TYPE_GROUP, result, cursor);
        if (cursor != null) {
            cursor.close();
        }

        // 7- Build query
        builder.setTables(SCENARIOS_JOIN_TABLE);
        // addCursorWithScenarios tags these rows ItemAction.TYPE_SCENARIO and passes the scenario
        // uid as the target.
        cursor = builder.query(database, TydomContract.MOMENT_SCENARIO_WITHALL_OBJECT, _select, selectionArgs, null, null, null);

        // 8- Add result cursor
        addCursorWithScenarios(result, cursor);
        if (cursor != null) {
            cursor.close();
        }

        // 9- Build query
        builder.setTables(ACTIONS_DAYS_JOIN_TABLE);
        // addCursorWithDays passes each day's value column where the other helpers pass -1, and
        // tags the row ItemAction.TYPE_NONE.
        cursor = builder.query(database, TydomContract.MOMENT_DAY_WITHALL_OBJECT, _select, selectionArgs, null, null, null);

        // 10- Add result cursor
        addCursorWithDays(result, cursor);
        // The count is taken while the cursor is still open; a null cursor counts as 0, which also
        // triggers the fallback below.
        final int dayCount = (cursor != null) ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }

        // 11- if no day has been selected
        if (dayCount == 0) {
            // 11-1 Keep only moments without endpoint action
            String temp = completeSelectionWithIsNull(_select, "moment_action_endpoint.moment_uid");

            // 11-2 and without group action
            temp = completeSelectionWithIsNull(temp, "moment_action_group.moment_uid");

            // 11-3 Build query
            builder.setTables(JOIN_TABLE_EMPTY);
            // On the left-join tables, a moment with no endpoint or group action row has null link
            // columns, and the two completeSelectionWithIsNull steps test those columns. A moment
            // with one group action is therefore excluded. This step runs only when the day query
            // returned nothing.
            cursor = builder.query(database, TydomContract.MOMENT_WITHALL_OBJECT, temp, selectionArgs, null, null, null);

            // 11-4 Add result cursor
            addCursor(result, cursor);
            // addCursor adds these rows with ItemAction.TYPE_NONE, value -1, target -1, and null
            // label and value.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Unlike query, this reads only the plain moment table with the caller's projection, narrowed
     * to the site from the Uri and to the moment uid from the Uri, so no action, scenario or day
     * columns are returned.
     */
    public static Cursor queryById(final SQLiteDatabase database, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {
        // 1- Get the uid of the current site
        long site_uid = TydomCPMoment.getSiteIdFromUri(database, uri);

        // 2- Select only the moments with the site_uid
        String _select = completeSelection(selection, "site_uid", site_uid);

        // 3- Select only the moment with the uid
        long moment_uid = TydomContract.TydomMomentContract.getMomentUid(uri);
        _select = completeSelection(_select, "_id", moment_uid);

        // 4- Build query
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("moment");
        return builder.query(database, projection, _select, selectionArgs, null, null, null);
    }

    /**
     * Updates the moment whose _id is the uid in the Uri and returns the count from
     * SQLiteDatabase.update; selection and selectionArgs are not applied.
     */
    public static int updateById(final SQLiteDatabase database, @NonNull final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // 1- Select the moment with the uid of the uri
        String temp = "_id="+TydomContract.TydomMomentContract.getMomentUid(uri);

        // 2- Update this moment
        return database.update("moment", values, temp, null);
    }

    /**
     * Runs three compiled delete programs in turn, all bound to the same uid: first the moment
     * row, then its endpoint action rows, then its group action rows. It returns 1 without
     * checking how many rows each one removed.
     */
    public static int deleteMoment(final SQLiteDatabase database, final long moment_uid) {
        // 1- Delete moment
        MomentModel.Delete_by_id program = new MomentModel.Delete_by_id(database);
        // body is inside the Model
        program.bind(moment_uid);
        // execute script
        program.program.execute();

        // 2- and also all the associated endpoint actions
        MomentActionEndpointModel.Delete_by_moment_id program_action_endpoint = new MomentActionEndpointModel.Delete_by_moment_id(database);
        // body is inside the Model
        program_action_endpoint.bind(moment_uid);
        // execute script
        program_action_endpoint.program.execute();

        // 3- and all the associated group actions
        MomentActionGroupModel.Delete_by_moment_id program_action_group = new MomentActionGroupModel.Delete_by_moment_id(database);
        program_action_group.bind(moment_uid);
        program_action_group.program.execute();

        return 1;
    }

    /**
     * Copies every row of an endpoint or group action query into result by position: columns 0–10
     * are the moment columns shared with the other helpers, then 11 is the label, 12 the value and
     * 13 the target uid. action_type is passed through unchanged, so one reader serves both kinds.
     */
    public static void addCursorWithActions(final int action_type, final MomentCursor result, final Cursor cursor) {

        // An empty cursor must return here, because the do-while body reads a row before
        // moveToNext is ever checked.
        if (cursor == null || result == null || cursor.getCount() == 0) {
            return;
        }

        // An exception while reading ends the copy, and the rows already added stay in result.
        try {
            cursor.moveToFirst();
            do {
                // index restarts at 0 for each row and advances once per column, so the order of
                // reads must match the projection's column order.
                int index = 0;

                // 0
                long moment_uid = cursor.getLong(index++);

                // 1
                long non_local_moment_id = cursor.getLong(index++);

                // 2
                String ts = cursor.getString(index++);

                // 3
                long non_local_endpoint_id = cursor.getLong(index++);

                // 4
                Integer cmd_status = (cursor.isNull(index)) ? null : cursor.getInt(index);
                // Columns 4 to 9 may be NULL and are read as Integer; index is advanced on a
                // separate line so that isNull and getInt both look at the same column.
                index++;

                // 5
                Integer day1 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 6
                Integer day2 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 7
                Integer day3 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 8
                Integer day4 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 9
                Integer day5 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                // Column 10 is read with plain getInt, so unlike columns 4–9 it never reaches
                // result as null.
                index++;

                // 10
                int day6 = cursor.getInt(index++);

                // 11
                String label = cursor.getString(index++);

                // 12
                String value = cursor.getString(index++);

                // 13
                long target_uid = cursor.getLong(index++);

                // add into cursor
                result.add(moment_uid, non_local_moment_id, ts, non_local_endpoint_id, cmd_status, day1, day2, day3, day4, day5, day6, -1, action_type, target_uid, label, value);
            } while (cursor.moveToNext());

        } catch (Exception e) {

        }
    }

    /**
     * Reads columns 0–10 the same way as addCursorWithActions; column 11 is the day's integer
     * value. It goes into the slot where the other helpers pass -1, with ItemAction.TYPE_NONE,
     * target -1 and null label and value.
     */
    public static void addCursorWithDays(final MomentCursor result, final Cursor cursor) {

        if (cursor == null || result == null || cursor.getCount() == 0) {
            return;
        }

        try {
            cursor.moveToFirst();
            do {
                int index = 0;

                // 0
                long moment_uid = cursor.getLong(index++);

                // 1
                long non_local_moment_id = cursor.getLong(index++);

                // 2
                String ts = cursor.getString(index++);

                // 3
                long non_local_endpoint_id = cursor.getLong(index++);

                // 4
                Integer cmd_status = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 5
                Integer day1 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 6
                Integer day2 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 7
                Integer day3 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 8
                Integer day4 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 9
                Integer day5 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 10
                int day6 = cursor.getInt(index++);

                // 11
                int value = cursor.getInt(index++);

                // add into cursor
                result.add(moment_uid, non_local_moment_id, ts, non_local_endpoint_id, cmd_status, day1, day2, day3, day4, day5, day6, value, ItemAction.TYPE_NONE, -1L, null, null);
            } while (cursor.moveToNext());

        } catch (Exception e) {

        }
    }

    /**
     * Reads only the shared columns 0–10, for the action-less fallback in query, and adds each row
     * with value -1, ItemAction.TYPE_NONE, target -1 and null label and value.
     */
    public static void addCursor(final MomentCursor result, final Cursor cursor) {

        if (cursor == null || result == null || cursor.getCount() == 0) {
            return;
        }

        try {
            cursor.moveToFirst();
            do {
                int index = 0;

                // 0
                long moment_uid = cursor.getLong(index++);

                // 1
                long non_local_moment_id = cursor.getLong(index++);

                // 2
                String ts = cursor.getString(index++);

                // 3
                long non_local_endpoint_id = cursor.getLong(index++);

                // 4
                Integer cmd_status = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 5
                Integer day1 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 6
                Integer day2 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 7
                Integer day3 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 8
                Integer day4 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 9
                Integer day5 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 10
                int day6 = cursor.getInt(index++);

                // add into cursor
                result.add(moment_uid, non_local_moment_id, ts, non_local_endpoint_id, cmd_status, day1, day2, day3, day4, day5, day6, -1, ItemAction.TYPE_NONE, -1L, null, null);
            } while (cursor.moveToNext());

        } catch (Exception e) {

        }
    }

    /**
     * Reads columns 0–10 like the other helpers, plus the scenario uid in column 11, which becomes
     * the target of a row tagged ItemAction.TYPE_SCENARIO with value -1 and null label and value.
     */
    public static void addCursorWithScenarios(final MomentCursor result, final Cursor cursor) {

        if (cursor == null || result == null || cursor.getCount() == 0) {
            return;
        }

        try {
            cursor.moveToFirst();
            do {
                int index = 0;

                // 0
                long moment_uid = cursor.getLong(index++);

                // 1
                long non_local_moment_id = cursor.getLong(index++);

                // 2
                String ts = cursor.getString(index++);

                // 3
                long non_local_endpoint_id = cursor.getLong(index++);

                // 4
                Integer cmd_status = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 5
                Integer day1 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 6
                Integer day2 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 7
                Integer day3 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 8
                Integer day4 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 9
                Integer day5 = (cursor.isNull(index)) ? null : cursor.getInt(index);
                index++;

                // 10
                int day6 = cursor.getInt(index++);

                // 11
                long scenario_uid = cursor.getLong(index++);
                // add into cursor
                result.add(moment_uid, non_local_moment_id, ts, non_local_endpoint_id, cmd_status, day1, day2, day3, day4, day5, day6, -1, ItemAction.TYPE_SCENARIO, scenario_uid, null, null);
            } while (cursor.moveToNext());

        } catch (Exception e) {

        }
    }
}
