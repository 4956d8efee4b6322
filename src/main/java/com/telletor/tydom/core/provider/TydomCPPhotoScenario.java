/*
 * Handles content-provider calls on the photo_scenario table, which links photos to scenarios.
 * Insert hands back an item URI for the new row. Deletes accept either a selection string naming
 * photo_uid (and optionally scenario_uid) or an id in the URI, and return 1 or 0. Queries use
 * SQLiteQueryBuilder on the same table.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.PhotoScenarioModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method for photoscenario cursor provider (call URIs).
 *
 */
public class TydomCPPhotoScenario extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPPhotoScenario.class);

    //============================================================
    //===== INSERT

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {

        // A -1 row id from SQLiteDatabase.insert signals failure, so the method returns null and
        // skips reading the URI.
        long id = db.insert("photo_scenario", null, values);
        if (id != -1) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            long userParam = TydomContract.getUserParameterFromUri(uri);

            return TydomContract.TydomPhotoScenarioContract.getUriWithId(address, id, userParam);
        } else {
            return null ;
        }
    }

    //============================================================
    //===== DELETE

    /**
     * Delete the photoscenarios, where either photo_uid or both photo_uid and scenario_uid are specified
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection) {

        try {
            // The string is parsed manually: it is cut at each lowercase "and", then at "=".
            // "photo_uid=4 and scenario_uid=2" yields photo 4 and scenario 2 once trimmed; a third
            // condition would be ignored.
            String[] whereParts = selection.split("and");
            if (whereParts.length >= 2) {
                String[] photo_uidParts = whereParts[0].split("=");
                String[] scenario_uidParts = whereParts[1].split("=");

                // Column names are matched with contains on the text left of "=". No match means
                // no delete, yet 1 is returned.
                if ((photo_uidParts[0].contains("photo_uid")) && (scenario_uidParts[0].contains("scenario_uid"))) {
                    PhotoScenarioModel.Delete_by_photo_scenario_id delete_scenario = new PhotoScenarioModel.Delete_by_photo_scenario_id(db);
                    delete_scenario.bind(Long.parseLong(photo_uidParts[1].trim()), Long.parseLong(scenario_uidParts[1].trim()));
                    delete_scenario.program.execute();
                }

            } else if (whereParts.length == 1 && whereParts[0].contains("photo_uid")) {
                // A lone photo condition such as "photo_uid=4" removes all scenario links of photo
                // 4. A lone scenario_uid condition matches neither branch.
                String[] photo_uidParts = whereParts[0].split("=");

                PhotoScenarioModel.Delete_by_photo_id delete_scenario = new PhotoScenarioModel.Delete_by_photo_id(db);
                delete_scenario.bind(Long.parseLong(photo_uidParts[1].trim()));
                delete_scenario.program.execute();

            }
            // The result is 1 whenever no exception occurred, regardless of rows removed. A null
            // selection or an unparsable number leads to 0 in the catch.
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete the photoscenario with the id specified in the uri.
     *
     */
    public static int deleteById(SQLiteDatabase db, @NonNull Uri uri, String selection) {
        try {

            // Failure to read the id or to run the statement is swallowed and reported as 0.
            Long photoscenario_uid = TydomContract.TydomPhotoScenarioContract.getPhotoScenarioId(uri);
            PhotoScenarioModel.Delete_by_id delete_scenario = new PhotoScenarioModel.Delete_by_id(db);
            delete_scenario.bind(photoscenario_uid);
            delete_scenario.program.execute();
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete all photoscenarios.
     */
    public static int deleteAll(SQLiteDatabase db) {

        db.delete("photo_scenario", null, null);
        return 1;
    }

    //============================================================
    //===== QUERY

    /**
     * Query the photoscenarios matching the selection.
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        // get the selected photoscenarios (as PHOTO_SCENARIO_OBJECT)
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_scenario");

        // Uses TydomContract.PHOTO_SCENARIO_OBJECT as the columns, ignoring the projection
        // argument and the uri.
        return queryBuilder.query(db, TydomContract.PHOTO_SCENARIO_OBJECT, selection, selectionArgs, null, null, null);
    }

    /**
     * Query the photoscenario with the id specified in the uri.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        long photoscenario_uid = TydomContract.TydomPhotoScenarioContract.getPhotoScenarioId(uri);

        //1. add the id to the selection
        selection = completeSelection(selection, "_id", photoscenario_uid);

        //2. get all selected photoscenario
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_scenario");

        // The caller's projection is honoured here. The selection now also requires _id to equal
        // the id from the uri, via completeSelection.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
    }

}
