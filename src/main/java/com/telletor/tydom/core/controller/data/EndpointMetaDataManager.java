/*
 * Takes a JSON array of devices, each with endpoints carrying metadata, and writes every endpoint
 * into the content provider for the current site, creating the device row when it is missing. For
 * an endpoint with no stored first usage, it picks one from the discovery manager's requested and
 * possible usages, checked against the endpoint metadata. Endpoints that the base factory flags
 * with isATyxalPlus also get a label read queued on the request manager. When cleaning is
 * requested, stored devices and endpoints absent from the payload are deleted. Parsing runs as a
 * task posted to the data manager thread, and the originating request is then marked successful.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;
import com.telletor.tydom.core.utils.UserProfiling;
import com.telletor.tydom.endpointmodel.AppEndpointBaseFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.Pair;
import com.telletor.tydom.endpointmodel.parser.TydomParser;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointMetaDataManager {

    private final Logger _log = LoggerFactory.getLogger(EndpointMetaDataManager.class);

    /**
     * Every URI built here is scoped by the site's address and user, so all reads, inserts and
     * deletes touch only this site's rows.
     */
    private ContentResolver _resolver;
    private Site _site;
    private TydomRequestManager _requestManager;
    private TydomDataManager.DataManagerThread _dataManagerThread;

    private FirebaseAnalytics mFirebaseAnalytics;

    public EndpointMetaDataManager(Context context, Site site, TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;
        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Passes -1 as the request id so the finally block in parseContent skips setRequestSuccess;
     * this is for content that did not come from a tracked request.
     */
    public void setContent(String content, boolean receiveAllContentAndClean) {
        setContentAndSendSuccess(-1L, -1, content, receiveAllContentAndClean);
    }

    /**
     * Returns at once; parsing happens later when the data manager thread runs the posted task.
     */
    public void setContentAndSendSuccess(final Long requestId, final int statusCode, final String content, final boolean receiveAllContentAndClean) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                parseContent(requestId, statusCode, content, receiveAllContentAndClean);
            }
        };
        _dataManagerThread.postTask(task);
    }

    private void parseContent(Long requestId, int statusCode, String content, boolean receiveAllContentAndClean) {
        // Returning here happens before the try/finally, so a tracked request with null content is
        // not marked successful.
        if (content == null) {
            return;
        }

        _log.debug("parse meta content {}", content);

        // Logs the payload in slices of 1000 characters, since jEnd is always i + 1. For a length
        // of 2500 the slices are [0,1000), [1000,2000) and [2000,2500); for a length of exactly
        // 2000 a third, empty slice [2000,2000) is logged.
        int jEnd = 0;
        for (int i = 0; i <= content.length() / 1000; i++) {
            int begin = i * 1000;

            jEnd++;
            int end = jEnd * 1000;
            if (end > content.length()) {
                end = content.length();
            }

            _log.debug("meta content splitted: {}", content.substring(begin, end));
        }

        ArrayList<Pair<Long, Long>> metaDataResponseContentList = new ArrayList<>();
        try {
            JSONArray devices = new JSONArray(content);
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                // Entries without an id are skipped, and none of their endpoints are recorded, so
                // during cleaning they count as absent.
                if (device.has("id")) {
                    long deviceId = device.getLong("id");
                    // getJSONArray throws when endpoints is missing; that aborts the whole loop
                    // and the cleaning step, but rows already written stay and the finally block
                    // still runs.
                    JSONArray endpoints = device.getJSONArray("endpoints");
                    for (int j = 0; j < endpoints.length(); j++) {
                        JSONObject endpoint = endpoints.getJSONObject(j);

                        long endpointErrorCode = 0L;
                        if (endpoint.has("error")) {
                            // A missing error key leaves the code at 0.
                            endpointErrorCode = endpoint.getInt("error");
                        }
                        long endpointId = endpoint.getInt("id");

                        // Returns -1 when the device is not yet stored for this site, which the
                        // check below relies on.
                        long deviceUid = EndpointDBUtils.getDeviceUidInTable(_resolver, _site, deviceId);

                        _log.debug("Manage device/endpoint {},{}", deviceId, endpointId);
                        // The pair is recorded before any write, so an endpoint present in the
                        // payload is kept during cleaning even if its device could not be created.
                        metaDataResponseContentList.add(new Pair<>(deviceId, endpointId));

                        // insert/update endpoint into the table
                        JSONArray metaData = endpoint.optJSONArray("metadata");

                        // A device seen for the first time is created here so the endpoint row can
                        // reference its uid.
                        if (deviceUid == -1) {
                            deviceUid = EndpointDBUtils.createDevice(_resolver, _site, deviceId);
                        }

                        // If creation also returned -1, the endpoint is not written, but it still
                        // counts as present for cleaning.
                        if (deviceUid != -1) {
                            ContentValues values = new ContentValues();
                            values.put("device_uid", deviceUid);
                            values.put("error", endpointErrorCode);
                            values.put("endpoint_id", endpointId);
                            // Metadata is stored as its JSON text, or as null when the endpoint
                            // has none.
                            values.put("metadata", metaData == null ? null : metaData.toString());
                            // Adds usage columns to values when needed, then inserts or updates
                            // the endpoint row.
                            informContentProvider(deviceId, endpointId, values);

                            // A TYXAL+
                            if (AppEndpointBaseFactory.isATyxalPlus(metaData == null ? null : metaData.toString())) {
                                // Automatic read of CDATA to get the endpoint label
                                values.clear();
                                // The same ContentValues is cleared and reused as the request
                                // description, so the endpoint columns must already have been
                                // written by the call above.
                                values.put("device_id", deviceId);
                                values.put("endpoint_id", endpointId);
                                values.put("name", TydomContract.TydomRequestContract.GET_DEVICE_CDATA);
                                values.put("param_data", "name=label");
                                _requestManager.registerRequest(values);
                            }
                        }
                    }
                }
            }

            // Cleaning only happens when the payload is known to be the full list; a partial
            // payload without this flag would otherwise delete valid rows.
            if (receiveAllContentAndClean) {
                // On supprime les éléments qui ne sont plus présent

                // Suppression des devices inactifs
                List<Long> storedDevices = EndpointDBUtils.getDevicesListInDb(_resolver, _site);
                // Several pairs can share a device id; the first match removes it from the list
                // and later lookups return a negative position, which is ignored.
                for (Pair<Long, Long> metaDataResponseContent : metaDataResponseContentList) {
                    int pos = EndpointDBUtils.getLongPosInList(metaDataResponseContent.getL(), storedDevices);
                    if (pos >= 0) {
                        storedDevices.remove(pos);
                    }
                }
                // Whatever remains was stored but not in the payload; each deletion also records
                // an analytics event.
                for (Long deviceId : storedDevices) {
                    // Delete inactive device
                    _log.warn("Automatic device {} removal", deviceId);
                    _resolver.delete(TydomContract.TydomDeviceContract.getUriWithId(_site.address(), deviceId, _site.user()), null, null);
                    UserProfiling.addEvent(mFirebaseAnalytics, "no_device_in_meta");
                }

                // Suppression des endpoint inactifs
                List<Pair<Long, Long>> endpointsToRemove = getEndpointsListInDb();
                for (Pair<Long, Long> metaDataResponseContent : metaDataResponseContentList) {
                    // Endpoints are matched on both device id and endpoint id, so the same
                    // endpoint id under another device is a different endpoint.
                    int pos = getEndpointPos(metaDataResponseContent, endpointsToRemove);
                    if (pos >= 0) {
                        endpointsToRemove.remove(pos);
                    }
                }
                for (Pair<Long, Long> endpointId : endpointsToRemove) {
                    // Delete inactive endpoint
                    _log.warn("Automatic endpoint {},{} removal", endpointId.getL(), endpointId.getR());
                    _resolver.delete(TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), endpointId.getL(), endpointId.getR(), _site.user()), null, null);
                }
            }
        } catch (JSONException e) {
            // A parse error stops processing where it occurred; earlier inserts and updates are
            // not rolled back and no cleaning is done.
            _log.error("exception while parsing meta: ", e);
        } finally {
            // requestId is a Long compared with the int -1, so it is unboxed; -1 marks untracked
            // content from setContent.
            if (requestId != -1) {
                _requestManager.setRequestSuccess(requestId, statusCode, content);
            }
        }
    }

    /**
     * Linear search comparing both Long parts with equals; returns the index of the first match,
     * or -1 when none is found.
     */
    private int getEndpointPos(Pair<Long, Long> metaDataResponseContent, List<Pair<Long, Long>> endpointsToRemove) {
        for (Pair<Long, Long> endpointToRemove : endpointsToRemove) {
            if (endpointToRemove.getL().equals(metaDataResponseContent.getL()) &&
                    endpointToRemove.getR().equals(metaDataResponseContent.getR())) {
                return endpointsToRemove.indexOf(endpointToRemove);
            }
        }
        return -1;
    }

    /**
     * Loads every stored endpoint for the site as (device id, endpoint id) pairs; the cursor is
     * closed once its rows have been converted into the list.
     */
    private List<Pair<Long, Long>> getEndpointsListInDb() {
        ArrayList<Pair<Long, Long>> endpoints = new ArrayList<>();
        Cursor cursor = _resolver.query(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()),
                null, null, null, null);
        List<Endpoint.WithUser> endpointList = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }

        for (Endpoint.WithUser endpoint : endpointList) {
            endpoints.add(new Pair<>(endpoint.device_id(), endpoint.endpoint().endpoint_id()));
        }

        return endpoints;
    }

    /**
     * Looks up the existing row for this device and endpoint; its row count decides between insert
     * and update below.
     */
    private void informContentProvider(long deviceId, long endpointId, ContentValues values) {
        // read the stored first usage of the endpoint
        Cursor cursor = _resolver.query(TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user()),
                null, null, null, null);

        String firstUsage = null;
        // Only the first row's first_usage is read; a stored value means the usage was already
        // chosen, so the usage block below is skipped and the update leaves those columns
        // untouched.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            int indexType = cursor.getColumnIndex("first_usage");
            firstUsage = cursor.getString(indexType);
        }

        // The usage requested during discovery; it is read even when a stored usage exists but is
        // only used when there is none.
        String usage_cmd = _requestManager.getDiscoveryManager().getFirstUsage();
        if (firstUsage == null) {
            String metaData = values.getAsString("metadata");
            if (usage_cmd != null) {
                firstUsage = usage_cmd;
                String lastUsage = _requestManager.getDiscoveryManager().getLastUsage();
                String possibleUsages = _requestManager.getDiscoveryManager().getPossibleUsage();

                // Redefine preferred usage with metadata
                firstUsage = resolveEndpointUsage(firstUsage, possibleUsages, metaData);

                // A resolved usage that AppUsage treats as a last usage becomes the last usage,
                // and the first usage is replaced by its final usage.
                if (AppUsage.isLastUsage(firstUsage)) {
                    // new last usage found
                    lastUsage = firstUsage;
                    firstUsage = AppUsage.getFinalUsageFromUsage(firstUsage);
                }

                // conso is stored as both first and last usage.
                if (AppUsage.conso.name().equals(firstUsage)) {
                    // conso is also kept as last usage
                    lastUsage = AppUsage.conso.name();
                }

                values.put("first_usage", firstUsage);
                // Usage columns left null by discovery are not put, so they are not written on
                // update.
                if (lastUsage != null) {
                    values.put("last_usage", lastUsage);
                }
                if (possibleUsages != null) {
                    // set possible usages list
                    values.put("possible_usage", possibleUsages);
                }

                _log.info("***************************************");
                _log.info("Receive meta for an endpoint (id={}/{}) with no defined usage, resolve endpoint usage:", deviceId, endpointId);
                _log.info(" - First usage defined in request: {}", usage_cmd);
                _log.info(" - List of possible usages: {}", possibleUsages);
                _log.info(" - Last usage: {}", lastUsage);
                _log.info(" - First usage used by app. (compatible with meta): {}", firstUsage);
                _log.info("***************************************");
            } else {
                // No usage requested: force alarm usage when the metadata is compatible with it
                AppEndpointFactory endpointFactory = new AppEndpointFactory();
                // With no requested usage, alarm is set as both first and last usage only when the
                // metadata passes the factory's check; otherwise no usage columns are written.
                if (endpointFactory.isUsageCompatibleWithMeta(AppUsage.alarm.name(), AppUsage.alarm.name(), metaData)) {
                    values.put("first_usage", AppUsage.alarm.name());
                    values.put("last_usage", AppUsage.alarm.name());
                }
            }
        }

        // A new row is inserted visible and flagged as new; the insert URI is keyed by device
        // only, and the endpoint id travels in values.
        if (cursor.getCount() == 0) {
            // new endpoint
            values.put("hide", false);
            values.put("isnew", true);

            Uri newDevice = TydomContract.TydomEndpointContract.getUriWithEndpoint(_site.address(), deviceId, _site.user());

            _resolver.insert(newDevice, values);
        } else {
            // Update
            cursor.moveToFirst();
            // More than one row for the same ids is only logged, using the first column of the
            // first row; the update below then applies to every row the URI matches.
            if (cursor.getCount() > 1) {
                long duplicatedId = cursor.getLong(0);
                _log.warn("several endpoints with unique id={}", duplicatedId);
            }

            Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpointId(_site.address(), deviceId, endpointId, _site.user());
            _resolver.update(uri, values, null, null);
        }

        cursor.close();
    }

    /**
     * Returns the first usage in the candidate list that is compatible with the metadata; if none
     * is, or if either input is null, the requested usage is returned unchanged.
     */
    private String resolveEndpointUsage(String firstUsage, String possibleUsages, String metaData) {
        if ((firstUsage != null) && (metaData != null)) {
            // Keep the first usage (requested one first, then possible ones) compatible with the metadata
            List<String> usages = getPossibleUsages(firstUsage, possibleUsages);
            for (String usage : usages) {
                if (isUsageCompatibleWithMeta(usage, metaData)) {
                    firstUsage = usage;
                    break;
                }
            }
        }

        return firstUsage;
    }

    /**
     * Returns true for a usage name that AppUsage does not map and for any usage on a repeater.
     * Otherwise each known usage needs at least one of its listed metadata names to be present.
     */
    private boolean isUsageCompatibleWithMeta(String usage, String metaData) {
        // Metadata are compatible by default
        AppUsage appUsage = AppUsage.getAppUsage(usage);
        if (appUsage == null) {
            return true;
        }

        // Repeater
        if (AppEndpointBaseFactory.isARepeater(metaData)) {
            // allow all usages
            return true;
        }

        switch (appUsage) {
            case hvac:
            case electric:
            case boiler:
                return TydomParser.getJsonObjectFromName(metaData, "thermicLevel") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "outTemperature") != null;
            case gate:
                return TydomParser.getJsonObjectFromName(metaData, "level") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "levelCmd") != null;
            case light:
                return TydomParser.getJsonObjectFromName(metaData, "level") != null;
            case garage_door:
                return TydomParser.getJsonObjectFromName(metaData, "position") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "level") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "levelCmd") != null;
            case alarm:
                return TydomParser.getJsonObjectFromName(metaData, "alarmMode") != null;
            case others:
                return TydomParser.getJsonObjectFromName(metaData, "level") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "levelCmd") != null;
            case shutter:
                return TydomParser.getJsonObjectFromName(metaData, "position") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "slope") != null;
            case klineDoor:
            case klineWindow:
            case klineWindowFrench:
            case klineWindowSliding:
            case klineWindowOthers:
            case klineDetect:
                return TydomParser.getJsonObjectFromName(metaData, "podPosition") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "intrusionDetect") != null ||
                        TydomParser.getJsonObjectFromName(metaData, "openState") != null;
            case belmDoor:
                return TydomParser.getJsonObjectFromName(metaData, "podPosition") != null;
        }

        // unknown usage
        return false;
    }

    /**
     * Builds the candidate order: the requested usage first, then the comma-separated possible
     * usages in their given order.
     */
    private List<String> getPossibleUsages(String firstUsage, String possibleUsages) {
        ArrayList<String> usages = new ArrayList<>();
        if (firstUsage != null) {
            usages.add(firstUsage);
        }
        if (possibleUsages != null) {
            String[] splittedUsages = possibleUsages.split(",");
            for (String usage : splittedUsages) {
                // Only repeats of the requested usage are dropped; other duplicates stay, and
                // parts are not trimmed, so a value with spaces around it is kept as written.
                if ((usage != null) && (!usage.equals(firstUsage))) {
                    usages.add(usage);
                }
            }
        }

        return usages;
    }
}
