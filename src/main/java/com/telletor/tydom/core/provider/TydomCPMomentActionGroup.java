/*
 * Manages the moment_action_group link table through static methods. insert returns a Uri for the
 * new row. delete parses a plain-text selection into a moment uid and an optional group uid and
 * runs a compiled delete program. The query methods read the table directly: query adds a moment
 * filter when the uid read from the Uri is not -1, and queryById passes the caller's selection
 * through unchanged.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.MomentActionGroupModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPMomentActionGroup extends TydomCPGeneric {
    private static final Logger log = LoggerFactory.getLogger(TydomCPMomentActionGroup.class);

    private static final String JOIN_TABLE = "moment_action_group join group_ on group._id = moment_action_group.group_uid";

    public static Uri insert(final SQLiteDatabase database, @NonNull final Uri uri, final ContentValues values) {

        // 1- Inserting new element in the data base
        final long id = database.insert("moment_action_group", null, values);

        // 2- Look at if we succeed in inserting value or not
        Uri result = null;
        // SQLiteDatabase.insert returns -1 on failure, which leaves result null; otherwise the
        // returned Uri is built from the new row id plus the site address and user parameter of
        // the request Uri.
        if (id != -1) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            TydomContract.TydomMomentContract.getMomentUid(uri);
            result = TydomContract.TydomMomentActionGroupContract.getUriWithMomentActionGroupUid(address, id, TydomContract.getUserParameterFromUri(uri));
        }
        return result;
    }

    public static int delete(SQLiteDatabase database, @NonNull Uri uri, String selection) {
        // Parse the selection for the moment uid and, if present, the group uid
        try {
            // Splitting on the text "and" turns "moment_uid=5 and group_uid=2" into "moment_uid=5
            // " and " group_uid=2"; each part is then split on "=" and its value trimmed before
            // Long.valueOf.
            String[] selectionArray = selection.split("and");

            if(selectionArray.length >= 2) {
                String[] parameters = selectionArray[0].split("=");
                String[] args = selectionArray[1].split("=");

                // Only the first two parts are read, and the pair delete runs only when they name
                // moment_uid and group_uid in that order; any other shape deletes nothing yet
                // still returns 1.
                if (parameters[0].contains("moment_uid") && args[0].contains("group_uid")) {
                    MomentActionGroupModel.Delete_by_moment_group_id model = new MomentActionGroupModel.Delete_by_moment_group_id(database);
                    model.bind(Long.valueOf(parameters[1].trim()), Long.valueOf(args[1].trim()));
                    model.program.execute();
                }
            }else if(selectionArray.length == 1){
                // A single part naming moment_uid, such as "moment_uid=5", deletes every group
                // action of moment 5.
                if(selectionArray[0].contains("moment_uid")){
                    String[] parameters = selectionArray[0].split("=");
                    MomentActionGroupModel.Delete_by_moment_id model = new MomentActionGroupModel.Delete_by_moment_id(database);
                    model.bind(Long.valueOf(parameters[1].trim()));
                    model.program.execute();
                }
            }
        }catch (Exception e){
            // A null selection, a part without "=", or a value that is not a whole number throws
            // before any execute call, so nothing is deleted and 0 is returned.
            return 0;
        }
        return 1;
    }

    public static int deleteAll(final SQLiteDatabase database) {
        database.delete("moment_action_group", null, null);

        return 1;
    }

    public static Cursor query(final SQLiteDatabase database, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {
        // 1- Get the moment uid from the uri
        long moment_uid = TydomContract.TydomMomentContract.getMomentUid(uri);

        // 2- Keep the selection as is by default
        String _select = selection;

        // A uid of -1 from the Uri leaves the caller's selection as it is, so every row matching
        // that selection is returned.
        if (moment_uid != -1L) {
            // 3- add moment_uid to the selection
            _select = completeSelection(selection, "moment_uid", moment_uid);
        }

        // 4- Build query
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("moment_action_group");

        // 5- Run query
        return builder.query(database, TydomContract.MOMENT_ACTION_GROUP_OBJECT, _select, selectionArgs, null, null, null);
    }

    /**
     * Reads the link table with the caller's projection and selection only; nothing is taken from
     * the Uri.
     */
    public static Cursor queryById(final SQLiteDatabase database, @NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs) {
        // Query the table with the given selection
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("moment_action_group");
        return builder.query(database, projection, selection, selectionArgs, null, null, null);
    }
}
