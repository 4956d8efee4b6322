package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Energy;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Moment;
import com.telletor.tydom.contract.model.Photo;
import com.telletor.tydom.contract.model.Room;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfoModel;
import com.telletor.tydom.contract.model.SiteModel;
import com.telletor.tydom.contract.model.SiteUserModel;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines all actions done on "site" tables.
 */
@SuppressWarnings({"unused", "UnusedParameters"})
public class TydomCPSite extends TydomCPGeneric {

    /**
     * Joined site table
     */
    private static final String JOIN_TABLE = "site join site_user on site._id = site_user.site_uid";
    /**
     * Joined device table
     */
    private static final String JOIN_DEVICE_TABLE = "device join device_user on device._id = device_user.device_uid";
    /**
     * Joined group table
     */
    private static final String JOIN_GROUP_TABLE = "group_ join group_user on group_._id = group_user.group_uid";
    /**
     * The logger
     */
    private static final Logger log = LoggerFactory.getLogger(TydomCPSite.class);

    /**
     * Insert a site into database
     *
     * @param dbAccess    database access
     * @param siteWrapper site to insert
     * @return inserted site as local Uri
     */
    public static Uri insert(SQLiteDatabase dbAccess, ContentValues siteWrapper) {
        return createSite(dbAccess, siteWrapper);
    }

    /**
     * Insert site info for the site identified by its Uri address
     *
     * @param dbAccess    database access
     * @param uri         the uri, which contains address of the site
     * @param siteWrapper site info to insert
     * @return Uri of the site info, null in case of error
     */
    public static Uri insertInfo(SQLiteDatabase dbAccess, @NonNull Uri uri, ContentValues siteWrapper) {
        // site_uid always comes from the site resolved from the Uri, overwriting any value the
        // caller put in the ContentValues.
        long uidSite = getSiteIdFromUri(dbAccess, uri);
        siteWrapper.put("site_uid", uidSite);
        long id = dbAccess.insert("site_info", null, siteWrapper);
        // SQLiteDatabase.insert returns -1 on failure. The returned Uri is built from the address
        // and user in the Uri, not from the new row id.
        if (id >= 0) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            long idUser = TydomContract.getUserParameterFromUri(uri);

            return TydomContract.TydomSiteContract.getUriWithAddressAndInfo(address, idUser);
        }
        return null;
    }

    // Same flow as insertInfo, applied to site_file_version: site_uid is forced from the Uri, and
    // a failed insert gives null.
    public static Uri insertFilesVersion(SQLiteDatabase dbAccess, @NonNull Uri uri, ContentValues siteWrapper) {
        long uidSite = getSiteIdFromUri(dbAccess, uri);
        siteWrapper.put("site_uid", uidSite);
        long id = dbAccess.insert("site_file_version", null, siteWrapper);
        if (id >= 0) {
            String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
            long idUser = TydomContract.getUserParameterFromUri(uri);

            return TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(address, idUser);
        }
        return null;
    }

    /**
     * Insert a site into database.
     *
     * @param dbAccess    database access
     * @param siteWrapper site to insert
     * @return inserted site as local Uri
     */
    private static Uri createSite(SQLiteDatabase dbAccess, ContentValues siteWrapper) {
        String columnAddress = siteWrapper.getAsString("address");
        Long user = siteWrapper.getAsLong("user");
        long id = -1;

        if (columnAddress == null) {
            log.error("address must not be null to create a site");
            return null;
        }

        if (user == null) {
            log.error("user must not be null to create a site");
            return null;
        }

        // Uppercasing here matches queryByAddr and updateById, which also uppercase the address
        // from the Uri, so the duplicate check and the returned Uri use the same case as later
        // lookups.
        columnAddress = columnAddress.toUpperCase();

        log.debug("create site for user={} with address={}, check if it already exists...", user, columnAddress);

        // A site is keyed by address plus user: the same address under another user is a separate
        // site, but a second insert for the same pair creates nothing.
        SqlDelightStatement select = Site.FACTORY.select_by_address_and_user(columnAddress, user);
        Cursor cursor = dbAccess.rawQuery(select.statement, select.args);
        if (cursor.getCount() > 0) {
            log.warn("site already exists, don't create it");
        } else {
            id = dbAccess.insert("site", null, siteWrapper);
            // Every new site gets exactly one site_user row; JOIN_TABLE is an inner join on it, so
            // a site without this row would not show in query or queryByAddr.
            createSiteUser(dbAccess, id);
            log.debug("site with address={} and user={} is created with id={}", columnAddress, user, id);
        }
        cursor.close();
        // id stays -1 when the site already existed, and SQLiteDatabase.insert also returns -1 on
        // error, so both cases end here with null.
        if (id != -1) {
            return TydomContract.TydomSiteContract.getUriWithAddress(columnAddress, user);
        } else {
            log.error("impossible to create site with address={} and user={}", columnAddress, user);
            return null;
        }
    }

    /**
     * Create a new site user for the given site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     */
    private static void createSiteUser(SQLiteDatabase dbAccess, long siteId) {
        ContentValues siteWrapper = new ContentValues();
        siteWrapper.put("site_uid", siteId);
        dbAccess.insert("site_user", null, siteWrapper);
    }

    /**
     * Retrieve all scenario in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all scenario in the current site
     */
    private static List<Scenario> getScenarios(SQLiteDatabase dbAccess, long siteId) {
        // siteId is a long, so the concatenated selection holds only digits and an optional minus
        // sign.
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("scenario");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<Scenario> scenarios = TydomContractUtils.getScenariosFromCursor(result);
        if (result != null) {
            result.close();
        }
        return scenarios;
    }

    /**
     * Retrieve all room in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all room in the current site
     */
    private static List<Room> getRooms(SQLiteDatabase dbAccess, long siteId) {
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("room");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<Room> room = TydomContractUtils.getRoomsFromCursor(result);
        if (result != null) {
            result.close();
        }
        return room;
    }

    /**
     * Retrieve all moment in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all moment in the current site
     */
    private static List<Moment> getMoments(SQLiteDatabase dbAccess, long siteId) {
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("moment");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<Moment> moment = TydomContractUtils.getMomentsFromCursor(result);
        if (result != null) {
            result.close();
        }
        return moment;
    }

    /**
     * Retrieve all alarm zone in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all alarm zone in the current site
     */
    private static List<AlarmZone> getAlarmZones(SQLiteDatabase dbAccess, long siteId) {
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("alarm_zone");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<AlarmZone> alarm_zone = TydomContractUtils.getAlarmZonesFromCursor(result);
        if (result != null) {
            result.close();
        }
        return alarm_zone;
    }

    /**
     * Retrieve all energy in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all energy in the current site
     */
    private static List<Energy> getEnergys(SQLiteDatabase dbAccess, long siteId) {
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("energy");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<Energy> energy = TydomContractUtils.getEnergysFromCursor(result);
        if (result != null) {
            result.close();
        }
        return energy;
    }

    /**
     * Retrieve all photo in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all photo in the current site
     */
    private static List<Photo> getPhotos(SQLiteDatabase dbAccess, long siteId) {
        String siteSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables("photo");
        Cursor result = querybuilder.query(dbAccess, null, siteSelection, null, null, null, null);
        List<Photo> photo = TydomContractUtils.getPhotosFromCursor(result);
        if (result != null) {
            result.close();
        }
        return photo;
    }

    /**
     * Retrieve all groups in the current site
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all groups in the current site
     */
    private static List<Group> getGroups(SQLiteDatabase dbAccess, long siteId) {
        String groupSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder groupbuilder = new SQLiteQueryBuilder();
        // The inner join returns only groups that have a group_user row.
        groupbuilder.setTables(JOIN_GROUP_TABLE);
        Cursor result = groupbuilder.query(dbAccess, TydomContract.GROUP_WITHALL_OBJECT, groupSelection, null, null, null, null);
        List<Group> group = TydomContractUtils.getGroupsFromCursor(result);
        if (result != null) {
            result.close();
        }
        return group;
    }

    /**
     * Retrieve all devices in the current site.
     *
     * @param dbAccess database access
     * @param siteId   site id to manage
     * @return all devices in the current site
     */
    private static List<Device> getDevices(SQLiteDatabase dbAccess, long siteId) {
        String deviceSelection = "site_uid=" + siteId;
        SQLiteQueryBuilder deviceBuilder = new SQLiteQueryBuilder();
        // The inner join returns only devices that have a device_user row.
        deviceBuilder.setTables(JOIN_DEVICE_TABLE);
        Cursor result = deviceBuilder.query(dbAccess, TydomContract.DEVICE_WITHUSER_OBJECT, deviceSelection, null, null, null, null);
        List<Device> device = TydomContractUtils.getDevicesFromCursor(result);
        if (result != null) {
            result.close();
        }
        return device;
    }


    /**
     * Delete all site in database
     *
     * @return always 1
     */
    public static int deleteAll(SQLiteDatabase dbAccess) {
        // Removes every row of these three tables with no filter, and always reports 1.
        dbAccess.delete("site", null, null);
        dbAccess.delete("site_user", null, null);
        dbAccess.delete("site_info", null, null);
        return 1;
    }

    /**
     * Delete a site and all data associated to it from database.
     *
     * @param dbAccess database access
     * @param uri      site to delete
     * @return always 1
     */
    public static int delete(SQLiteDatabase dbAccess, @NonNull Uri uri) {
        long idSite = getSiteIdFromUri(dbAccess, uri);
        return deleteSite(dbAccess, idSite);
    }
    public static int deleteByAddrAndInfo(SQLiteDatabase dbAccess,@NonNull Uri uri) {
        // Only the site_info rows are removed; the site, its site_user row and its children stay.
        long idSite = getSiteIdFromUri(dbAccess, uri);
        SiteInfoModel.Delete_by_site_uid deleteSiteInfoComebyId = new SiteInfoModel.Delete_by_site_uid(dbAccess);
        deleteSiteInfoComebyId.bind(idSite);
        deleteSiteInfoComebyId.program.execute();

        return 1;
    }
    /**
     * Query all site, joined with their site user
     *
     * @param dbAccess   database access
     * @param projection projection on site to retrieve
     * @param selection  selection to retrieve site
     * @return sites as {@link Cursor}
     */
    public static Cursor query(SQLiteDatabase dbAccess, String[] projection, String selection, String[] selectionArgs) {
        // Because of the inner join, only sites that have a site_user row are returned.
        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables(JOIN_TABLE);

        return querybuilder.query(dbAccess, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Query a site from its local uri address
     *
     * @param dbAccess   database access
     * @param uri        local site uri, which contains address and user
     * @param projection projection on site to retrieve
     * @param selection  selection to retrieve site
     * @return sites as {@link Cursor}
     */
    public static Cursor queryByAddr(SQLiteDatabase dbAccess, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);

        // The Uri may carry no address; uppercasing only applies when one is present.
        if (address != null) {
            address = address.toUpperCase();
        }

        selection = completeSelection(selection, "address", address);
        // Filtering on user as well keeps sites with the same address under different users apart.
        selection = completeSelection(selection, "user", TydomContract.getUserParameterFromUri(uri));

        SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
        querybuilder.setTables(JOIN_TABLE);
        return querybuilder.query(dbAccess, projection, selection, selectionArgs, null, null, null);
    }

    public static Cursor queryByAddrAndInfo(SQLiteDatabase dbAccess,@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // The site lookup ignores the caller's projection and selection; those apply only to the
        // site_info query. Only the first matching site is used.
        Cursor siteCursor = queryByAddr(dbAccess, uri, null, null, null);
        if (siteCursor.getCount() >= 1) {
            Site site = TydomContractUtils.getFirstSiteFromCursor(siteCursor);
            siteCursor.close();
            selection = completeSelection(selection, "site_uid", site._id());

            return dbAccess.query("site_info", projection, selection, selectionArgs, null, null, null);
        } else {
            // With no matching site, the empty site cursor itself is returned, so the caller still
            // gets a zero-row cursor and must close it.
            return siteCursor;
        }
    }

    public static Cursor queryByAddrAndFilesVersion(SQLiteDatabase dbAccess,@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // Same as queryByAddrAndInfo, but reads site_file_version.
        Cursor siteCursor = queryByAddr(dbAccess, uri, null, null, null);
        if (siteCursor.getCount() >= 1) {
            Site site = TydomContractUtils.getFirstSiteFromCursor(siteCursor);
            siteCursor.close();
            selection = completeSelection(selection, "site_uid", site._id());

            return dbAccess.query("site_file_version", projection, selection, selectionArgs, null, null, null);
        } else {
            // With no matching site, the empty site cursor is returned and the caller must close
            // it.
            return siteCursor;
        }
    }

    // Rows are matched by the address and user carried in the Uri, not by row id. Returns the
    // number of site rows updated.
    public static int updateById(SQLiteDatabase dbAccess,@NonNull Uri uri, ContentValues siteWrapper) {
        String address = TydomContract.TydomSiteContract.getSiteAddress(uri);
        if (address != null) {
            address = address.toUpperCase();
        }
        long userParameter =TydomContract.getUserParameterFromUri(uri);
        String selection = completeSelection(null, "address", address);
        selection = completeSelection(selection, "user", userParameter);
        return dbAccess.update("site", siteWrapper, selection, null);
    }
    // Updates every site_info row belonging to the site resolved from the Uri.
    public static int updateInfo(SQLiteDatabase dbAccess, @NonNull Uri uri, ContentValues siteWrapper) {
        long idSite = getSiteIdFromUri(dbAccess, uri);
        String selection = completeSelection(null, "site_uid", idSite);

        return dbAccess.update("site_info", siteWrapper, selection, null);
    }

    // Without a "name" value every file-version row of the site is updated; with one, only the row
    // with that name.
    public static int updateFilesVersion(SQLiteDatabase dbAccess, @NonNull Uri uri, ContentValues siteWrapper) {
        long idSite = getSiteIdFromUri(dbAccess, uri);
        String selection = completeSelection(null, "site_uid", idSite);

        String name = siteWrapper.getAsString("name");

        if (name != null) {
            selection = completeSelection(selection, "name", name);
        }


        return dbAccess.update("site_file_version", siteWrapper, selection, null);
    }

    public static int update(SQLiteDatabase dbAccess) {
        return 0;
    }


    /**
     * Delete a site and all data associated to it from database
     *
     * @param site site id to delete
     * @return always 1
     */
    private static int deleteSite(SQLiteDatabase dbAccess, long site) {
        //delete all data associated to site X
        for (Scenario scenario : getScenarios(dbAccess, site)) {
            // Each child list is read in full and its cursor closed before any deletion, so
            // deleting never runs against an open cursor on the same table. Children go first and
            // the site row last.
            TydomCPScenario.deleteScenario(dbAccess, scenario._id());
        }
        for (Room roomUninflate : getRooms(dbAccess, site)) {
            TydomCPRoom.deleteRoom(dbAccess, roomUninflate._id());
        }
        for (Moment momentUninflate : getMoments(dbAccess, site)) {
            TydomCPMoment.deleteMoment(dbAccess, momentUninflate._id());
        }
        for (AlarmZone alarmZoneUnInflate : getAlarmZones(dbAccess, site)) {
            TydomCPAlarmZone.deleteAlarmZone(dbAccess, alarmZoneUnInflate._id());
        }
        for (Energy energyUninflate : getEnergys(dbAccess, site)) {
            TydomCPEnergy.deleteEnergy(dbAccess, energyUninflate._id());
        }
        for (Photo photoUninflate : getPhotos(dbAccess, site)) {
            TydomCPPhoto.deletePhoto(dbAccess, photoUninflate._id());
        }
        for (Group groupUninflate : getGroups(dbAccess, site)) {
            TydomCPGroup.deleteGroup(dbAccess, groupUninflate._id());
        }
        for (Device deviceUninflate : getDevices(dbAccess, site)) {
            // Unlike the other helpers, device deletion also receives the site id.
            TydomCPDevice.deleteDevice(dbAccess, site, deviceUninflate._id());
        }

        // site_user and site_info rows are removed by site_uid before the site row itself.
        SiteUserModel.Delete_by_site_uid deleteSiteUser = new SiteUserModel.Delete_by_site_uid(dbAccess);
        deleteSiteUser.bind(site);
        deleteSiteUser.program.execute();

        SiteInfoModel.Delete_by_site_uid deleteSiteInfo = new SiteInfoModel.Delete_by_site_uid(dbAccess);
        deleteSiteInfo.bind(site);
        deleteSiteInfo.program.execute();


        //delete site
        SiteModel.Delete_by_id deleteSiteById = new SiteModel.Delete_by_id(dbAccess);
        deleteSiteById.bind(site);
        deleteSiteById.program.execute();


        // The result is 1 whatever was found or deleted, so callers cannot use it as a row count.
        return 1;
    }

    public static Uri insertConfig(Context context, @NonNull Uri uri, ContentValues contentValues) {
        return uri;
    }

}
