/*
 * Exposes the live connections held by ConnectionServiceController through content-provider style
 * calls rather than through database tables. Insert looks the site up in SQLite and asks the
 * controller to connect to it. Delete, query and update act only on the controller's connections,
 * identified by the connection id carried in the URI. Query results are built row by row into
 * ConnectionCursor or ConnectionStateCursor, and connections whose site or state cannot be
 * resolved are left out.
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
import com.telletor.tydom.core.provider.cursor.ConnectionCursor;
import com.telletor.tydom.core.provider.cursor.ConnectionStateCursor;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage connection requests on the internal database.
 */
public class TydomCPConnexion extends TydomCPGeneric {
    private final static Logger log = LoggerFactory.getLogger(TydomCPConnexion.class);

    public static Uri insert(SQLiteDatabase database, ConnectionServiceController connectionController, ContentValues values){
        // site_uid must be present in values. The SqlDelight statement selects that site row, and
        // the cursor is closed once the first site is read, before any connection attempt.
        Long siteId = values.getAsLong("site_uid");

        SqlDelightStatement query = Site.FACTORY.select_by_id(siteId);
        Cursor c = database.rawQuery(query.statement, query.args);
        Site site = TydomContractUtils.getFirstSiteFromCursor(c);
        c.close();

        // The password is handed straight to the controller and is not written to the database. A
        // returned id of -1 means no connection was opened and is mapped to a null URI.
        long currConnId = connectionController.connect(site,
                values.getAsString("password"));
        if (currConnId == -1) {
            return null;
        }
        return TydomContract.TydomConnectionContract.getUriWithId(currConnId);
    }

    public static int delete(ConnectionServiceController connectionController, Uri uri){
        long connId = TydomContract.TydomConnectionContract.getConnectionId(uri);
        // A URI without a usable connection id yields -1 and the controller is not called.
        // Otherwise the result is 1 only when disconnect succeeds.
        if (connId == -1){
            return 0;
        }
        else {
            return connectionController.disconnect(connId) ? 1 : 0;
        }
    }

    public static Cursor query(ConnectionServiceController connectionController, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs){
        if (projection != null || selection != null || selectionArgs != null){
            log.warn("queries with uri {} don't manage 'projection', 'selection' and 'selectionArgs' parameters: they will be ignored.", TydomContract.TydomConnectionContract.URI);
        }
        // Each connection id from the controller gives one row holding the connection id, the site
        // row id, the state, the getConnectionType value reported as reconnection attempt, and the
        // error text.
        List<Long> connections = connectionController.getAllConnections();
        ConnectionCursor c = new ConnectionCursor();

        for (long connection : connections){
            Site s = connectionController.getSite(connection);
            int state = connectionController.getConnectionState(connection);
            int reconnectionAttempt = connectionController.getConnectionType(connection);
            String error = connectionController.getConnectionError(connection);
            // All lookups run before this check. A connection with no site or a state of -1 is
            // skipped, so the cursor never holds a partial row.
            if (s == null || state == -1){
                continue;
            }
            c.add(connection, s._id(), state, reconnectionAttempt, error);
        }
        return c;
    }

    public static Cursor queryById(ConnectionServiceController connectionController, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs){
        if (selection != null || selectionArgs != null){
            log.warn("queries with uri {} don't manage 'selection' and 'selectionArgs' parameters: they will be ignored. ", TydomContract.TydomConnectionContract.URI_FOR_CONNEXION_ID);
        }
        long connId = TydomContract.TydomConnectionContract.getConnectionId(uri);
        ConnectionCursor c = new ConnectionCursor();

        // There are three outcomes. With no projection, the result is the full row, or an empty
        // cursor when the site or state is missing. A one-column projection gives a
        // ConnectionStateCursor. Any other projection, including an empty array, falls through to
        // the empty ConnectionCursor without a warning.
        if (projection == null){
            Site s = connectionController.getSite(connId);
            int state = connectionController.getConnectionState(connId);
            int reconnectionAttempt = connectionController.getConnectionType(connId);
            String error = connectionController.getConnectionError(connId);
            if (s != null && state != -1) {
                c.add(connId, s._id(), state, reconnectionAttempt, error);
            }
        }
        else if (projection != null && projection.length == 1){
            ConnectionStateCursor stateCursor = new ConnectionStateCursor();
            // Only the exact column name state is honoured. For example, projection ["state"] with
            // a state of 2 yields one row holding 2, while ["site_uid"] yields an empty state
            // cursor and a warning.
            if (projection[0].equals("state")){
                int state = connectionController.getConnectionState(connId);
                if (state != -1) {
                    stateCursor.add(state);
                }
            } else {
                log.warn("only the column 'state' can be used as projection for querying the uri {}", TydomContract.TydomConnectionContract.URI_FOR_CONNEXION_ID);
            }
            return stateCursor;
        }

        return c;
    }

    public static int updateById(ConnectionServiceController connectionController, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs){
        int res = 0;
        long connId = TydomContract.TydomConnectionContract.getConnectionId(uri);
        // Only the reconnection_attempt key is read, and the selection arguments are ignored. For
        // example, values with reconnection_attempt 3 call setReconnectionAttempt(connId, 3) and
        // return 1 if the controller accepts it. Values without the key return 0 without calling
        // the controller.
        Integer type = values.getAsInteger("reconnection_attempt");
        if (type != null) {
            boolean success = connectionController.setReconnectionAttempt(connId, type);
            if (success) {
                res = 1;
            }
        }
        return res;
    }
}
