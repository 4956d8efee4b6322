/*
 * Serves the scenario part of the content provider as static helpers over the scenario table, its
 * scenario_user rows and the two action link tables. Inserts run resolveScenarioName first, then
 * write the scenario and a scenario_user row. The static _defaultLabel set by insert(Context, Uri)
 * is the base of generated names, so that call must come before insert(SQLiteDatabase, ...) for
 * the label to apply. Reads merge three result sets (endpoint actions, group actions, no actions)
 * into one ScenarioCursor. deleteScenarioWithUid and deleteWithSiteUid both remove scenarios
 * through deleteScenario.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.ItemAction;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.ScenarioActionEndpointModel;
import com.telletor.tydom.contract.model.ScenarioActionGroupModel;
import com.telletor.tydom.contract.model.ScenarioModel;
import com.telletor.tydom.contract.model.ScenarioUserModel;
import com.telletor.tydom.core.provider.cursor.ScenarioCursor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPScenario extends com.telletor.tydom.core.provider.TydomCPGeneric {

    /*************************************************************/
    /************************** Fields ***************************/
    /*************************************************************/

    private static final Logger log = LoggerFactory.getLogger(TydomCPScenario.class);

    /* Spécifique */

    private static final String
        JOIN_TABLE_USER = "scenario" +
        " join " + "scenario_user" + " on " + "scenario" + "." + "_id" + " = " + "scenario_user" + "." + "scenario_uid";


    /**
     * Every join here is inner, so a row appears only for an endpoint link whose action, endpoint
     * and scenario_user rows all exist; a scenario with two endpoint links yields two rows.
     */
    private static final String ACTIONS_ENDPOINTS_JOIN_TABLE =
            "scenario" + " join " + "scenario_user" + " on " +
                    "scenario" + "." + "_id" + " = " +
                    "scenario_user" + "." + "scenario_uid" +
                " join " + "action_" + " on " +
                    "scenario_action_endpoint.action_uid = action_._id" +
                " join " + "scenario_action_endpoint" + " on " +
                    "scenario_action_endpoint.scenario_uid = scenario._id" +
                " join " + "endpoint" + " on " +
                    "scenario_action_endpoint.endpoint_uid = endpoint._id";

    /**
     * Group counterpart of the endpoint join: one row per scenario_action_group link with its
     * action_ and group_ rows, again only for scenarios that have a scenario_user row.
     */
    private static final String ACTIONS_GROUPS_JOIN_TABLE =
                    "scenario" + " join " + "scenario_user" + " on " +
                        "scenario" + "." + "_id" + " = " +
                        "scenario_user" + "." + "scenario_uid" +
                    " join " + "action_" + " on " +
                        "scenario_action_group.action_uid = action_._id" +
                    " join " + "scenario_action_group" + " on " +
                        "scenario_action_group.scenario_uid = scenario._id" +
                    " join " + "group_" + " on " +
                        "scenario_action_group.group_uid = group_._id";

    /**
     * The left joins keep scenarios that have no link rows, leaving the link columns NULL; query
     * tests both scenario_uid link columns for NULL to find scenarios without any action.
     */
    private static final String JOIN_TABLE_EMPTY =
                    "scenario" + " join " + "scenario_user" + " on " +
                    "scenario" + "." + "_id" + " = " + "scenario_user" + "." + "scenario_uid" +
                    " left join " + "scenario_action_endpoint" + " on " + "scenario_action_endpoint" + "." + "scenario_uid" + " = " + "scenario" + "." + "_id" +
                    " left join " + "scenario_action_group" + " on " + "scenario_action_group" + "." + "scenario_uid" + " = " + "scenario" + "." + "_id" + " ";

    /**
     * Set by insert(Context, Uri) and read by resolveScenarioName; being static, one value is
     * shared by all callers until the next successful set, and null or empty falls back to
     * "Scenario".
     */
    private static String _defaultLabel;

    /*************************************************************/
    /********************** CRUD Operations **********************/
    /*************************************************************/

    public static Uri insert(Context context, @NonNull Uri uri) {

        try {
            // The query parameter carries a string resource id; a missing or non-numeric parameter
            // or an unknown id throws, the exception is swallowed, and the previous label stays in
            // place.
            _defaultLabel = context.getResources().getString(Integer.valueOf(uri.getQueryParameter("defaults_scenarios_params")));
        } catch (Exception e) {
        }
        // No row is written here; the same URI is handed back.
        return uri;


    }

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {

        final String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        final long user_uid = TydomContract.getUserParameterFromUri(uri);
        // A name is generated only when values has none, so a name supplied by the caller is
        // stored as given.
        resolveScenarioName(db, values);
        // The id comes from getRandomId when the caller gives none.
        if (values.getAsLong("_id") == null)
            values.put("_id", getRandomId());

        long tempId;

        // db.insert returns -1 on failure, which gives null and writes no scenario_user row;
        // otherwise the returned URI carries the site address, the returned row id and the user
        // uid of the request.
        if ((tempId = db.insert("scenario", null, values)) != -1) {
            createScenarioUser(db, tempId);
            return TydomContract.TydomScenarioContract.getUriWithId(address, tempId, user_uid);
        }

        return null;
    }

    /**
     * Position -1 is stored for the new user row; without this row the inner joins in query and
     * queryById would never return the scenario.
     */
    private static void createScenarioUser(SQLiteDatabase db, long scenarioId) {
        ContentValues cv = new ContentValues();
        cv.put("scenario_uid", scenarioId);
        cv.put("position", -1);
        db.insert("scenario_user", null, cv);

    }

    public static int deleteScenarioWithUid(SQLiteDatabase db, @NonNull Uri uri) {
        // Result comes from deleteScenario, which is always 1.
        return deleteScenario(db, TydomContract.TydomScenarioContract.getScenarioUid(uri));
    }

    public static int deleteWithSiteUid(SQLiteDatabase db, @NonNull Uri uri) {
        // Only scenarios with a scenario_user row are found, since JOIN_TABLE_USER is an inner
        // join; they are read into a list and the cursor is closed before any delete runs.
        final String finalSelection = "site_uid" + "=" + getSiteIdFromUri(db, uri);
        SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
        theMainQuery.setTables(JOIN_TABLE_USER);
        Cursor cursor = theMainQuery.query(db, null, finalSelection, null, null, null, null);
        List<Scenario.WithUser> scenariosToBeDeleted = TydomContractUtils.getScenariosWithUserFromCursor(cursor);
        if(cursor != null) cursor.close();

        for (Scenario.WithUser scenarioToBeDeleted : scenariosToBeDeleted) {
            deleteScenario(db, scenarioToBeDeleted.scenario()._id());
        }
        // Returns 1 whether zero or many scenarios were removed.
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        // Only scenario and scenario_user are emptied; the endpoint and group link tables each
        // have their own deleteAll.
        db.delete("scenario", null, null);
        db.delete("scenario_user", null, null);
        return 1;
    }

    /**
     * The projection argument is not used; each pass has a fixed projection whose column order
     * addCursor and addCursorWithActions rely on. Example: a scenario with two endpoint links and
     * one group link adds three rows, one with no links adds a single TYPE_NONE row.
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        final long site_uid = getSiteIdFromUri(db, uri);

        // PREPARE CURSOR
        ScenarioCursor theScenarios = new ScenarioCursor();
        Cursor cursor;

        // === ACTION ENDPOINTS
        String finalSelection = completeSelection(selection, "scenario.site_uid", site_uid);
        SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
        theMainQuery.setTables(ACTIONS_ENDPOINTS_JOIN_TABLE);
        cursor = theMainQuery.query(db, TydomContract.SCENARIO_ENDPOINT_WITHALL_OBJECT, finalSelection, selectionArgs, null, null, null);
        addCursorWithActions(ItemAction.TYPE_ENDPOINT, theScenarios, cursor);
        if(cursor != null) cursor.close(); // FREE RAM !

        // === ACTION GROUPS
        theMainQuery.setTables(ACTIONS_GROUPS_JOIN_TABLE);
        cursor = theMainQuery.query(db, TydomContract.SCENARIO_GROUP_WITHALL_OBJECT, finalSelection, selectionArgs, null, null, null);
        addCursorWithActions(ItemAction.TYPE_GROUP, theScenarios, cursor);
        if(cursor != null) cursor.close(); // FREE RAM !

        // === NO ACTIONS - ONLY THE SCENARIO
        selection = completeSelectionWithIsNull(finalSelection, "scenario_action_endpoint" + "." + "scenario_uid");
        selection = completeSelectionWithIsNull(selection, "scenario_action_group" + "." + "scenario_uid");
        theMainQuery.setTables(JOIN_TABLE_EMPTY);
        cursor = theMainQuery.query(db, TydomContract.SCENARIO_WITHALL_OBJECT, selection, selectionArgs, null, null, null);
        addCursor(theScenarios, cursor);
        if(cursor != null) cursor.close(); // FREE RAM !

        return theScenarios;
    }

    /**
     * Unlike query, this returns the raw joined rows with the caller's projection, one per
     * scenario_user row of the scenario.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        final long site_uid = getSiteIdFromUri(db, uri);
        final long scenario_uid = TydomContract.TydomScenarioContract.getScenarioUid(uri);

        String finalSelection = completeSelection(selection, "site_uid", site_uid);
        // SQLite column names are case-insensitive, so scenario._ID matches the _id column.
        finalSelection = completeSelection(finalSelection, "scenario._ID", scenario_uid);

        SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
        theMainQuery.setTables(JOIN_TABLE_USER);
        return theMainQuery.query(db, projection, finalSelection, selectionArgs, null, null, null);
    }

    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The caller's selection and selectionArgs are discarded; only the scenario id from the
        // URI picks the row.
        selection = "_id" + "=" + TydomContract.TydomScenarioContract.getScenarioUid(uri);
        return db.update("scenario", values, selection, null);
    }

    public static int updateByUserId(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Matches scenario_user rows whose scenario_uid equals getScenarioUserId of the URI; the
        // caller's selection is ignored here too.
        selection = "scenario_uid" + "=" + TydomContract.TydomScenarioContract.getScenarioUserId(uri);
        return db.update("scenario_user", values, selection, null);
    }

    /*************************************************************/
    /********************** Util methods *************************/
    /*************************************************************/

    public static void addCursor(ScenarioCursor response, Cursor cursor) {
        // Reads columns 0 to 4 and tags each row TYPE_NONE with action id -1 and null action
        // strings; an exception ends the loop silently, keeping rows added before it.
        if(cursor != null && response != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                do {
                    response.add(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), ItemAction.TYPE_NONE, -1L, null, null);
                }
                while (cursor.moveToNext());
            }catch (Exception e){
                //Nothing to do
            }
        }
    }

    /**
     * Like addCursor but fills the action part: column 7 is the action id, columns 5 and 6 its two
     * strings, and type tells endpoint from group; positions must stay in step with the
     * projections in query.
     */
    public static void addCursorWithActions(int type, ScenarioCursor response, Cursor cursor) {
        if(cursor != null && response != null && cursor.getCount() != 0) {
            try {
                cursor.moveToFirst();
                do {
                    response.add(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
                            cursor.getLong(4), type, cursor.getLong(7), cursor.getString(5), cursor.getString(6));
                }
                while (cursor.moveToNext());
            }catch (Exception e){
                //Nothing to do
            }
        }
    }

    // Gives an unnamed scenario the first free "<label> <n>" name
    private static void resolveScenarioName(SQLiteDatabase db, ContentValues values){
        String scenarioName = values.getAsString("name");
        if (scenarioName == null){
            String defaultName = "Scenario";
            // Falls back to "Scenario" when no label was set or it is empty.
            if (_defaultLabel != null && !_defaultLabel.isEmpty()) defaultName = _defaultLabel;
            int index = 1;

            SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
            theMainQuery.setTables(JOIN_TABLE_EMPTY);
            boolean nameAvailable = false;
            // Tries indexes from 1 upward until the lookup returns no row. Example: with "Scenario
            // 1" and "Scenario 2" stored, the third try, "Scenario 3", is taken.
            while (!nameAvailable) {
                scenarioName = defaultName + " " + index++;
                final String finalSelection = "name" + "=?";
                // The lookup has no site filter, so generated names are unique across all sites,
                // and it sees only scenarios with a scenario_user row because of the inner join in
                // JOIN_TABLE_EMPTY.
                Cursor cursor = theMainQuery.query(db, TydomContract.SCENARIO_WITHALL_OBJECT, finalSelection, new String[]{scenarioName}, null, null, null);

                nameAvailable = cursor == null || cursor.getCount() == 0;
                cursor.close();
            }
            values.put("name", scenarioName);
        }
    }

    /**
     * Runs four delete statements bound to the same id: the scenario_user rows, the scenario row,
     * then its endpoint and group links; returns 1 however many rows each removed.
     */
    public static int deleteScenario(SQLiteDatabase db, long scenario_uid) {
        // === DELETES THE USER ENTRIES OF THE SCENARIO
        ScenarioUserModel.Delete_by_scenario_uid de_scenario_WithUserId = new ScenarioUserModel.Delete_by_scenario_uid(db);
        de_scenario_WithUserId.bind(scenario_uid);
        de_scenario_WithUserId.program.execute();

        // === DELETES THE SCENARIO OBJECT
        ScenarioModel.Delete_by_id de_scenario = new ScenarioModel.Delete_by_id(db);
        de_scenario.bind(scenario_uid);
        de_scenario.program.execute();

        // === DELETE THE LINK BETWEEN THE SCENARIO AND THE ACTION
        ScenarioActionEndpointModel.Delete_by_scenario_id deleteActionEndpoint = new ScenarioActionEndpointModel.Delete_by_scenario_id(db);
        deleteActionEndpoint.bind(scenario_uid);
        deleteActionEndpoint.program.execute();

        ScenarioActionGroupModel.Delete_by_scenario_id deleteActionGroup = new ScenarioActionGroupModel.Delete_by_scenario_id(db);
        deleteActionGroup.bind(scenario_uid);
        deleteActionGroup.program.execute();

        return 1;
    }
}
