/*
 * Stores, reads, updates and deletes alarm zone rows in the local SQLite table alarm_zone for a
 * content provider that passes in the open database and the request URI. Single-row operations
 * take the zone id from the URI through TydomAlarmZoneContract. Site-wide deletion first resolves
 * the site row id from the URI. Every delete path returns 1 whatever the number of rows removed,
 * while updateById returns the real row count.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.AlarmZoneModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage alarm zones requests on the internal database.
 */
public class TydomCPAlarmZone extends TydomCPGeneric {
    private final static Logger log = LoggerFactory.getLogger(TydomCPAlarmZone.class);


    /**
     * Give the alarm zone a random internal id if it has none and store it in internal database
     * @param database : internal database
     * @param uri : uri
     * @param values : alarm zone to add
     * @return : Uri, or null if the insert failed
     */
    public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
        // The site address and user parameter are read here only because the returned URI is built
        // from them.
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // A caller-supplied _id is kept, so a zone can be stored under a known id. getAsLong
        // returns null when the key is absent or not numeric, and only then is a random id
        // generated.
        if (values.getAsLong("_id") == null) {
            values.put("_id", getRandomId());
        }
        long id = database.insert("alarm_zone", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which is reported to the caller as a null
        // URI.
        if (id != -1) {
            return TydomContract.TydomAlarmZoneContract.getUriWithId(address, id, userParam);
        } else {
            return null;
        }
    }

    /**
     * Delete all alarm zones in the internal database
     * @param database: database
     * @return : always 1
     */
    public static int deleteAll(SQLiteDatabase database) {
        database.delete("alarm_zone", null, null);
        return 1;
    }

    public static int deleteWithUid(SQLiteDatabase database, @NonNull Uri uri) {
        long alarmZoneId = TydomContract.TydomAlarmZoneContract.getAlarmZoneId(uri);
        return deleteAlarmZone(database, alarmZoneId);
    }

    public static int deleteWithSiteUid(SQLiteDatabase database, @NonNull Uri uri) {
        long siteUid = getSiteIdFromUri(database, uri);
        String query = "site_uid=" + siteUid;

        // The site row id comes from the URI through getSiteIdFromUri, and the prepared statement
        // removes every zone bound to that site_uid.
        AlarmZoneModel.Delete_by_site_uid deleteBySiteUid = new AlarmZoneModel.Delete_by_site_uid(database);
        deleteBySiteUid.bind(siteUid);
        deleteBySiteUid.program.execute();
        return 1;
    }

    public static Cursor query(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        String query = completeSelection(selection, "alarm_zone", "*");
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("alarm_zone");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long alarmZoneId = TydomContract.TydomAlarmZoneContract.getAlarmZoneId(uri);
        // The where-clause is built by completeSelection from the caller's selection and the zone
        // id taken from the URI. selectionArgs are passed through for the caller's placeholders.
        String query = completeSelection(selection, "_id", alarmZoneId);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("alarm_zone");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static int updateById(SQLiteDatabase database, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        long alarmZoneId = TydomContract.TydomAlarmZoneContract.getAlarmZoneId(uri);
        // The caller's selection and selectionArgs are ignored, and only the zone id from the URI
        // picks the row. The count from update is returned, so it is 0 when no zone has that id.
        return database.update("alarm_zone", values, "_id=" + alarmZoneId, null);
    }

    public static int deleteAlarmZone(SQLiteDatabase database, long alarmZoneId) {
        AlarmZoneModel.Delete_by_id deleteById = new AlarmZoneModel.Delete_by_id(database);
        deleteById.bind(alarmZoneId);
        deleteById.program.execute();
        // Returns 1 even when no row matched the id, so callers cannot use the result to detect a
        // missing zone.
        return 1;
    }
}
