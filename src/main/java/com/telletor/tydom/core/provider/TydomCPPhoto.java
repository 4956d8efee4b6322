package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Photo;
import com.telletor.tydom.contract.model.PhotoEndpointModel;
import com.telletor.tydom.contract.model.PhotoGroupModel;
import com.telletor.tydom.contract.model.PhotoModel;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method for photo cursor provider (call URIs).
 *
 */
public class TydomCPPhoto extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPPhoto.class);
    private static String _defaultLabel;

    //============================================================
    //===== INSERT

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {

        // Address and user parameter come from the uri, so the returned uri points back to the
        // same site and user.
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // generate a random id when none is given
        if (values.getAsLong("_id") == null) {
            // An _id supplied by the caller is kept as is; only a missing one is replaced.
            long id = getRandomId();
            values.put("_id", id);
        }

        // db.insert returns -1 on failure, and then null is returned instead of a uri.
        long id = db.insert("photo", null, values);
        if (id != -1) {
            return TydomContract.TydomPhotoContract.getUriWithId(address, id, userParam);
        } else {
            return null ;
        }
    }

    //============================================================
    //===== DELETE

    public static int deleteWithUid(SQLiteDatabase db, @NonNull Uri uri) {

        // Removes the photo and its photo_endpoint and photo_group links; always returns 1, since
        // deletePhoto does.
        long photo_uid = TydomContract.TydomPhotoContract.getPhotoUid(uri);
        return deletePhoto(db, photo_uid);
    }

    /**
     * Delete all photos where the photo is related to the specified site.
     */
    public static int deleteWithSiteUid(SQLiteDatabase db, @NonNull Uri uri) {

        //1. create the selection: site_uid = this site
        String selection = "site_uid=" + getSiteIdFromUri(db, uri);

        //2. get all selected photo
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo");

        // The site id is a long, so building the selection by concatenation needs no selection
        // arguments.
        Cursor cursor = queryBuilder.query(db, null,
                selection, null, null, null, null);
        List<Photo> photos = TydomContractUtils.getPhotosFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        //3. delete all selected photo
        long photo_uid;
        // Each photo goes through deletePhoto so its endpoint and group links are removed too. The
        // method returns 1 even when no photo matched.
        for (Photo photo : photos) {

            photo_uid = photo._id();
            deletePhoto(db, photo_uid);
        }
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {

        // Only the photo table is cleared; link tables keep their rows. Returns 1 whatever the
        // number of rows deleted.
        db.delete("photo", null, null);
        return 1;
    }

    //============================================================
    //===== QUERY

    /**
     * Query the photos of the site in the uri.
     */
    public static Cursor query(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        long siteId = getSiteIdFromUri(db, uri);

        //1. create the selection for the site
        selection = completeSelection(selection, "photo.site_uid", siteId);

        //2. get all selected photo
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo");

        // Columns are always TydomContract.PHOTO; the projection argument is not passed on.
        return queryBuilder.query(db, TydomContract.PHOTO, selection, selectionArgs, null, null, null);
    }

    /**
     * Query the photo with the site and photo_uid in the uri.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

        long siteId = getSiteIdFromUri(db, uri);
        long photo_uid = TydomContract.TydomPhotoContract.getPhotoUid(uri);

        //1. create the selection for the site and the photo
        selection = completeSelection(selection, "site_uid", siteId);
        // Both site and photo id must match, so a photo id belonging to another site returns no
        // row.
        selection = completeSelection(selection, "_id", photo_uid);

        //2. get all selected photo
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("photo");

        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
    }

    //============================================================
    //===== UPDATE

    /**
     * Update the photo with the id specified in the uri.
     *
     */
    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        long photo_uid = TydomContract.TydomPhotoContract.getPhotoUid(uri);

        // The caller's selection and selectionArgs are replaced by the uri id, so only that row
        // can change. Returns the changed row count, 0 for an unknown id.
        selection = "_id=" + photo_uid;

        return db.update("photo", values, selection, null);
    }

    //============================================================
    //===== PRIVATE METHODS

    public static int deletePhoto(SQLiteDatabase db, long photo_uid) {

        // The photo row is deleted first, then its photo_endpoint and photo_group links by
        // photo_uid. photo_scenario links are not touched here. Each statement runs on its own and
        // 1 is returned even if nothing matched.
        PhotoModel.Delete_by_id delete_photo = new PhotoModel.Delete_by_id(db);
        delete_photo.bind(photo_uid);
        delete_photo.program.execute();
        delete_photo.program.close();

        //remove entries in PhotoEndpoint table where photo_uid == photo_uid
        PhotoEndpointModel.Delete_by_photo_id delete_endpoint = new PhotoEndpointModel.Delete_by_photo_id(db);
        delete_endpoint.bind(photo_uid);
        delete_endpoint.program.execute();
        delete_endpoint.program.close();

        //remove entries in PhotoGroup table where photo_uid == photo_uid
        PhotoGroupModel.Delete_by_photo_id delete_group = new PhotoGroupModel.Delete_by_photo_id(db);
        delete_group.bind(photo_uid);
        delete_group.program.execute();
        delete_group.program.close();

        return 1;
    }
}
