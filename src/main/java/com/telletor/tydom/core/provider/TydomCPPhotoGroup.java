/*
 * Applies the same photo-link handling to the photo_group table. Insert returns an item URI or
 * null. The delete methods turn a hand-parsed selection or a URI id into SqlDelight delete
 * statements and answer 1 or 0. Queries read the table through SQLiteQueryBuilder.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.PhotoGroupModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method for photogroup cursor provider (call URIs).
 *
 */
public class TydomCPPhotoGroup extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPPhotoGroup.class);

    //============================================================
    //===== INSERT

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {

        // A -1 from insert means the row was not written, so no URI is built then.
        long id = db.insert("photo_group", null, values);
        if (id != -1) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            long userParam = TydomContract.getUserParameterFromUri(uri);

            return TydomContract.TydomPhotoGroupContract.getUriWithId(address, id, userParam);
        } else {
            return null ;
        }
    }

    //============================================================
    //===== DELETE

    /**
     * Delete the photogroups, where either photo_uid or both photo_uid and group_uid are specified
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri, String selection) {

        try {
            // Splits on the literal lowercase "and": "photo_uid=3 and group_uid=9" becomes two
            // parts whose values, trimmed, are 3 and 9. Only the first two parts are used.
            String[] whereParts = selection.split("and");
            if (whereParts.length >= 2) {
                String[] photo_uidParts = whereParts[0].split("=");
                String[] group_uidParts = whereParts[1].split("=");

                // Both name checks are substring tests on the left side of "=". If either fails,
                // nothing is deleted but the method still returns 1.
                if ((photo_uidParts[0].contains("photo_uid")) && (group_uidParts[0].contains("group_uid"))) {
                    PhotoGroupModel.Delete_by_photo_group_id delete_group = new PhotoGroupModel.Delete_by_photo_group_id(db);
                    delete_group.bind(Long.parseLong(photo_uidParts[1].trim()), Long.parseLong(group_uidParts[1].trim()));
                    delete_group.program.execute();
                }

            } else if (whereParts.length == 1 && whereParts[0].contains("photo_uid")) {
                // With only a photo condition, such as "photo_uid=3", every group link of photo 3
                // is deleted.
                String[] photo_uidParts = whereParts[0].split("=");

                PhotoGroupModel.Delete_by_photo_id delete_group = new PhotoGroupModel.Delete_by_photo_id(db);
                delete_group.bind(Long.parseLong(photo_uidParts[1].trim()));
                delete_group.program.execute();

            }
            // 1 reports that parsing and execution did not throw. A null selection, a missing "="
            // part or a non-numeric value lands in the catch and yields 0.
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete the photogroup with the id specified in the uri.
     *
     */
    public static int deleteById(SQLiteDatabase db, @NonNull Uri uri, String selection) {
        try {

            // Any exception while reading the id or running the delete is turned into a 0 result.
            Long photogroup_uid = TydomContract.TydomPhotoGroupContract.getPhotoGroupId(uri);
            PhotoGroupModel.Delete_by_id delete_group = new PhotoGroupModel.Delete_by_id(db);
            delete_group.bind(photogroup_uid);
            delete_group.program.execute();
            return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Delete all photogroups.
     */
    public static int deleteAll(SQLiteDatabase db) {

        db.delete("photo_group", null, null);
        return 1;
    }

    //============================================================
    //===== QUERY

    /**
     * Query the photogroups matching the selection.
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        // get the selected photogroups (as PHOTO_GROUP_OBJECT)
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_group");

        // The projection argument is not used: columns come from TydomContract.PHOTO_GROUP_OBJECT
        // and rows from the caller's selection alone.
        return queryBuilder.query(db, TydomContract.PHOTO_GROUP_OBJECT, selection, selectionArgs, null, null, null);
    }

    /**
     * Query the photogroup with the id specified in the uri.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        long photogroup_uid = TydomContract.TydomPhotoGroupContract.getPhotoGroupId(uri);

        //1. add the id to the selection
        selection = completeSelection(selection, "_id", photogroup_uid);

        //2. get all selected photogroup
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo_group");

        // Here the caller's projection applies, with the selection already combined with the uri's
        // id.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
    }
}
