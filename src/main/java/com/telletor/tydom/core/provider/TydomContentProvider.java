/*
 * Routes content URIs to per-table helper classes once TydomMatcher has turned each URI into an
 * integer code. query, insert, delete and update all follow the same shape: call prepareDb, switch
 * on the code, call a helper, then send ContentResolver change notifications when the helper
 * reports a result. All four share the db handle and the ConnectionServiceController. prepareDb
 * has to run before any helper touches db, because it opens the database and, on its first call
 * per provider instance, runs the one-time EndpointModel and SiteInfoModel programs. After an
 * endpoint update, notifyGroupsFromId extends the notifications to the groups linked to that
 * endpoint and to the site's light or shutter usage group.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.TydomMatcher;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.EndpointModel;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.telletor.tydom.contract.model.SiteInfoModel;
import com.telletor.tydom.core.controller.ConnectionServiceController;
import com.telletor.tydom.core.database.TydomSQLiteOpenHelper;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.squareup.sqldelight.SqlDelightStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The content provider from the application to interact with all the data used
 * and given by the connected home
 */
public class TydomContentProvider extends ContentProvider {
    /**
     * Schema version handed to TydomSQLiteOpenHelper. SQLiteOpenHelper compares it with the
     * version stored in the database file and runs the helper's upgrade or downgrade callback when
     * they differ. Changing this number is therefore what makes a schema change reach databases
     * already on a device.
     */
    private static final int DATABASE_VERSION = 210;
    /**
     * One logger per provider instance. It writes debug traces for insert, delete and update, and
     * a warning whenever a matcher code has no case in a switch.
     */
    private final Logger log = LoggerFactory.getLogger(TydomContentProvider.class);

    //DB managers
    private TydomSQLiteOpenHelper mOpenHelper;
    /**
     * Flag for the one-time reset in prepareDb. It starts true for every new provider instance and
     * is only read and cleared inside the synchronized prepareDb, so concurrent first calls from
     * different binder threads cannot both run the reset.
     */
    private boolean mdoItOnce = true;
    /**
     * Shared by every database helper call. It is null until prepareDb first runs, so any new
     * route must call prepareDb before reading it.
     */
    private SQLiteDatabase db;
    /**
     * Built once in onCreate and passed to the connection, request, synchro and notification
     * helpers. These need it in addition to, or instead of, the database.
     */
    private ConnectionServiceController _connectionController;

    /**
     * Creates the open helper and the controller but does not open the database file, so the file
     * is opened lazily on the first query, insert, delete or update. Returning true tells the
     * Android framework the provider loaded.
     */
    @Override
    public boolean onCreate() {
        // The SQLiteOpenHelper constructor only records the file name and version; creation or
        // upgrade of the file happens on the first getWritableDatabase call in prepareDb. The null
        // factory selects the default cursor factory.
        mOpenHelper = new TydomSQLiteOpenHelper(getContext(), "tydom_app.db", null, DATABASE_VERSION);
        _connectionController = new ConnectionServiceController(getContext());
        // Runs during onCreate, which the framework calls before any other provider method, so
        // every route below sees TydomContract already initialised with this context.
        TydomContract.init(getContext());

        return true;
    }

    /**
     * Called first by query, insert, delete and update. It is synchronized because provider
     * methods can run on several binder threads at once, and the flag check and clear must not
     * interleave. If getWritableDatabase throws because the file cannot be opened, the exception
     * reaches whoever called the provider method.
     */
    private synchronized void prepareDb() {
        // SQLiteOpenHelper keeps the database it opened, so calls after the first return that same
        // instance rather than reopening the file.
        db = mOpenHelper.getWritableDatabase();
        if (mdoItOnce) {
            // The flag is cleared before the two programs execute, so if either of them throws,
            // the reset is not attempted again on later calls to this provider instance.
            mdoItOnce = false;
            //first access since the provider was created: reset the endpoint data
            new EndpointModel.Set_data_null(db).program.execute();
            //and remove the stored password while updating the site information
            new SiteInfoModel.Remove_password_and_update_information(db).program.execute();
        }
    }

    /**
     * Returns the helper's cursor as is, and the caller owns it and must close it. Most routes
     * forward projection, selection and selectionArgs. The request and notification routes drop
     * the projection, and the internal synchro route takes no arguments. sortOrder is not passed
     * to any helper.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Must run before the switch: every database helper below reads the db field that this
        // call assigns, and on a fresh provider the one-time reset also happens here.
        prepareDb();

        // The whole uri is forwarded to the matched helper as well, so a helper can read the site
        // address, user and ids that the same uri carries, as the insert and delete branches do
        // through TydomContract.
        switch (TydomMatcher.match(uri)) {
            case TydomMatcher.SITE:
                // The plain SITE route is the only site query that does not receive the uri, so it
                // cannot narrow by address except through selection.
                return TydomCPSite.query(db, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR:
                // SITE_ADDR, SITE_ADDR_INFO and, further down, SITE_ADDR_FILES_VERSION all go to
                // TydomCPSite with the uri, and each picks a different helper method for the same
                // site address.
                return TydomCPSite.queryByAddr(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_INFO:
                return TydomCPSite.queryByAddrAndInfo(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.CONNECTION:
                // Connection rows come from the ConnectionServiceController rather than the
                // database, so these two routes never read db even though prepareDb has opened it.
                return TydomCPConnexion.query(_connectionController, uri, projection, selection, selectionArgs);
            case TydomMatcher.CONNECTION_ID:
                return TydomCPConnexion.queryById(_connectionController, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_REQUEST:
                // Request routes get both db and the controller but no projection, so any column
                // list the caller passes is not forwarded.
                return TydomCPRequest.query(db, _connectionController, uri, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_REQUEST_ID:
                return TydomCPRequest.queryById(db, _connectionController, uri, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_DEVICE:
                // Device and endpoint routes nest under a site address. The device id is part of
                // the uri for the endpoint routes, which is what getDeviceId reads in delete.
                return TydomCPDevice.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_DEVICE_ID:
                return TydomCPDevice.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT:
                return TydomCPEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_ID:
                return TydomCPEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_ENDPOINT:
                // Endpoints for a site without a device segment in the uri, unlike the two
                // device-scoped endpoint routes above. insert notifies this same site-wide list
                // through TydomEndpointContract.getUri.
                return TydomCPEndpoint.queryNoDevice(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_FILES_VERSION:
                return TydomCPSite.queryByAddrAndFilesVersion(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO:
                // From here on the routes come in pairs: a list code and an _ID code sent to the
                // same helper class, one through query and the other through queryById.
                return TydomCPScenario.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO_ID:
                return TydomCPScenario.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.GROUP:
                return TydomCPGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.GROUP_ID:
                return TydomCPGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO_ACTION_ENDPOINT:
                return TydomCPScenarioActionEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO_ACTION_ENDPOINT_ID:
                return TydomCPScenarioActionEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO_ACTION_GROUP:
                return TydomCPScenarioActionGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SCENARIO_ACTION_GROUP_ID:
                return TydomCPScenarioActionGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ACTIONS_ALL:
                return TydomCPAction.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ACTION_ID:
                return TydomCPAction.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.DAY:
                return TydomCPDay.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.DAY_ID:
                return TydomCPDay.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.DAY_MOMENT_ID:
                return TydomCPDay.queryByMomentId(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_ACTION_ENDPOINT:
                return TydomCPMomentActionEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_ACTION_ENDPOINT_ID:
                return TydomCPMomentActionEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_ACTION_GROUP:
                return TydomCPMomentActionGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_ACTION_GROUP_ID:
                return TydomCPMomentActionGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT:
                return TydomCPMoment.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_ID:
                return TydomCPMoment.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.GROUP_ENDPOINT:
                return TydomCPGroupEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.GROUP_ENDPOINT_ID:
                return TydomCPGroupEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ALARM_ZONE:
                return TydomCPAlarmZone.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ALARM_ZONE_ID:
                return TydomCPAlarmZone.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_SCENARIO:
                return TydomCPMomentScenario.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.MOMENT_SCENARIO_ID:
                return TydomCPMomentScenario.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO:
                return TydomCPPhoto.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_ID:
                return TydomCPPhoto.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_GROUP:
                return TydomCPPhotoGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_GROUP_ID:
                return TydomCPPhotoGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_SCENARIO:
                return TydomCPPhotoScenario.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_SCENARIO_ID:
                return TydomCPPhotoScenario.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_ENDPOINT:
                return TydomCPPhotoEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.PHOTO_ENDPOINT_ID:
                return TydomCPPhotoEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_SYNCHRO_INTERNAL:
                // The internal synchro route builds its cursor from no arguments at all, so the
                // uri, projection, selection and selectionArgs the caller passes have no effect on
                // the result.
                return TydomCPSynchro.queryInternal();
            case TydomMatcher.ENERGY:
                return TydomCPEnergy.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ENERGY_ID:
                return TydomCPEnergy.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM:
                return TydomCPRoom.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM_ID:
                return TydomCPRoom.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM_ENDPOINT:
                return TydomCPRoomEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM_ENDPOINT_ID:
                return TydomCPRoomEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM_GROUP:
                return TydomCPRoomGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.ROOM_GROUP_ID:
                return TydomCPRoomGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME:
                return TydomCPHome.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_ID:
                return TydomCPHome.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_ENDPOINT:
                return TydomCPHomeEndpoint.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_ENDPOINT_ID:
                return TydomCPHomeEndpoint.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_GROUP:
                return TydomCPHomeGroup.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_GROUP_ID:
                return TydomCPHomeGroup.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_USAGE:
                return TydomCPHomeUsage.query(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.HOME_USAGE_ID:
                return TydomCPHomeUsage.queryById(db, uri, projection, selection, selectionArgs);
            case TydomMatcher.NOTIFICATION_NEW_ENDPOINTS:
                // Both notification routes combine db with the controller, like the request
                // routes, and forward projection as well.
                return TydomCPNotification.queryNewEndpoints(db, _connectionController, uri, projection, selection, selectionArgs);
            case TydomMatcher.NOTIFICATION_SYNCHRO_ALL:
                return TydomCPNotification.querySynchroAll(db, _connectionController, uri, projection, selection, selectionArgs);
            // An unmatched code logs the uri and returns null, which a ContentResolver caller
            // receives as a null cursor rather than an exception.
            default:
                log.warn("query {} not supported", uri);
                return null;
        }

    }

    /**
     * Returns null for every uri, so the provider advertises no MIME type.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Every database route follows one pattern. The helper returns the new row's uri, or null when
     * it inserts nothing, and only a non-null result triggers notifyChange on that returned uri.
     * Observers registered on a parent path with notifyForDescendants true are reached through it.
     * Connection, request, config and synchro routes return the helper's result directly and send
     * no notification from this method.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Logs the ContentValues at debug level, which writes every column value the caller
        // supplied to the log.
        log.debug("insert {} with content values {}", uri, values);
        // Stays null on the routes that return a helper result directly. It is also what the
        // caller gets back when a database helper declines the insert.
        Uri uri_return = null;

        // Called even for the config routes, which do not use db, so the one-time reset still
        // happens if an insert is the first call the provider receives.
        prepareDb();

        switch (TydomMatcher.match(uri)) {
            case TydomMatcher.SITE:
                uri_return = TydomCPSite.insert(db, values);
                if(uri_return != null) {
                    // The third argument is syncToNetwork. Passing true asks the framework to
                    // request a sync for this uri as well as notifying observers, and every
                    // notifyChange in this class passes true. A null observer means no observer is
                    // skipped.
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SITE_ADDR_INFO:
                uri_return = TydomCPSite.insertInfo(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.CONNECTION:
                // Goes through the controller and returns its uri with no notifyChange here, as do
                // the request route and the config routes below.
                return TydomCPConnexion.insert(db, _connectionController, values);
            case TydomMatcher.SITE_ADDR_REQUEST:
                return TydomCPRequest.insert(db, _connectionController, uri, values);
            case TydomMatcher.SITE_ADDR_DEVICE:
                uri_return = TydomCPDevice.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT:
                // On success the new endpoint's own uri is notified first, then the site-wide
                // endpoint list for the same address and user. Observers of that list then refresh
                // even though they never registered on the device path.
                uri_return = TydomCPEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                    // Site address and user are parsed back out of the insert uri, so the list uri
                    // built from them names the same site and user as the inserted row.
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUri(addr, user), null, true);
                }
                return uri_return;
            case TydomMatcher.SITE_ADDR_FILES_VERSION:
                uri_return = TydomCPSite.insertFilesVersion(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SCENARIO:
                uri_return = TydomCPScenario.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.GROUP:
                uri_return = TydomCPGroup.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SCENARIO_ACTION_ENDPOINT:
                uri_return = TydomCPScenarioActionEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SCENARIO_ACTION_GROUP:
                uri_return = TydomCPScenarioActionGroup.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.ACTIONS_ALL:
                uri_return = TydomCPAction.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.DAY:
                uri_return = TydomCPDay.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.MOMENT_ACTION_ENDPOINT:
                uri_return = TydomCPMomentActionEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.MOMENT_ACTION_GROUP:
                uri_return = TydomCPMomentActionGroup.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.MOMENT:
                uri_return = TydomCPMoment.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.GROUP_ENDPOINT:
                uri_return = TydomCPGroupEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.CP_ENDPOINT_CONFIG:
                // Config routes receive the Context instead of db, and their returned uri is
                // passed through without notification.
                return TydomCPEndpoint.insertConfig(getContext(), uri, values);
            case TydomMatcher.CP_GROUP_CONFIG:
                return TydomCPGroup.insertConfig(getContext(), uri, values);
            case TydomMatcher.CP_SCENARIO_CONFIG:
                // This route calls the scenario insert overload that takes only context and uri,
                // so values is not forwarded to it.
                return TydomCPScenario.insert(getContext(), uri);
            case TydomMatcher.CP_SITE_CONFIG:
                return TydomCPSite.insertConfig(getContext(), uri, values);
            case TydomMatcher.ALARM_ZONE:
                uri_return = TydomCPAlarmZone.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.MOMENT_SCENARIO:
                uri_return = TydomCPMomentScenario.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.PHOTO:
                uri_return = TydomCPPhoto.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.PHOTO_ENDPOINT:
                uri_return = TydomCPPhotoEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.PHOTO_GROUP:
                uri_return = TydomCPPhotoGroup.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.PHOTO_SCENARIO:
                uri_return = TydomCPPhotoScenario.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.SITE_ADDR_SYNCHRO:
                // Both synchro inserts get the controller along with db and return the helper's
                // uri unchanged. No notifyChange is sent from here.
                return TydomCPSynchro.insertSynchro(db, uri, _connectionController, values);
            case TydomMatcher.SITE_ADDR_SYNCHRO_INTERNAL:
                return TydomCPSynchro.insertSynchroInternal(db, uri, _connectionController, values);
            case TydomMatcher.ENERGY:
                uri_return = TydomCPEnergy.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.ROOM:
                uri_return = TydomCPRoom.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.ROOM_ENDPOINT:
                uri_return = TydomCPRoomEndpoint.insert(db, uri, values);
                if(uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.ROOM_GROUP:
                // From ROOM_GROUP through HOME_USAGE the pattern matches the earlier routes:
                // notify the returned uri only when it is non-null.
                uri_return =  TydomCPRoomGroup.insert(db, uri, values);
                if (uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.HOME:
                uri_return =  TydomCPHome.insert(db, uri, values);
                if (uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.HOME_ENDPOINT:
                uri_return =  TydomCPHomeEndpoint.insert(db, uri, values);
                if (uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.HOME_GROUP:
                uri_return =  TydomCPHomeGroup.insert(db, uri, values);
                if (uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;
            case TydomMatcher.HOME_USAGE:
                uri_return =  TydomCPHomeUsage.insert(db, uri, values);
                if (uri_return != null) {
                    getContext().getContentResolver().notifyChange(uri_return, null, true);
                }
                return uri_return;

            // Unmatched codes return null after a warning, which the caller cannot tell apart from
            // an insert a helper declined.
            default:
                log.warn("insert {} not supported", uri);
                return null;
        }
    }

    /**
     * Returns the row count the helper reports, or 0 for an unmatched code. Notifications go out
     * only on some routes and only when the count is non-zero. Bulk routes and routes such as
     * SITE, DAY, ROOM and HOME notify nothing here. selection reaches only the helpers that accept
     * it, and selectionArgs is never forwarded.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        log.debug("delete {}", uri);
        // Assigned on every branch, including default, before the single return after the switch.
        int ret;

        prepareDb();

        switch (TydomMatcher.match(uri)) {
            case TydomMatcher.SITE:
                // The plain SITE route calls deleteAll without the uri or selection, so a caller's
                // filter has no effect on what it removes.
                ret = TydomCPSite.deleteAll(db);
                break;
            case TydomMatcher.SITE_ADDR:
                // Deleting one site notifies the site collection uri TydomSiteContract.URI rather
                // than the deleted site's own uri.
                ret = TydomCPSite.delete(db, uri);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(TydomContract.TydomSiteContract.URI, null, true);
                }
                break;
            case TydomMatcher.SITE_ADDR_INFO:
                ret = TydomCPSite.deleteByAddrAndInfo(db, uri);
                break;
            case TydomMatcher.CONNECTION_ID:
                ret = TydomCPConnexion.delete(_connectionController, uri);
                break;
            case TydomMatcher.SITE_ADDR_DEVICE:
                // Device deletion scoped by the site in the uri sends no notification, unlike the
                // single-device route below.
                ret = TydomCPDevice.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.SITE_ADDR_DEVICE_ID:
                // A single-device delete fans out to three uris: the site's device list, the
                // endpoint list under that device, and the site-wide endpoint list. Observers of
                // any of these views therefore refresh.
                ret = TydomCPDevice.deleteWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomDeviceContract.getUri(addr, user), null, true);
                    // The device id comes from the same uri that was deleted, and it builds the
                    // endpoint list uri for that device.
                    long device_uid = TydomContract.TydomDeviceContract.getDeviceId(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUriWithEndpoint(addr, device_uid, user), null, true);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.ENDPOINTS_ALL:
                // These bulk routes call deleteAll with only db and send no notification, whatever
                // uri was matched.
                ret = TydomCPEndpoint.deleteAll(db);
                break;
            case TydomMatcher.DEVICES_ALL:
                ret = TydomCPDevice.deleteAll(db);
                break;
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_ID:
                // Deleting one endpoint notifies its device's endpoint list and the site-wide
                // endpoint list, but not the deleted endpoint's own uri.
                ret = TydomCPEndpoint.delete(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long device_uid = TydomContract.TydomDeviceContract.getDeviceId(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUriWithEndpoint(addr, device_uid, user), null, true);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.SCENARIO:
                ret = TydomCPScenario.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.SCENARIO_ID:
                // Unlike the device and endpoint deletes, this notifies the deleted scenario's own
                // uri. That uri is rebuilt from the site address, user and scenario uid parsed out
                // of the deleted uri.
                ret = TydomCPScenario.deleteScenarioWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long scenarioId = TydomContract.TydomScenarioContract.getScenarioUid(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomScenarioContract.getUriWithId(addr, scenarioId, user), null, true);
                }
                break;
            case TydomMatcher.SCENARIOS_ALL:
                ret = TydomCPScenario.deleteAll(db);
                break;
            case TydomMatcher.GROUP:
                ret = TydomCPGroup.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.GROUP_ID:
                ret = TydomCPGroup.deleteWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long groupId = TydomContract.TydomGroupContract.getGroupUid(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomGroupContract.getUriWithId(addr, groupId, user), null, true);
                }
                break;
            case TydomMatcher.GROUPS_ALL:
                ret = TydomCPGroup.deleteAll(db);
                break;
            case TydomMatcher.SCENARIO_ACTION_ENDPOINT:
                // Link deletions such as this one forward the caller's selection to the helper, so
                // the same uri can remove different subsets depending on that string.
                ret = TydomCPScenarioActionEndpoint.delete(db, uri, selection);
                break;
            case TydomMatcher.SCENARIO_ACTION_GROUP:
                ret = TydomCPScenarioActionGroup.delete(db, uri, selection);
                break;
            case TydomMatcher.ACTION_ID:
                ret = TydomCPAction.delete(db, uri);
                break;
            case TydomMatcher.ACTIONS_ALL:
                ret = TydomCPAction.deleteAll(db);
                break;
            case TydomMatcher.DAY:
                // DAY passes the caller's selection to deleteDays, while DAYS_ALL further down
                // calls the same helper with the uri and a null selection.
                ret = TydomCPDay.deleteDays(db, uri, selection);
                break;
            case TydomMatcher.DAY_ID:
                ret = TydomCPDay.deleteDay(db, uri);
                break;
            case TydomMatcher.DAYS_ALL:
                ret = TydomCPDay.deleteDays(db, uri, null);
                break;
            case TydomMatcher.MOMENT_ACTION_ENDPOINT:
                ret = TydomCPMomentActionEndpoint.delete(db, uri, selection);
                break;
            case TydomMatcher.MOMENT_ACTION_GROUP:
                ret = TydomCPMomentActionGroup.delete(db, uri, selection);
                break;
            case TydomMatcher.MOMENT:
                ret = TydomCPMoment.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.MOMENT_ID:
                ret = TydomCPMoment.deleteWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long momentId = TydomContract.TydomMomentContract.getMomentUid(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomMomentContract.getUriWithId(addr, momentId, user), null, true);
                }
                break;
            case TydomMatcher.MOMENTS_ALL:
                ret = TydomCPMoment.deleteAll(db);
                break;
            case TydomMatcher.GROUP_ENDPOINT:
                // Removing group-endpoint links notifies the site's group-endpoint list for that
                // address and user after any non-zero count.
                ret = TydomCPGroupEndpoint.delete(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomGroupEndpointContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.ALARM_ZONE:
                ret = TydomCPAlarmZone.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.ALARM_ZONE_ID:
                ret = TydomCPAlarmZone.deleteWithUid(db, uri);
                break;
            case TydomMatcher.ALARM_ZONES_ALL:
                ret = TydomCPAlarmZone.deleteAll(db);
                break;
            case TydomMatcher.MOMENT_SCENARIO:
                ret = TydomCPMomentScenario.delete(db, uri, selection);
                break;
            case TydomMatcher.PHOTO:
                ret = TydomCPPhoto.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.PHOTO_ID:
                ret = TydomCPPhoto.deleteWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long photoId = TydomContract.TydomPhotoContract.getPhotoUid(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoContract.getUriWithId(addr, photoId, user), null, true);
                }
                break;
            case TydomMatcher.PHOTOS_ALL:
                ret = TydomCPPhoto.deleteAll(db);
                break;
            case TydomMatcher.PHOTO_GROUP:
                ret = TydomCPPhotoGroup.delete(db, uri, selection);
                // Photo link routes notify the list uri for both their list and by-id variants, so
                // observers of a single link receive no notification aimed at its own uri.
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoGroupContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.PHOTO_GROUP_ID:
                // deleteById receives selection as well as the uri, so the id in the path and the
                // caller's selection both reach the helper.
                ret = TydomCPPhotoGroup.deleteById(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoGroupContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.PHOTO_SCENARIO:
                ret = TydomCPPhotoScenario.delete(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoScenarioContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.PHOTO_SCENARIO_ID:
                ret = TydomCPPhotoScenario.deleteById(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoScenarioContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.PHOTO_ENDPOINT:
                ret = TydomCPPhotoEndpoint.delete(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoEndpointContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.PHOTO_ENDPOINT_ID:
                ret = TydomCPPhotoEndpoint.deleteById(db, uri, selection);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomPhotoEndpointContract.getUri(addr, user), null, true);
                }
                break;
            case TydomMatcher.ENERGY:
                ret = TydomCPEnergy.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.ENERGY_ID:
                ret = TydomCPEnergy.deleteWithUid(db, uri);
                break;
            case TydomMatcher.ENERGYS_ALL:
                ret = TydomCPEnergy.deleteAll(db);
                break;
            case TydomMatcher.ROOM:
                ret = TydomCPRoom.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.ROOM_ID:
                // Room deletion by id notifies the room's own uri, built the same way as the
                // scenario, group, moment and photo cases.
                ret = TydomCPRoom.deleteRoomWithUid(db, uri);
                if (ret != 0) {
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    long roomId = TydomContract.TydomRoomContract.getRoomUid(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomRoomContract.getUriWithId(addr, roomId, user), null, true);
                }
                break;
            case TydomMatcher.ROOMS_ALL:
                ret = TydomCPRoom.deleteAll(db);
                break;
            case TydomMatcher.ROOM_ENDPOINT:
                ret = TydomCPRoomEndpoint.delete(db, uri, selection);
                break;
            case TydomMatcher.ROOM_GROUP:
                ret = TydomCPRoomGroup.delete(db, uri, selection);
                break;
            case TydomMatcher.HOME:
                ret = TydomCPHome.deleteWithSiteUid(db, uri);
                break;
            case TydomMatcher.HOMES_ALL:
                ret = TydomCPHome.deleteAll(db);
                break;
            case TydomMatcher.HOME_ENDPOINT:
                ret = TydomCPHomeEndpoint.delete(db, uri, selection);
                break;
            case TydomMatcher.HOME_GROUP:
                ret = TydomCPHomeGroup.delete(db, uri, selection);
                break;
            case TydomMatcher.HOME_USAGE:
                ret = TydomCPHomeUsage.delete(db, uri, selection);
                break;
            default:
                // Unmatched codes log without the uri and report 0 rows deleted.
                log.warn("delete not supported");
                ret = 0;
                break;
        }

        return ret;

    }

    /**
     * There are three outcomes. Helper-backed routes return the helper's count and notify the uri
     * when it is non-zero. Signal-only routes notify the uri and return a fixed 1 without calling
     * any helper. The break routes fall to the warning after the switch and return 0. Two routes
     * differ from this: CONNECTION_ID notifies unconditionally, and SITE_ADDR_DEVICE_ID never
     * notifies. Only the endpoint-by-id route notifies uris other than the one it was called with.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        log.debug("update {}", uri);
        // Starts at 0, so the break cases and the trailing return report no rows changed.
        int ret = 0;

        prepareDb();

        switch (TydomMatcher.match(uri)) {
            case TydomMatcher.SITE:
                // The SITE route hands only db to the helper, so values, selection and
                // selectionArgs do not reach it.
                ret = TydomCPSite.update(db);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SITE_ADDR:
                ret = TydomCPSite.updateById(db, uri, values);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SITE_ADDR_INFO:
                ret = TydomCPSite.updateInfo(db, uri, values);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.CONNECTION:
                // CONNECTION breaks out of the switch, as do SITE_ADDR_DEVICE and the two endpoint
                // list codes below. They reach the warning after the switch and return 0.
                break;
            case TydomMatcher.CONNECTION_ID:
                // Routed to the controller. The notification that follows is sent whatever count
                // comes back, including 0.
                ret = TydomCPConnexion.updateById(_connectionController, uri, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null, true);
                return ret;
            case TydomMatcher.SITE_ADDR_REQUEST:
                // Neither request route calls a helper. The only effect is the notification on the
                // given uri, and the reported count is 1 whatever values contains.
                getContext().getContentResolver().notifyChange(uri, null, true);
                return 1;
            case TydomMatcher.SITE_ADDR_REQUEST_ID:
                getContext().getContentResolver().notifyChange(uri, null, true);
                return 1;
            case TydomMatcher.SITE_ADDR_DEVICE:
                break;
            case TydomMatcher.SITE_ADDR_DEVICE_ID:
                // Returns the device helper's count directly, with no notification for any
                // observer.
                return TydomCPDevice.updateById(db, uri, values, selection, selectionArgs);
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT:
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_USER:
                break;
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_ID:
                // On a non-zero count, observers of the endpoint uri, of the site-wide endpoint
                // list and of every group that links to the endpoint are notified. For light or
                // shutter endpoints, the site's usage group is notified as well.
                ret = TydomCPEndpoint.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                    // Address and user are parsed from the update uri and reused to build both the
                    // endpoint list uri and, inside notifyGroupsFromId, every group uri.
                    String addr = TydomContract.TydomSiteContract.getSiteAddress(uri);
                    long user = TydomContract.getUserParameterFromUri(uri);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomEndpointContract.getUri(addr, user), null, true);
                    // Runs after the update has succeeded, so the endpoint lookup inside reads the
                    // row through the same uri that was just changed.
                    notifyGroupsFromId(uri, addr, user);
                }
                return ret;
            case TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_USER_ID:
                // The per-user endpoint route notifies only its own uri, not the endpoint lists or
                // any group.
                ret = TydomCPEndpoint.updateByUserId(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SCENARIO_ID:
                // Scenario, group, day, moment, photo, files-version, energy, room and home
                // updates below all share one rule: forward to the helper and notify the given uri
                // only when the count is non-zero.
                ret = TydomCPScenario.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SCENARIO_USER_ID:
                ret = TydomCPScenario.updateByUserId(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.GROUP_ID:
                ret = TydomCPGroup.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.GROUP_USER_ID:
                ret = TydomCPGroup.updateByUserId(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.DAY_ID:
                ret = TydomCPDay.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.MOMENT_ID:
                ret = TydomCPMoment.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.PHOTO_ID:
                ret = TydomCPPhoto.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SITE_ADDR_FILES_VERSION:
                ret = TydomCPSite.updateFilesVersion(db, uri, values);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.ENERGY:
                // ENERGY is the only list-level code in this method that forwards values,
                // selection and selectionArgs to a helper, so one call can change several energy
                // rows.
                ret = TydomCPEnergy.update(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.ENERGY_ID:
                ret = TydomCPEnergy.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.ROOM_ID:
                ret = TydomCPRoom.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.ROOM_USER_ID:
                ret = TydomCPRoom.updateByUserId(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.HOME_ID:
                ret = TydomCPHome.updateById(db, uri, values, selection, selectionArgs);
                if (ret != 0) {
                    getContext().getContentResolver().notifyChange(uri, null, true);
                }
                return ret;
            case TydomMatcher.SITE_ADDR_SYNCHRO_INTERNAL:
                //Nothing to do at the moment, just catch the query to send a notification
                getContext().getContentResolver().notifyChange(uri, null, true);
                // The returned 1 is fixed, so callers cannot use the count to tell whether
                // anything observed the change.
                return 1;
            case TydomMatcher.SITE_ADDR_SYNCHRO_EXTERNAL:
                // External synchro and both notification codes are handled the same way as the
                // internal one: notify the exact uri and report 1.
                getContext().getContentResolver().notifyChange(uri, null, true);
                return 1;
            case TydomMatcher.NOTIFICATION_NEW_ENDPOINTS:
                getContext().getContentResolver().notifyChange(uri, null, true);
                return 1;
            case TydomMatcher.NOTIFICATION_SYNCHRO_ALL:
                getContext().getContentResolver().notifyChange(uri, null, true);
                return 1;
            // An unmatched code returns ret, still 0, from inside the switch. The warning after
            // the switch is therefore reached only by the cases that break.
            default:
                log.warn("update not supported");
                return ret;

        }
        // Reached only from the cases that break. It logs the same text as default, so the two
        // paths look identical in the log.
        log.warn("update not supported");
        return ret;
    }

    /**
     * Reads the updated endpoint back through the endpoint-by-id helper with no filters, notifies
     * each group linked to it, and for light or shutter endpoints also notifies the site's first
     * group with that usage. It returns without notifying anything when no endpoint row is found.
     * Example: a light endpoint linked to groups 3 and 8 produces notifications for group 3, group
     * 8 and then the site's light group.
     */
    private void notifyGroupsFromId(Uri uri, String addr, long user) {
        Endpoint.WithUser endpointUser;
        //get the endpoint of the uri to deduce endpoint type
        Cursor cursor = TydomCPEndpoint.queryById(db, uri, null, null, null);
        // Only the first row of the cursor is used. The cursor is closed right after this read,
        // and only endpointUser is used afterwards.
        endpointUser = TydomContractUtils.getFirstEndpointWithUserFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        // A null result covers both a null cursor and an empty one, and in either case no group is
        // notified.
        if (endpointUser == null) {
            return;
        }

        //notification for group managed by the endpoint
        long endpointId = endpointUser.endpoint()._id();
        // The lookup uses the endpoint's database _id, taken from the row just read, rather than
        // any id parsed from the uri.
        SqlDelightStatement selectGroupUid = GroupEndpoint.FACTORY.select_by_endpoint_uid(endpointId);
        Cursor cursorGroups = db.rawQuery(selectGroupUid.statement, selectGroupUid.args);
        // moveToFirst followed by getCount iterations with moveToNext visits each row once.
        // Duplicate link rows for the same group would produce duplicate notifications.
        if (cursorGroups != null && cursorGroups.getCount() > 0) {
            cursorGroups.moveToFirst();
            for(int i = 0; i < cursorGroups.getCount(); i++) {
                int grpIndex = cursorGroups.getColumnIndex("group_uid");
                long groupId = cursorGroups.getLong(grpIndex);
                // Each group uri is built with the same site address and user as the update uri,
                // so observers of another user's group uri are not reached.
                getContext().getContentResolver().notifyChange(TydomContract.TydomGroupContract.getUriWithId(addr, groupId, user), null, true);
                cursorGroups.moveToNext();
            }
        }
        if (cursorGroups != null) {
            cursorGroups.close();
        }

        //notification for 'all light' group and 'all shutter' depending on the type of the endpoint
        long site_id = TydomCPGeneric.getSiteIdFromUri(db, uri);
        // The factory picks an AppEndpointUtils type from the endpoint read above. Only the light
        // and shutter types lead to a further notification, and any other result ends the method
        // here.
        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
        AppEndpointUtils endpointUtils = appEndpointFactory.getAppEndpoint(endpointUser);
        if (endpointUtils instanceof AppLightEndpointUtils) {
            // AppUsage.light.name() passes the enum constant's name as the usage string, together
            // with the site id resolved from the uri just above.
            SqlDelightStatement selectLightGroup = Group.FACTORY.select_all_grp_by_usage(site_id, AppUsage.light.name());
            Cursor cursorLightGroup = db.rawQuery(selectLightGroup.statement, selectLightGroup.args);
            // A null cursor returns at once, while an empty one falls through to close without
            // notifying.
            if (cursorLightGroup == null) {
                return;
            }
            // Only the first matching group is notified, even if the site has several groups with
            // this usage.
            if (cursorLightGroup.getCount() > 0) {
                cursorLightGroup.moveToFirst();
                int indexGroup = cursorLightGroup.getColumnIndex("_id");
                long groupId = cursorLightGroup.getLong(indexGroup);
                getContext().getContentResolver().notifyChange(TydomContract.TydomGroupContract.getUriWithId(addr, groupId, user), null, true);
            }
            cursorLightGroup.close();
        } else if (endpointUtils instanceof AppShutterEndpointUtils) {
                // Mirrors the light branch with AppUsage.shutter: same null check, first row only,
                // and the cursor is closed afterwards.
                SqlDelightStatement selectShutterGroup = Group.FACTORY.select_all_grp_by_usage(site_id, AppUsage.shutter.name());
                Cursor cursorShutterGroup = db.rawQuery(selectShutterGroup.statement, selectShutterGroup.args);
            if (cursorShutterGroup == null) {
                return;
            }
                if (cursorShutterGroup.getCount() > 0) {
                    cursorShutterGroup.moveToFirst();
                    int indexGroup = cursorShutterGroup.getColumnIndex("_id");
                    long groupId = cursorShutterGroup.getLong(indexGroup);
                    getContext().getContentResolver().notifyChange(TydomContract.TydomGroupContract.getUriWithId(addr, groupId, user), null, true);
                }
                cursorShutterGroup.close();
        }
    }
}
