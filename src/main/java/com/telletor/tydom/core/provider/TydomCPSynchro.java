/*
 * Turns provider inserts on a site Uri into synchronization requests. Each insert method reads the
 * integer "command" from the values, resolves the site through getSiteIdFromUri and a select_by_id
 * query, and hands that Site to the ConnectionServiceController. insertSynchro accepts only
 * COMMAND_START and insertSynchroInternal only COMMAND_SYNC_INTERNAL; any other command is logged
 * and yields null. queryInternal returns a new SynchroCursor without touching the database.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.provider.cursor.SynchroCursor;
import com.squareup.sqldelight.SqlDelightStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines all actions done for "synchro".
 */
@SuppressWarnings({"unused", "UnusedParameters"})
public class TydomCPSynchro extends TydomCPGeneric {

    /**
     * The logger
     */
    private static final Logger log = LoggerFactory.getLogger(TydomCPSynchro.class);

    /**
     * Start synchronization of a site.
     *
     * @param dbAccess     database access
     * @param uri          local Uri of site to synchronize
     * @param contentValue command to execute
     * @return the given Uri if synchronization started, null otherwise
     */
    public static Uri insertSynchro(SQLiteDatabase dbAccess,
                                    @NonNull Uri uri,
                                    ConnectionServiceController connectionServiceController,
                                    ContentValues contentValue) {
        // getAsInteger gives null when the key is absent or cannot be converted, and that case
        // returns null before any database read.
        Integer command = contentValue.getAsInteger("command");
        boolean isStarted = false;
        if (command == null) {
            log.error("No command in insert synchro");
            return null;
        }
        // The site lookup runs before the command is checked, so an unsupported command still
        // costs one query.
        long idSite = getSiteIdFromUri(dbAccess, uri);
        final SqlDelightStatement siteResult = Site.FACTORY.select_by_id(idSite);
        Cursor cursor = dbAccess.rawQuery(siteResult.statement, siteResult.args);
        // Only the first row is mapped and the cursor is closed right after; the Site object stays
        // usable after the close.
        Site site = TydomContractUtils.getFirstSiteFromCursor(cursor);
        cursor.close();
        // COMMAND_SYNC_INTERNAL falls into the same branch as default, so it is rejected here;
        // insertSynchroInternal handles that command.
        switch (command.intValue()) {
            case TydomContract.TydomSynchroContract.COMMAND_START:
                isStarted = connectionServiceController.startSynchro(site);
                break;
            case TydomContract.TydomSynchroContract.COMMAND_SYNC_INTERNAL:
            default:
                log.error("Command with id={} not supported", command);
                break;
        }
        // The Uri comes back only when the controller reports a start, so a false from the
        // controller and an unsupported command both give null and callers cannot tell them apart.
        if (isStarted) {
            return uri;
        }
        return null;
    }

    public static Uri insertSynchroInternal(SQLiteDatabase dbAccess,
                                    @NonNull Uri uri,
                                    ConnectionServiceController connectionServiceController,
                                    ContentValues contentValue) {
        Integer command = contentValue.getAsInteger("command");
        boolean isStarted = false;
        if (command == null) {
            log.error("No command in insert synchro");
            return null;
        }
        long idSite = getSiteIdFromUri(dbAccess, uri);
        final SqlDelightStatement siteResult = Site.FACTORY.select_by_id(idSite);
        Cursor cursor = dbAccess.rawQuery(siteResult.statement, siteResult.args);
        Site site = TydomContractUtils.getFirstSiteFromCursor(cursor);
        cursor.close();
        // This switch mirrors insertSynchro with the roles swapped, so COMMAND_START is rejected
        // here.
        switch (command.intValue()) {
            case TydomContract.TydomSynchroContract.COMMAND_SYNC_INTERNAL:
                isStarted = connectionServiceController.synchroInternal(site);
                break;
            case TydomContract.TydomSynchroContract.COMMAND_START:
            default:
                log.error("Command with id={} not supported", command);
                break;
        }
        if (isStarted) {
            return uri;
        }
        return null;
    }

    public static Cursor queryInternal(){
        return new SynchroCursor();
    }

}
