/*
 * Handles the links between scenarios and groups in scenario_action_group, mirroring the endpoint
 * link helper: inserting a link, deleting links described by a textual selection, and reading
 * links for a scenario or by row id. The scenario id is read from the request URI through
 * TydomScenarioContract; returned URIs come from TydomScenarioActionGroupContract with the site
 * address and user parameter of that URI.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.ScenarioActionGroupModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPScenarioActionGroup extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPScenarioActionGroup.class);

	/* Spécifique */

    private static final String
            JOIN_TABLE =
            "scenario_action_group" + " join " + "group_" + " on " +
                    "group_" + "." + "_id" + " = " +
                    "scenario_action_group" + "." + "group_uid";

    /*************************************************************/
    /********************** CRUD Operations **********************/
    /*************************************************************/

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        // A -1 from db.insert means failure and gives null; otherwise the new row id is placed in
        // the returned URI.
        final long id = db.insert("scenario_action_group", null, values);

        if (id != -1) {
            final String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            final long user_uid = TydomContract.getUserParameterFromUri(uri);
            return TydomContract.TydomScenarioActionGroupContract.getUriWithScenarioActionGroupUid(address, id, user_uid);
        } else
            return null;
    }

    /**
     * The selection is parsed as text: values must be inline numbers, and a "?" placeholder fails
     * Long.valueOf, so selectionArgs cannot be used.
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection) {

        // Treat specified query
        try {
            // Example: "scenario_uid=5 and group_uid=9" splits into "scenario_uid=5 " and "
            // group_uid=9", deleting the link of scenario 5 to group 9; "scenario_uid=5" alone
            // deletes every group link of scenario 5. The split on "and" is case-sensitive.
            String[] splitSelection = selection.split("and");
            if (splitSelection.length >= 2) {
                // If Scenario + Group
                final String[] splitScenario = splitSelection[0].split("=");
                final String[] splitGroup     = splitSelection[1].split("=");

                // Scenario must come first and group second; other shapes delete nothing but still
                // return 1.
                if (splitScenario[0].contains("scenario_uid") && splitGroup[0].contains("group_uid")) {
                    ScenarioActionGroupModel.Delete_by_scenario_group_id deleteAction = new ScenarioActionGroupModel.Delete_by_scenario_group_id(db);
                    deleteAction.bind(Long.valueOf(splitScenario[1].trim()), Long.valueOf(splitGroup[1].trim()));
                    deleteAction.program.execute();
                }
            } else if (splitSelection.length == 1 && splitSelection[0].contains("scenario_uid")) {
                // If only specified scenario
                final String[] splitScenario = splitSelection[0].split("=");

                ScenarioActionGroupModel.Delete_by_scenario_id deleteAction = new ScenarioActionGroupModel.Delete_by_scenario_id(db);
                deleteAction.bind(Long.valueOf(splitScenario[1].trim()));
                deleteAction.program.execute();
            }
        } catch (Exception ex) {
            // A null selection or a non-numeric value returns 0; any other outcome returns 1, even
            // with no row matched.
            return 0;
        }

        return 1;

    }

    public static int deleteAll(SQLiteDatabase db) {
        db.delete("scenario_action_group", null, null);
        return 1;
    }

    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // === SELECTION
        long scenario_uid = TydomContract.TydomScenarioContract.getScenarioUid(uri);
        // With -1 from the URI no scenario filter is added, so all links matching the caller's
        // selection come back.
        if (scenario_uid != -1)
            selection = completeSelection(selection, "scenario_uid", scenario_uid);

        SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
        theMainQuery.setTables("scenario_action_group");

        // Uses the fixed SCENARIO_ACTION_GROUP_OBJECT projection; the projection argument is
        // ignored.
        return theMainQuery.query(db, TydomContract.SCENARIO_ACTION_GROUP_OBJECT, selection, selectionArgs, null, null, null);
    }

    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        // === SELECTION
        selection = completeSelection(selection, "_id", TydomContract.TydomScenarioActionGroupContract.getScenarioActionGroupId(uri));

        // Filters on the link row's _id from the URI and, unlike query, honours the caller's
        // projection.
        SQLiteQueryBuilder theMainQuery = new SQLiteQueryBuilder();
        theMainQuery.setTables("scenario_action_group");

        return theMainQuery.query(db, projection, selection, selectionArgs, null, null, null);
    }

}
