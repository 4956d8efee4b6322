package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.DayModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage access, update and delete days on internal database.
 */
public class TydomCPDay extends TydomCPGeneric {
    private final static Logger log = LoggerFactory.getLogger(TydomCPDay.class);

    /**
     * Give the day a random internal id and store it in internal database
     * @param database : internal database
     * @param uri : uri
     * @param values : day to add
     * @return : Uri, or null if the insert failed
     */
    public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // Any _id given by the caller is always overwritten with a random one.
        values.put("_id", getRandomId());

        // insert returns -1 on failure, which gives a null Uri.
        long id = database.insert("day", null, values);
        if (id != -1) {
            return TydomContract.TydomDayContract.getUriWithId(address, id, userParam);
        } else {
            return null;
        }
    }

    /**
     * Update is not supported
     * @param database: database
     * @return : always 0
     */
    public static int update(SQLiteDatabase database) {
        // Update is not supported, so 0 rows are reported.
        return 0;
    }

    /**
     * Delete the days of the moment given in the selection ("column=uid"), or all days if there is no selection
     * @param database: database
     * @param uri : uri
     * @param selection : selection
     * @return : 1 if the days of the moment, or all days, were deleted, 0 otherwise
     */
    public static int deleteDays(SQLiteDatabase database, @NonNull Uri uri, String selection) {
        // The selection is expected as "column=uid", and only the text after the first '=' is
        // used. For example, "moment_uid=42" deletes the days of moment 42.
        if (selection != null) {
            String[] uids = selection.split("=");
            try {
                // A value with spaces or letters, such as "moment_uid= 42", fails Long.valueOf and
                // yields 0 with nothing deleted.
                Long momentUid = Long.valueOf(uids[1]);
                return deleteDayByMomentUid(database, momentUid);

            } catch (NumberFormatException e) {
                log.error("action number format exception for selection {}", selection);
                return 0;
            }
        }
        // With no selection, every day of every moment is deleted.
        return deleteAll(database);
    }

    /**
     * Delete all days
     * @param database: database
     * @return : always 1
     */
    public static int deleteAll(SQLiteDatabase database) {
        database.delete("day", null, null);
        return 1;
    }


    public static int deleteDay(SQLiteDatabase database, @NonNull Uri uri) {
        long dayId = TydomContract.TydomDayContract.getDayId(uri);
        // Delegates to the long overload, using the day id parsed from the uri.
        return deleteDay(database, dayId);
    }

    public static Cursor query(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day");
        // Unlike the other queries, the caller's selection is passed through unchanged.
        return queryBuilder.query(database, projection, selection, selectionArgs, null, null, null);
    }

    public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long dayId = TydomContract.TydomDayContract.getDayId(uri);
        String query = completeSelection(selection, "_id", dayId);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static Cursor queryByMomentId(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long momentId = TydomContract.TydomDayContract.getMomentUid(uri);
        // Only days of the moment uid taken from the uri are returned, together with any caller
        // selection.
        String query = completeSelection(selection, "moment_uid", momentId);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("day");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }


    public static int updateById(SQLiteDatabase database, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The caller's selection and selectionArgs are ignored, and only the day id from the uri
        // is matched.
        return database.update("day", values, "_id=" + TydomContract.TydomDayContract.getDayId(uri), null);
    }

    /**
     * Always returns 1, even if no day had this id.
     */
    public static int deleteDay(SQLiteDatabase database, long dayUid) {
        DayModel.Delete_by_id deleteById = new DayModel.Delete_by_id(database);
        deleteById.bind(dayUid);
        deleteById.program.execute();
        return 1;
    }

    /**
     * Always returns 1, whatever number of days the moment had.
     */
    public static int deleteDayByMomentUid(SQLiteDatabase database, long momentUid) {
        DayModel.Delete_by_moment_id deleteByMomentId = new DayModel.Delete_by_moment_id(database);
        deleteByMomentId.bind(momentUid);
        deleteByMomentId.program.execute();
        return 1;
    }
}
