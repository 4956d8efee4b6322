/*
 * Parses complex-metadata replies on the data manager thread and writes one endpoint row per
 * endpoint, creating the device row first when it is missing. A row that has no "first_usage" yet
 * gets a usage picked from the discovery manager's first and possible usages, keeping the first
 * candidate the cmetadata supports. Endpoints missing from the database are inserted as visible
 * and new, and existing ones are updated. When a real request id is given, the request is marked
 * successful after parsing, even if parsing stops part way.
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
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse the complex metadata
 */
public class EndpointCMetaDataManager {

    private final Logger _log = LoggerFactory.getLogger(EndpointCMetaDataManager.class);

    private ContentResolver _resolver;

    private Site _site;

    private TydomRequestManager _requestManager;

    private TydomDataManager.DataManagerThread _dataManagerThread;

    public EndpointCMetaDataManager(Context context, Site site, TydomRequestManager requestManager,
            TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;
        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    /**
     * A request id of -1 means there is no request to complete.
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
        if (content == null) {
            return;
        }
        _log.debug("parse complex meta content {}", content);
        try {
            JSONArray deviceList = new JSONArray(content);

            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject device = deviceList.getJSONObject(i);
                if (device.has("id")) {
                    int deviceId = device.getInt("id");

                    // getJSONArray throws when "endpoints" is absent, ending the parse through the
                    // catch, while the finally still completes the request.
                    JSONArray endPointList = device.getJSONArray("endpoints");

                    // First step, add device in database
                    long uniqueDeviceId;
                    for (int j = 0; j < endPointList.length(); j++) {

                        JSONObject endpoint = endPointList.getJSONObject(j);
                        long error = 0;
                        if (endpoint.has("error")) {
                            error = endpoint.getInt("error");
                        }
                        long endPointId = endpoint.getInt("id");
                        // Looked up per endpoint, so once the first endpoint has created the
                        // device, later endpoints of the same device find its row.
                        uniqueDeviceId = EndpointDBUtils.getDeviceUidInTable(_resolver, _site, deviceId);

                        // optJSONArray gives null instead of throwing, so an endpoint without
                        // cmetadata is still stored, with a null cmetadata column.
                        JSONArray cMetaData = endpoint.optJSONArray("cmetadata");
                        if (uniqueDeviceId == -1) {
                            // createDevice returns -1 when the insert fails, and the endpoint is
                            // then skipped by the check below.
                            uniqueDeviceId = EndpointDBUtils.createDevice(_resolver, _site, deviceId);
                        }

                        if (uniqueDeviceId != -1) {
                            // Create content value to save in table
                            ContentValues values = new ContentValues();
                            values.put("device_uid", uniqueDeviceId);
                            values.put("error", error);
                            values.put("endpoint_id", endPointId);
                            values.put("cmetadata",
                                    (cMetaData == null) ? null : cMetaData.toString());

                            // If the endpoint is present in db or not this call will add or update to the complex
                            // metadata column
                            informContentProvider(deviceId, endPointId, values);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            _log.error("exception while parsing meta: ", e);
        } finally {
            // A null content returns before the try, so in that case no success is reported.
            if (req != -1L) {
                _requestManager.setRequestSuccess(req, statusCode, content);
            }
        }
    }

    /**
     * Saves the content values of the endpoint to the DB, inserting or updating the endpoint
     * depending if it is present, and resolves the endpoint usage if none is defined yet.
     *
     * @param deviceId   id of device
     * @param endpointId id of endpoint
     * @param values     values to save
     */
    private void informContentProvider(long deviceId, long endpointId, ContentValues values) {

        Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user());
        // Check if this endpoint record is already in the SQLite DB
        Cursor tydomEndpointCursor = _resolver.query(uri, null, null, null, null);
        // Check if usage already set
        String existingFirstUsage = null;
        // existingFirstUsage stays null both when the row is missing and when its column is null,
        // so new rows and rows without a usage are handled alike.
        if (tydomEndpointCursor.getCount() > 0) {
            tydomEndpointCursor.moveToFirst();
            existingFirstUsage = tydomEndpointCursor.getString(tydomEndpointCursor
                    .getColumnIndex("first_usage"));
        }

        // When discovery has no first usage, no usage columns are put into values, and an existing
        // row keeps what it has.
        String requestFirstUsage = _requestManager.getDiscoveryManager().getFirstUsage();
        // If no usage exists and first usage not null, try to resolve endpoint usage
        if (existingFirstUsage == null && requestFirstUsage != null) {

            String requestLastUsage = _requestManager.getDiscoveryManager().getLastUsage();
            String requestPossibleUsage = _requestManager.getDiscoveryManager().getPossibleUsage();

            // This may be null; first_usage is then written as null, so the endpoint is resolved
            // again when the next cmetadata arrives.
            String firstUsage = resolveEndpointUsage(requestFirstUsage, requestPossibleUsage,
                    values.getAsString("cmetadata"));

            // If first usage used by the app is conso
            // Put conso in last usage
            if (AppUsage.conso.name().equals(firstUsage)) {
                requestLastUsage = AppUsage.conso.name();
            }

            values.put("first_usage", firstUsage);
            if (requestLastUsage != null) {
                values.put("last_usage", requestLastUsage);
            }
            if (requestPossibleUsage != null) {
                values.put("possible_usage", requestPossibleUsage);
            }

            _log.info("***************************************");
            _log.info("Receive cmeta for an endpoint (id={}/{}) with no defined usage, resolve endpoint usage:",
                    deviceId, endpointId);
            _log.info(" - First usage defined in request: {}", requestFirstUsage);
            _log.info(" - List of possible usages: {}", requestPossibleUsage);
            _log.info(" - First usage used by app. (compatible with cmeta): {}", firstUsage);
            _log.info("***************************************");
        }

        // New rows get hide=false and isnew=true and are inserted through the device-level
        // endpoint uri, not the single-endpoint uri used by the query.
        if (tydomEndpointCursor.getCount() == 0) {
            values.put("hide", false);
            values.put("isnew", true);
            _resolver.insert(TydomContract.TydomEndpointContract.getUriWithEndpoint(_site.address(), deviceId, _site.user()), values);
        } else {
            tydomEndpointCursor.moveToFirst();
            // Duplicate rows are only logged, and the update below is still issued on the endpoint
            // uri.
            if (tydomEndpointCursor.getCount() > 1) {
                long uniqueId = tydomEndpointCursor.getLong(0);
                _log.warn("several endpoints with unique id={}", uniqueId);
            }
            _resolver.update(uri, values, null, null);
        }
        tydomEndpointCursor.close();
    }

    /**
     * Returns the first candidate, in the order built by getPossibleUsages, that the cmetadata
     * supports. It returns null when none fits or when either the first usage or cmeta is null.
     */
    private String resolveEndpointUsage(String requestFirstUsage, String requestPossibleUsage, String cmeta) {
        if (requestFirstUsage != null && cmeta != null) {
            List<String> possibleUsages = getPossibleUsages(requestFirstUsage, requestPossibleUsage);
            for (String usage : possibleUsages) {
                if (isUsageCompatibleWithCMeta(usage, cmeta)) {
                    return usage;
                }
            }
        }
        return null;
    }

    /**
     * cmeta is the JSON string taken from values. Only conso can be compatible, and only when
     * entries named energyHisto, energyDistrib, energyInstant and energyIndex are all found; every
     * other AppUsage value falls to false.
     */
    private boolean isUsageCompatibleWithCMeta(String usage, String cmeta) {
        AppUsage appUsage = AppUsage.getAppUsage(usage);
        switch (appUsage) {
            case conso:
                JSONObject energyHisto = TydomParser.getJsonObjectFromName(cmeta, "energyHisto");
                JSONObject energyDistrib = TydomParser.getJsonObjectFromName(cmeta, "energyDistrib");
                JSONObject energyInstant = TydomParser.getJsonObjectFromName(cmeta, "energyInstant");
                JSONObject energyIndex = TydomParser.getJsonObjectFromName(cmeta, "energyIndex");
                return energyHisto != null && energyDistrib != null && energyInstant != null && energyIndex != null;
            default:
                return false;
        }
    }

    /**
     * Puts the first usage first, then each comma-separated possible usage that differs from it,
     * in listed order. Example: first "conso" and possible "a,conso,b" give [conso, a, b]. Items
     * are not trimmed, so " conso" would not count as a repeat.
     */
    private List<String> getPossibleUsages(String requestFirstUsage, String requestPossibleUsage) {
        List<String> possibleUsages = new ArrayList<>();
        if (requestFirstUsage != null) {
            possibleUsages.add(requestFirstUsage);
        }
        if (requestPossibleUsage != null) {
            String[] items = requestPossibleUsage.split(",");
            for (String item : items) {
                if (item != null && !item.equals(requestFirstUsage)) {
                    possibleUsages.add(item);
                }
            }
        }
        return possibleUsages;
    }
}
