/*
 * Static helpers used by the endpoint managers to read and write device and endpoint rows through
 * the content resolver, each scoped by a site's address and user. The device helpers map a device
 * id to its row _id, list device ids and create device rows. The endpoint helpers read one column
 * of an endpoint row and build merged JSON for the data and cdata columns, returning null when
 * nothing changed so that callers can skip the write.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.utils.JsonUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointDBUtils {

    private final static Logger _log = LoggerFactory.getLogger(EndpointDBUtils.class);

    /**
     * Returns the row _id of the device with this device id, or -1 when no row matches; callers
     * test for -1 as the absent case.
     */
    public static long getDeviceUidInTable(ContentResolver resolver, Site site, long deviceId) {

        // First of all, check if this device record is already in the SQLite DB
        Uri uriDevice = TydomContract.TydomDeviceContract.getUriWithId(site.address(), deviceId, site.user());
        Cursor deviceCursorUri = resolver.query(uriDevice, null, null, null, null);
        Device.WithUser tydomDevice = TydomContractUtils.getFirstDeviceWithUserFromCursor(deviceCursorUri);
        if (deviceCursorUri != null) {
            deviceCursorUri.close();
        }
        if (tydomDevice != null) {
            return tydomDevice.device()._id();
        }
        return -1;
    }

    /**
     * Collects the device_id, not the row _id, of each device row of the site, in cursor order.
     */
    public static List<Long> getDevicesListInDb(ContentResolver resolver, Site site) {
        List<Long> result = new ArrayList<>();

        // Get all the devices of the site from the SQLite DB
        Uri devicesUri = TydomContract.TydomDeviceContract.getUri(site.address(), site.user());
        Cursor devicesCursor = resolver.query(devicesUri, null, null, null, null);
        List<Device> tydomDevices = TydomContractUtils.getDevicesFromCursor(devicesCursor);
        if (devicesCursor != null) {
            devicesCursor.close();
        }
        for (Device device : tydomDevices) {
            result.add(device.device_id());
        }

        return result;
    }

    /**
     * Returns the index of the first element equal to l, or -1. indexOf finds that same first
     * match, so for 5 in [3, 5, 5] the result is 1.
     */
    public static int getLongPosInList(Long l, List<Long> result) {
        for (Long vl : result) {
            if (l.equals(vl)) {
                return result.indexOf(vl);
            }
        }

        return -1;
    }

    /**
     * Inserts a row linking the device id to the site's _id, then re-reads it to return the
     * generated row _id. Returns -1 when the insert yields no uri.
     */
    public static long createDevice(ContentResolver resolver, Site site, long deviceId) {
        // Create content value to save in table
        ContentValues contentValues = new ContentValues();
        contentValues.put("site_uid", site._id());
        contentValues.put("device_id", deviceId);
        Uri insertedUri = resolver.insert(TydomContract.TydomDeviceContract.getUri(site.address(), site.user()), contentValues);
        if (insertedUri == null) {
            _log.error("insert device returns an uri = null");
            return -1;
        }
        return getDeviceUidInTable(resolver, site, deviceId);
    }

    /**
     * Returns the stored array, read from the column named key, merged with the new data by
     * "name", as a string. Returns null when deviceData is null or when JsonUtils.isIncludedIn
     * reports that the stored array already holds the new data. An empty or missing column leaves
     * oldData null.
     */
    public static String getUpdatedDataJsonArray(ContentResolver resolver, Site site, long deviceId, long endpointId,
            JSONArray deviceData, String key) throws JSONException {
        if (deviceData == null) {
            _log.warn("endpoint does not contains data nor metadata");
            return null;
        }

        // Rebuilt from its string form, so deviceData itself is not the array handed to the merge.
        JSONArray newData = new JSONArray(deviceData.toString());

        String oldDataJSONString = EndpointDBUtils.getStringContentInDB(resolver, site, deviceId, endpointId, key);

        JSONArray oldData = null;
        if (oldDataJSONString != null && oldDataJSONString.length() > 0) {
            oldData = new JSONArray(oldDataJSONString);
        }

        if (JsonUtils.isIncludedIn(oldData, newData)) {
            _log.debug("received data/metadata are the same as the one in db, no update");
            return null;
        }

        JSONArray merged = JsonUtils.merge(oldData, newData, "name");
        return merged.toString();
    }

    /**
     * Returns the named column of the first matching endpoint row, or null when there is no row or
     * the column value is null.
     */
    public static String getStringContentInDB(ContentResolver resolver, Site site, long deviceId, long endpointId,
            String data) {
        Uri uri = TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), deviceId, endpointId, site.user());
        // Check if this endpoint record is already in the SQLite DB
        Cursor tydomEndpointCursor = resolver.query(uri, null, null, null, null);

        String content = null;
        if (tydomEndpointCursor.getCount() > 0) {
            tydomEndpointCursor.moveToFirst();
            content = tydomEndpointCursor.getString(tydomEndpointCursor.getColumnIndex(data));
        }
        tydomEndpointCursor.close();
        return content;
    }

    /**
     * Replaces or adds, in the currentCdata array, the entry found by the name label, using
     * newCData. Returns null when the stored entry already equals newCData. currentCdata must
     * parse as a JSON array, or JSONException is thrown.
     */
    public static String getUpdatedCDataJsonArray(String currentCdata, JSONObject newCData, String label)
            throws JSONException {
        JSONArray newValuesAndOtherValueIfExist;
        newValuesAndOtherValueIfExist = new JSONArray(currentCdata);

        JSONObject currentLabelJsonObject = TydomParser.getJsonObjectFromName(newValuesAndOtherValueIfExist, label);

        if (currentLabelJsonObject == null) {

            newValuesAndOtherValueIfExist.put(newCData);

        } else {
            // if no change, return null
            if (JsonUtils.isEquals(currentLabelJsonObject, newCData)) {
                return null;
            }

            // Removing and then appending moves the replaced entry to the end of the array, so its
            // position changes on every update.
            newValuesAndOtherValueIfExist =
                    JsonUtils.remove(newValuesAndOtherValueIfExist, currentLabelJsonObject);
            newValuesAndOtherValueIfExist.put(newCData);
        }

        return newValuesAndOtherValueIfExist.toString();
    }
}
