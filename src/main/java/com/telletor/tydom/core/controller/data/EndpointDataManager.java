/*
 * Takes a JSON array of devices, each holding an endpoints array, and writes each endpoint's error
 * code and data into the content provider's endpoint table for the current site and user. Both
 * public entry points post the parsing to the shared data-manager thread, so the database work
 * runs there and not on the caller's thread. parseContent walks the devices and their endpoints
 * and hands each row's values to informContentProvider, which only updates endpoints that already
 * exist. When a request id is given, the request manager is told of success after parsing.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointDataManager {
    private final Logger _log = LoggerFactory.getLogger(EndpointDataManager.class);

    private ContentResolver _resolver;
    private Site _site;

    private TydomDataManager.DataManagerThread _dataManagerThread;
    private TydomRequestManager _requestManager;

    public EndpointDataManager(Context context, Site site, TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;

        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    /**
     * Uses -1 as the request id, so parseContent reports nothing to the request manager for
     * content that came without a request.
     */
    public void setContent(String receivedContent) {
        setContentAndSendSuccess(-1L, -1, receivedContent);
    }

    public void setContentAndSendSuccess(Long urlRequestId, int status, String receivedContent) {
        Runnable dataTask = new Runnable() {
            @Override
            public void run() {
                parseContent(urlRequestId, status, receivedContent);
            }
        };

        // The runnable captures the three arguments, and parsing happens later on the data-manager
        // thread.
        _dataManagerThread.postTask(dataTask);
    }

    private void parseContent(Long urlRequestId, int status, String receivedContent) {
        // Returning here skips the try block, so its finally does not run and a null payload is
        // never reported to the request manager.
        if (receivedContent == null)
            return;

        _log.debug("parse data content {}", receivedContent);
        try {
            JSONArray devices = new JSONArray(receivedContent);
            for (int deviceIndex=0; deviceIndex<devices.length(); deviceIndex++) {
                JSONObject deviceJson = devices.getJSONObject(deviceIndex);
                if (!deviceJson.has("id"))
                    continue;
                int deviceId = deviceJson.getInt("id");
                // getJSONArray throws when a device has no endpoints key; the catch below then
                // ends all parsing, and rows already updated for earlier devices stay as written.
                JSONArray endpointsJson = deviceJson.getJSONArray("endpoints");
                for (int endpointIndex=0; endpointIndex<endpointsJson.length(); endpointIndex++) {
                    JSONObject endpointJson = endpointsJson.getJSONObject(endpointIndex);

                    long error = 0;
                    if (endpointJson.has("error"))
                        error = endpointJson.getInt("error");
                    long endpointId = endpointJson.getInt("id");
                    long deviceUid = EndpointDBUtils.getDeviceUidInTable(_resolver, _site, deviceId);
                    // A result of -1 means the device has no row for this site, so all of its
                    // endpoints are skipped.
                    if (deviceUid != -1L) {
                        JSONArray dataJsonArray = endpointJson.optJSONArray("data");
                        String historyDataJsonArrayString = EndpointDBUtils.getUpdatedDataJsonArray(_resolver, _site, deviceId, endpointId, dataJsonArray, "data");

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("device_uid", deviceUid);
                        contentValues.put("error", error);
                        contentValues.put("endpoint_id", endpointId);
                        // When no merged data string comes back, the data column is left out of
                        // the values, so the update does not touch it.
                        if (historyDataJsonArrayString != null)
                            contentValues.put("data", historyDataJsonArrayString);

                        informContentProvider(deviceId, endpointId, contentValues);
                    }
                }
            }
        }
        catch (JSONException e) {
            _log.error("exception while parsing data: ", e);
        }
        finally {
            // Runs even after a JSONException, so a malformed payload is still reported as a
            // success; the Long is unboxed to compare with the -1 sentinel from setContent.
            if (urlRequestId != -1)
                _requestManager.setRequestSuccess(urlRequestId, status, receivedContent);
        }
    }

    private void informContentProvider(long deviceId, long endpointId, ContentValues contentValues) {
        // check if endpoints exists
        Cursor endpointCursor = _resolver.query(TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user()), null, null, null, null);
        if (endpointCursor.getCount() == 0) {
            // endpoint not yet in db, ignore data
            endpointCursor.close();
            return;
        }
        // if endpoint found
        endpointCursor.moveToFirst();
        // Duplicate rows only log a warning, using the first column of the first row, and the
        // update still goes ahead.
        if (endpointCursor.getCount() > 1) {
            long endpointUniqueId = endpointCursor.getLong(0);
            _log.warn("several endpoints with unique id={}", endpointUniqueId);
        }
        _resolver.update(TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user()), contentValues, null, null);
        endpointCursor.close();
    }
}
