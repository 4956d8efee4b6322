/*
 * Serves request call URIs from the ConnectionServiceController rather than from a table. The site
 * is resolved from the URI, and the controller either queues a new request or returns its current
 * requests. Results are copied field by field into an in-memory RequestCursor, and the selection
 * arguments are not applied to any query.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.controller.request.TydomRequest;
import com.telletor.tydom.core.provider.cursor.RequestCursor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Method for Request cursor provider (call URIs).
 *
 */
public class TydomCPRequest extends TydomCPGeneric {

    private static final Logger log = LoggerFactory.getLogger(TydomCPRequest.class);

    /**
     * Add a request to a site and queue the request for sending to tydom
     */
    public static Uri insert(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri, ContentValues contentValues) {

        // Address and user parameter are read before sending, then reused to build the returned
        // item URI.
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // The controller assigns the id. -1 means it did not accept the request, so no URI is
        // returned.
        long id = connectionServiceController.sendRequest(getSiteFromUri(db, uri), contentValues);
        if (id == -1) {
            return null;
        }

        return TydomContract.TydomRequestContract.getUriWithId(address, id, userParam);

    }

    /**
     * Query all the requests of the site.
     */
    public static Cursor query(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri, String selection, String[] selectionArgs) {

        if (selection != null || selectionArgs != null) {
            // Filtering is not supported, so any selection is only logged and the full list is
            // returned.
            log.warn("queries with uri {} don't manage 'selection' and 'selectionArgs' parameters: they will be ignored. ", TydomContract.TydomRequestContract.URI_FOR_SITE_ADDR_FOR_REQUEST);
        }

        // Get the list of requests
        List<TydomRequest> requests = connectionServiceController.getAllRequest(getSiteFromUri(db, uri));
        RequestCursor cursor = new RequestCursor();

        // The list's monitor is held while copying, so any code that also locks this list cannot
        // change it mid-iteration.
        synchronized (requests) {
            for (Request r : requests) {
                // One row is added per request, in list order; an empty list gives an empty
                // cursor.
                cursor.add(r.getId(), r.getSiteId(), r.getName(), r.getParams(), r.getState(), r.getStatusCode(), r.getError(),
                        r.getRequestContent(), r.getResponseContent());
            }
        }

        return cursor;
    }

    /**
     * Query the request with the site and request id in the uri.
     */
    public static Cursor queryById(SQLiteDatabase db, ConnectionServiceController connectionServiceController, @NonNull Uri uri, String selection, String[] selectionArgs) {

        if (selection != null || selectionArgs != null) {
            log.warn("queries with uri {} don't manage 'selection' and 'selectionArgs' parameters: they will be ignored. ", TydomContract.TydomRequestContract.URI_FOR_SITE_ADDR_FOR_REQUEST_ID);
        }

        // Get the request
        TydomRequest request = connectionServiceController.getRequest(getSiteFromUri(db, uri), TydomContract.TydomRequestContract.getRequestId(uri));
        RequestCursor cursor = new RequestCursor();

        // An unknown request id gives an empty cursor, not null.
        if (request != null) {
            cursor.add(request.getId(), request.getSiteId(), request.getName(), request.getParams(), request.getState(), request.getStatusCode(), request.getError(),
                    request.getRequestContent(), request.getResponseContent());
        }

        return cursor;
    }

}
