/*
 * Answers notification call URIs for one site. Each method resolves the site id from the URI,
 * loads that site row through a SqlDelight select, and closes the lookup cursor before asking the
 * ConnectionServiceController for a count. The count goes into a one-row in-memory cursor, or an
 * empty cursor when the site row is absent, so callers get a cursor in both cases. The two methods
 * differ only in the controller call and the cursor type.
 */
package com.telletor.tydom.core.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.provider.cursor.NewEndpointsCursor;
import com.telletor.tydom.core.provider.cursor.SynchroCursor;
import com.squareup.sqldelight.SqlDelightStatement;

/**
 * Method for notifications cursor provider (call URIs).
 *
 */
public class TydomCPNotification extends TydomCPGeneric {

    //============================================================
    //===== CALL

    public static Cursor queryNewEndpoints(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long siteId = getSiteIdFromUri(db, uri);
        SqlDelightStatement stmt = Site.FACTORY.select_by_id(siteId);
        Cursor c = null;
        Site site = null;
        try {
            // The cursor is closed in the finally block even when reading the site throws, since
            // only the Site object is needed after this point.
            c = db.rawQuery(stmt.statement, stmt.args);
            site = TydomContractUtils.getFirstSiteFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (null == site) {
            // no site -> no new endpoints
            return new NewEndpointsCursor();
        } else {
            // One row is built: first value 0, then the site's own _id (not the id parsed from the
            // URI), then the discovered-endpoint count. For example, site 12 with 3 endpoints
            // gives (0, 12, 3).
            int nb = connectionServiceController.getDiscoveredEndpointsNb(site);
            NewEndpointsCursor nec = new NewEndpointsCursor();
            nec.add(0L, site._id(), nb);
            return nec;
        }
    }

    public static Cursor querySynchroAll(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        long siteId = getSiteIdFromUri(db, uri);
        SqlDelightStatement stmt = Site.FACTORY.select_by_id(siteId);
        Cursor c = null;
        Site site = null;
        try {
            c = db.rawQuery(stmt.statement, stmt.args);
            site = TydomContractUtils.getFirstSiteFromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (null == site) {
            // no site -> no synchro
            return new SynchroCursor();
        } else {
            // The same one-row shape as for new endpoints, with the controller's synchro state
            // value as the third column.
            int nb = connectionServiceController.getAllSynchroState(site);
            SynchroCursor sc = new SynchroCursor();
            sc.add(0L, site._id(), nb);
            return sc;
        }
    }
}
