package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.ActionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage actions requests on the internal database.
 */
public class TydomCPAction extends TydomCPGeneric {
    private final static Logger log = LoggerFactory.getLogger(TydomCPAction.class);


    /**
     * Give the action a random internal id and store it in internal database
     * @param database : internal database
     * @param uri : uri
     * @param values : action to add
     * @return : Uri, or null if the insert failed
     */
    public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
        // Find an unique id for the action
        values.put("_id", getRandomId());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed insert
        // gives the caller null rather than a Uri.
        long id = database.insert("action_", null, values);
        if (id != -1) {
            // The Uri is built from the row id that insert returned.
            return TydomContract.TydomActionContract.getUriWithId(id);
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
        // Update is not supported here, so no rows are ever reported as changed.
        return 0;
    }

    /**
     * Delete all rows of the action table in the internal database
     * @param database: database
     * @return : always 1
     */
    public static int deleteAll(SQLiteDatabase database) {
        database.delete("action_", null, null);
        return 1;
    }

    public static int delete(SQLiteDatabase database, @NonNull Uri uri) {
        // The action id is parsed from the uri. The single matching action is deleted, and the
        // result is always 1.
        long actionId = TydomContract.TydomActionContract.getActionId(uri);
        return deleteAction(database, actionId);
    }

    public static Cursor query(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // The caller's selection and selectionArgs pass through completeSelection to the builder.
        String query = completeSelection(selection, "action_", "*");
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("action_");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long actionId = TydomContract.TydomActionContract.getActionId(uri);
        // The query is restricted to the action id taken from the uri, together with any caller
        // selection.
        String query = completeSelection(selection, "_id", actionId);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("action_");
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static int updateById(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // The row must match both the site address and the user position taken from the uri.
        String selection = completeSelection(null, "address", address);
        selection = completeSelection(selection, "user", userParam);

        // The selection is built from uri values only, so no selection arguments are passed.
        return database.update("site", values, selection, null);
    }

    /**
     * Runs the generated delete statement bound to the id. It returns 1 whether or not a row
     * matched, because the statement's effect is never read.
     */
    public static int deleteAction(SQLiteDatabase database, long actionId) {
        ActionModel.Delete_by_id deleteById = new ActionModel.Delete_by_id(database);
        deleteById.bind(actionId);
        deleteById.program.execute();
        return 1;
    }
}
