/*
 * Parses a JSON array of device entries on the data manager thread and passes each entry's numeric
 * "id" to the discovery manager as a device to add; entries without "id" are skipped. When a real
 * request id is given, the request is marked successful with the raw content once parsing ends,
 * even if the JSON fails to parse.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointAccessManager {

    private final Logger _log = LoggerFactory.getLogger(EndpointAccessManager.class);

    private ContentResolver _resolver;

    private Site _site;

    private TydomRequestManager _requestManager;

    private TydomDataManager.DataManagerThread _dataManagerThread;

    public EndpointAccessManager(Context context, Site site, TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;
        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    /**
     * Uses -1 as the request id to mean there is no request to complete, so the content is parsed
     * but no success is reported.
     */
    public void setContent(final String content) {
        setContentAndSendSuccess(-1L, -1, content);
    }

    public void setContentAndSendSuccess(final Long req, final int statusCode, final String content) {
        //Do the Parsing in the data manager thread
        Runnable ParseRequest = new Runnable() {
            public void run() {
                parseContent(req, statusCode, content);
            }
        };
        _dataManagerThread.postTask(ParseRequest);
    }

    private void parseContent(Long req, int statusCode, String content) {
        // A null content returns before the try, so in that case the finally below does not run
        // and the request is not completed here.
        if (content == null) {
            return;
        }
        _log.debug("parse info content {}", content);
        // A malformed element ends the loop at that point through the catch, and devices already
        // passed to discovery stay added.
        try {
            JSONArray deviceList = new JSONArray(content);

            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject device = deviceList.getJSONObject(i);
                if (device.has("id")) {
                    long id = device.getLong("id");

                    _requestManager.getDiscoveryManager().addDevices(id);
                }
            }
        } catch (JSONException e) {
            _log.error("exception while parsing device in {}:", content, e);
        } finally {
            // Sits in finally so that a parse error still completes the request; it is skipped
            // only for the -1 marker.
            if (req != -1L) {
                _requestManager.setRequestSuccess(req, statusCode, content);
            }
        }
    }
}
