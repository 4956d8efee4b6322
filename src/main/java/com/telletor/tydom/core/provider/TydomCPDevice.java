/*
 * Keeps device rows of the local SQLite database in step with their device_user rows and their
 * endpoints. Insert adds the device, then a matching device_user row keyed by the new row id.
 * Queries read the device joined with device_user, restricted to the site resolved from the URI.
 * Deletion cascades by hand: a device's endpoints go first through TydomCPEndpoint, then its
 * device_user row, then the device row, because the endpoint lookup joins on the device table and
 * finds nothing once the device is gone. Deletions return 1 rather than a row count, and
 * updateById writes nothing and returns 0.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.DeviceModel;
import com.telletor.tydom.contract.model.DeviceUserModel;
import com.telletor.tydom.contract.model.Endpoint;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to manage devices requests on the internal database.
 */
public class TydomCPDevice extends TydomCPGeneric {
    private final static Logger log = LoggerFactory.getLogger(TydomCPDevice.class);

    /**
     * This inner join is used by queries and by site-wide deletion, so each device row comes with
     * its device_user columns. A device without a device_user row does not appear in either.
     */
    private static final String JOIN_DEVICE_TABLE = "device join device_user on device._id = device_user.device_uid";

    /**
     * Links each endpoint to its endpoint_user row and its device, which lets getEndpoints filter
     * by device_uid. It also means the device row must still exist for its endpoints to be found.
     */
    private static final String JOIN_ENDPOINT_TABLE = "endpoint join endpoint_user on endpoint._id = endpoint_user.endpoint_uid"
            + " join device on device._id = endpoint.device_uid";


    /**
     * Store a device and its user entry in the internal database
     * @param database: database
     * @param uri : uri
     * @param values : device to add
     * @return : Uri, or null if the insert failed
     */
    public static Uri insert(SQLiteDatabase database, @NonNull Uri uri, ContentValues values) {
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        long userParam = TydomContract.getUserParameterFromUri(uri);

        // The row id returned here is the device's internal uid and is used only for the
        // device_user link. The URI returned below carries the caller's device_id instead.
        long id = database.insert("device", null, values);

        if(id != -1) {
            createDeviceUser(database, id);
            return TydomContract.TydomDeviceContract.getUriWithId(address, values.getAsLong("device_id"), userParam);
        }
        else {
            return null;
        }
    }


    private static void createDeviceUser(SQLiteDatabase database, long deviceUid) {
        ContentValues userValues = new ContentValues();
        userValues.put("device_uid", deviceUid);
        // Each successfully inserted device gets one device_user row here, with position -1 as its
        // starting value.
        userValues.put("position", -1);
        database.insert("device_user", null, userValues);
    }


    /**
     * Delete all devices and their user entries in the internal database
     * @param database: database
     * @return : always 1
     */
    public static int deleteAll(SQLiteDatabase database) {
        // Only device and device_user are cleared here, and endpoint rows are not touched by this
        // method.
        database.delete("device", null, null);
        database.delete("device_user", null, null);
        return 1;
    }


    public static int deleteWithUid(SQLiteDatabase database, @NonNull Uri uri) {
        // Two lookups are needed because the URI holds a site address and a device_id, while
        // deletion works on the device's internal row id within that site.
        long siteUid = getSiteIdFromUri(database, uri);
        long deviceUid = getDeviceUidFromId(database, siteUid, TydomContract.TydomDeviceContract.getDeviceId(uri));

        return deleteDevice(database, siteUid, deviceUid);
    }


    private static List<Endpoint.WithUser> getEndpoints(SQLiteDatabase database, long deviceUid) {
        String req = "device_uid=" + deviceUid;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(JOIN_ENDPOINT_TABLE);
        // The columns are those listed in TydomContract.ENDPOINT_WITHUSER_OBJECT. The cursor is
        // turned into a list and closed before the caller starts deleting.
        Cursor cursor = queryBuilder.query(database, TydomContract.ENDPOINT_WITHUSER_OBJECT, req, null, null, null, null);
        List<Endpoint.WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
        if (cursor != null){
            cursor.close();
        }
        return endpoints;
    }


    public static int deleteWithSiteUid(SQLiteDatabase database, @NonNull Uri uri) {
        long siteUid = getSiteIdFromUri(database, uri);
        String req = "site_uid=" + siteUid;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(JOIN_DEVICE_TABLE);
        // Every column of the device/device_user join is read for each device of the site, and the
        // cursor is closed before any row is deleted.
        Cursor cursor = queryBuilder.query(database, null, req, null, null, null, null);
        List<Device.WithUser> devices = TydomContractUtils.getDevicesWithUserFromCursor(cursor);
        if (cursor != null){
            cursor.close();
        }

        for (Device.WithUser device : devices){
            long deviceUid = device.device()._id();
            List<Endpoint.WithUser> endpoints = getEndpoints(database, deviceUid);
            // Endpoints are removed while the device row still exists, since getEndpoints reaches
            // them only through the join on device.
            for (Endpoint.WithUser endpoint : endpoints){
                TydomCPEndpoint.deleteEndpoint(database, siteUid, endpoint.endpoint()._id());
            }

            // delete device_uid in device_user table
            log.debug("delete device_uid={} in device_user table", deviceUid);
            DeviceUserModel.Delete_by_device_uid deleteByDeviceUid = new DeviceUserModel.Delete_by_device_uid(database);
            deleteByDeviceUid.bind(deviceUid);
            deleteByDeviceUid.program.execute();
        }

        log.debug("delete device_uid={} in device table for site " + siteUid);

        // After the loop, a single statement removes every device row with this site_uid, after
        // their endpoints and device_user rows are already gone.
        DeviceModel.Delete_by_site_uid deleteBySiteUid = new DeviceModel.Delete_by_site_uid(database);
        deleteBySiteUid.bind(siteUid);
        deleteBySiteUid.program.execute();

        return 1;
    }

    public static Cursor query(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // Every device query is limited to the site resolved from the URI, combined by
        // completeSelection with the caller's selection.
        String query = completeSelection(selection, "site_uid", getSiteIdFromUri(database, uri));

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(JOIN_DEVICE_TABLE);
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }

    public static Cursor queryById(SQLiteDatabase database, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        String query = completeSelection(selection, "site_uid", getSiteIdFromUri(database, uri));
        // The id in the URI is matched against the device_id column, not the internal _id, and it
        // is added on top of the site condition.
        query = completeSelection(query, "device_id", TydomContract.TydomDeviceContract.getDeviceId(uri));

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(JOIN_DEVICE_TABLE);
        return queryBuilder.query(database, projection, query, selectionArgs, null, null, null);
    }


    /**
     * deviceUidDb is the internal device row id. Endpoints, then the device_user row, then the
     * device row are deleted in that order, and 1 is returned even when nothing matched.
     */
    public static int deleteDevice(SQLiteDatabase database, long siteUid, long deviceUidDb) {
        List<Endpoint.WithUser> endpoints = getEndpoints(database, deviceUidDb);

        for (Endpoint.WithUser endpoint : endpoints){
            TydomCPEndpoint.deleteEndpoint(database, siteUid, endpoint.endpoint()._id());
        }

        // delete device_uid in device_user table
        log.debug("delete device_uid={} in device_user table", deviceUidDb);
        DeviceUserModel.Delete_by_device_uid deleteByDeviceUid = new DeviceUserModel.Delete_by_device_uid(database);
        deleteByDeviceUid.bind(deviceUidDb);
        deleteByDeviceUid.program.execute();

        log.debug("delete device_uid={} in device table", deviceUidDb);
        DeviceModel.Delete_by_id deleteById = new DeviceModel.Delete_by_id(database);
        deleteById.bind(deviceUidDb);
        deleteById.program.execute();

        return 1;
    }

    /**
     * Values, selection and arguments are all ignored, no row is written, and 0 is returned.
     */
    public static int updateById(SQLiteDatabase database, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
