/*
 * Maps content-provider calls on the photo_endpoint link table to SQLite and to SqlDelight delete
 * statements. Inserts return a per-site item URI built from the URI's site address and user
 * parameter. Deletes parse either a raw selection string or an id from the URI and report 1 or 0
 * instead of a row count. Queries go through SQLiteQueryBuilder on the same table. No state is
 * shared between calls besides the database handle passed in.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.PhotoEndpointModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method for photoendpoint cursor provider (call URIs).
 *
 */
public class TydomCPPhotoEndpoint extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPPhotoEndpoint.class);

    //============================================================
    //===== INSERT

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {

        // SQLiteDatabase.insert returns -1 on failure, so null is returned then, and the site
        // address is only read after a row exists.
        long id = db.insert("photo_endpoint", null, values);
        if (id != -1) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            long userParam = TydomContract.getUserParameterFromUri(uri);

            return TydomContract.TydomPhotoEndpointContract.getUriWithId(address, id, userParam);
        } else {
            return null ;
        }
    }

    //============================================================
    //===== DELETE

    /**
     * Delete the photoendpoints, where either photo_uid or both photo_uid and endpoint_uid are specified
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection) {

        try {
            // The selection is parsed by hand, not bound. It is split on the lowercase substring
            // "and", then each part on "=". For "photo_uid=5 and endpoint_uid=7" this gives photo
            // 5 and endpoint 7 after trimming. Parts beyond the second are ignored.
            String[] whereParts = selection.split("and");
            if (whereParts.length >= 2) {
                String[] photo_uidParts = whereParts[0].split("=");
                String[] endpoint_uidParts = whereParts[1].split("=");

                // If either column name is not found on the left of "=", nothing is deleted, yet 1
                // is still returned.
                if ((photo_uidParts[0].contains("photo_uid")) && (endpoint_uidParts[0].contains("endpoint_uid"))) {
                    PhotoEndpointModel.Delete_by_photo_endpoint_id delete_endpoint = new PhotoEndpointModel.Delete_by_photo_endpoint_id(db);
                    try {
                        delete_endpoint.bind(Long.parseLong(photo_uidParts[1].trim()), Long.parseLong(endpoint_uidParts[1].trim()));
                        delete_endpoint.program.execute();
                    } finally {
                        // Closing in finally releases the compiled statement even when binding or
                        // executing throws.
                        delete_endpoint.program.close();
                    }
                }

            } else if (whereParts.length == 1 && whereParts[0].contains("photo_uid")) {
                // Handles the single-condition form: "photo_uid=5" removes every link for photo 5.
                // With an uppercase AND the string stays whole, the second "=" part becomes "5 AND
                // endpoint_uid", parsing fails and 0 is returned.
                String[] photo_uidParts = whereParts[0].split("=");

                PhotoEndpointModel.Delete_by_photo_id delete_endpoint = new PhotoEndpointModel.Delete_by_photo_id(db);
                try {
                    delete_endpoint.bind(Long.parseLong(photo_uidParts[1].trim()));
                    delete_endpoint.program.execute();
                } finally {
                    delete_endpoint.program.close();
                }

            }
            // 1 means the parse finished, not how many rows went. A null selection or a
            // non-numeric value ends in the catch and gives 0.
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete the photoendpoint with the id specified in the uri.
     *
     */
    public static int deleteById(SQLiteDatabase db, @NonNull Uri uri, String selection) {

        try {
            Long photoendpoint_uid = TydomContract.TydomPhotoEndpointContract.getPhotoEndpointId(uri);
            PhotoEndpointModel.Delete_by_id delete_endpoint = new PhotoEndpointModel.Delete_by_id(db);
            try {
                delete_endpoint.bind(photoendpoint_uid);
                delete_endpoint.program.execute();
            } finally {
                delete_endpoint.program.close();
            }
            // Any exception while reading the id or executing is turned into a 0 result below.
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete all photoendpoints.
     */
    public static int deleteAll(SQLiteDatabase db) {

        db.delete("photo_endpoint", null, null);
        return 1;
    }

    //============================================================
    //===== QUERY

    /**
     * Query the photoendpoints matching the selection.
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        // get the selected photoendpoints (as PHOTO_ENDPOINT_OBJECT)
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_endpoint");

        // The caller's projection is ignored: the columns are always
        // TydomContract.PHOTO_ENDPOINT_OBJECT, and the uri is not used.
        return queryBuilder.query(db, TydomContract.PHOTO_ENDPOINT_OBJECT, selection, selectionArgs, null, null, null);
    }

    /**
     * Query the photoendpoint with the id specified in the uri.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        long photoendpoint_uid = TydomContract.TydomPhotoEndpointContract.getPhotoEndpointId(uri);

        //1. add the id to the selection
        selection = completeSelection(selection, "_id", photoendpoint_uid);

        //2. get all selected photoendpoint
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_endpoint");

        // The caller's projection is used here, with the selection already merged with the uri's
        // id by completeSelection.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
    }

}
