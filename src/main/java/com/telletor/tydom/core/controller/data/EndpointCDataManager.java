/*
 * Parses complex-data replies on the data manager thread. For each endpoint, the cdata entry named
 * "label" is stored into that endpoint's cdata column, and every cdata entry that has a "name" is
 * forwarded as content for the pending request. Only devices and endpoint rows already in the
 * database are written. Unknown devices are skipped, and endpoints with no row are not inserted.
 * The request is given content here but is not marked successful by this class.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointCDataManager {

    private final Logger _log = LoggerFactory.getLogger(EndpointCDataManager.class);

    private ContentResolver _resolver;

    private Site _site;

    private TydomRequestManager _requestManager;

    private TydomDataManager.DataManagerThread _dataManagerThread;

    public EndpointCDataManager(Context context, Site site, TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;
        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    /**
     * Returns at once, with parsing queued on the data manager thread.
     */
    public void setContent(final long req, final String content) {
        //Do the Parsing in the data manager thread
        Runnable ParseRequest = new Runnable() {
            public void run() {
                parseContent(req, content);
            }
        };
        _dataManagerThread.postTask(ParseRequest);
    }

    private void parseContent(long req, String content) {
        if (content == null) {
            return;
        }
        _log.debug("parse complex data content {}", content);
        try {
            JSONArray deviceList = new JSONArray(content);

            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject device = deviceList.getJSONObject(i);
                if (device.has("id")) {
                    int deviceId = device.getInt("id");

                    // getJSONArray throws when a device has no "endpoints", and the catch below
                    // then abandons the rest of the list.
                    JSONArray endPointList = device.getJSONArray("endpoints");

                    long uniqueDeviceId;
                    for (int j = 0; j < endPointList.length(); j++) {

                        JSONObject endpoint = endPointList.getJSONObject(j);
                        long error = 0;
                        if (endpoint.has("error")) {
                            error = endpoint.getInt("error");
                        }
                        long endPointId = endpoint.getInt("id");
                        // A result of -1 means the device has no row. Unlike the metadata path, no
                        // device is created here, so the endpoint is skipped.
                        uniqueDeviceId = EndpointDBUtils.getDeviceUidInTable(_resolver, _site, deviceId);

                        if (uniqueDeviceId == -1) {
                            continue;
                        }

                        String currentCdata = EndpointDBUtils.getStringContentInDB(_resolver, _site, deviceId, endPointId, "cdata");
                        // An endpoint with no row or no stored cdata is treated as an empty array,
                        // so the label entry is simply appended to it.
                        if (currentCdata == null) {
                            currentCdata = new JSONArray().toString();
                        }

                        JSONArray cdata = endpoint.getJSONArray("cdata");
                        // Forwarded before the label check, so the request receives the named
                        // entries even when the cdata has no "label" entry.
                        notifyCDataRequest(req, cdata);

                        // Only the "label" entry is persisted; the other cdata entries reach the
                        // request but not the database.
                        JSONObject object = TydomParser.getJsonObjectFromName(cdata, "label");
                        if (object == null) {
                            continue;
                        }

                        // Returns null when the stored label entry already equals the new one,
                        // which skips the write.
                        String updatedCDataJsonArray = EndpointDBUtils.getUpdatedCDataJsonArray(currentCdata, object, "label");
                        if (updatedCDataJsonArray != null) {
                            ContentValues values = new ContentValues();
                            values.put("device_uid", uniqueDeviceId);
                            values.put("error", error);
                            values.put("endpoint_id", endPointId);
                            values.put("cdata", updatedCDataJsonArray);
                            informContentProvider(deviceId, endPointId, values);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            _log.error("exception while parsing data: ", e);
        }
    }

    private void notifyCDataRequest(long req, JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        for (int k = 0; k < jsonArray.length(); k++) {
            try {
                JSONObject value = jsonArray.getJSONObject(k);

                if (value.has("name")) {
                    _requestManager.setRequestContent(req, value.toString());
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Updates only an existing endpoint row; when the query finds no row, nothing is written. When
     * several rows match, the first row's column 0 is logged and the update is still issued on the
     * endpoint uri.
     */
    private void informContentProvider(long deviceId, long endpointId, ContentValues values) {
        Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user());
        // Check if this endpoint record is already in the SQLite DB
        Cursor tydomEndpointCursor = _resolver.query(uri, null, null, null, null);
        if (tydomEndpointCursor.getCount() == 0) {
            // Endpoint not in db: nothing to update
            tydomEndpointCursor.close();
            return;
        }
        tydomEndpointCursor.moveToFirst();
        if (tydomEndpointCursor.getCount() > 1) {
            long uniqueId = tydomEndpointCursor.getLong(0);
            _log.warn("several endpoints with unique id={}", uniqueId);
        }
        _resolver.update(uri, values, null, null);
        tydomEndpointCursor.close();
    }
}
