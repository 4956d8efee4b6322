/*
 * Implements IAlarmZoneManager over the ContentResolver: alarm zones are inserted, read and
 * deleted on the alarm-zone URI built from the site's address and user. Creation inserts a row and
 * reads it back through the returned URI, and single lookups go through a private selector query
 * over the site's zones. The resolver is static and shared by every instance, and each call
 * rebuilds the URI from the site given to the constructor.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.IAlarmZoneManager;
import com.telletor.tydom.contract.model.AlarmZone;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmZoneManager implements IAlarmZoneManager {

    /**
     * Static: each constructor call replaces the resolver for every instance of this class.
     */
    private static ContentResolver _contentResolver = null;

    private Site _site;

    private static Logger log = LoggerFactory.getLogger(AlarmZoneManager.class);

    public AlarmZoneManager(ContentResolver contentResolver, Site site) {
        _contentResolver = contentResolver;
        _site = site;
    }

    @Override
    public AlarmZone createAlarmZone(long tydomId, Site site, String name) {

        ContentValues values = new ContentValues();
        // site_uid comes from the site argument, while the insert URI comes from the site given to
        // the constructor; the two can differ.
        values.put("site_uid", site._id());
        // -1 means no id is supplied and the _id column is not written; any other value is stored
        // as the row's _id, e.g. tydomId 12 stores _id 12.
        if (tydomId != -1) {
            values.put("_id", tydomId);
        }
        values.put("name", name);

        Uri localUri = TydomContract.TydomAlarmZoneContract.getUri(_site.address(), _site.user());
        // A null URI from the insert ends the method with null before any query.
        Uri alarmZoneIdUri = _contentResolver.insert(localUri, values);
        if (alarmZoneIdUri == null) {
            log.debug("[createdAlarmZone] alarmZoneIdUri is null!");
            return null;
        }

        log.debug("[createdAlarmZone] create alarmZone uri: {}", alarmZoneIdUri.toString());

        final Cursor cursor = _contentResolver.query(alarmZoneIdUri, null, null, null, null);
        AlarmZone alarmZone = TydomContractUtils.getFirstAlarmZoneFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return alarmZone;

    }

    @Override
    public AlarmZone createAlarmZone(Site site, String name) {
        // Passes -1 so the insert carries no explicit _id.
        return createAlarmZone(-1, site, name);
    }

    @Override
    public boolean deleteAlarmZone(long alarmZoneId) {

        if (_site == null) {
            log.debug("[deleteAlarmZone] site not exists!");
            return false;
        }

        // Targets one zone by id inside the site's URI; any nonzero deleted count gives true.
        final Uri uri = TydomContract.TydomAlarmZoneContract.getUriWithId(_site.address(), alarmZoneId, _site.user());
        log.debug("[deleteAlarmZone] delete alarmZone [{}] request", alarmZoneId);
        return _contentResolver.delete(uri, null, null) != 0;
    }


    @Override
    public boolean deleteAlarmZones() {

        if (_site == null) {
            log.debug("[deleteAlarmZone] site not exists!");
            return false;
        }

        // Deletes every zone under the site's URI with no selection; true when at least one row
        // was removed.
        final Uri uri = TydomContract.TydomAlarmZoneContract.getUri(_site.address(), _site.user());
        log.debug("[deleteAlarmZone] delete [{}] request");
        return _contentResolver.delete(uri, null, null) != 0;
    }


    @Override
    public AlarmZone getAlarmZone(long alarmZoneId) {
        // The selector qualifies the column with the table name, e.g. id 5 gives
        // "alarm_zone._id=5"; only the first match is returned and an empty result gives null.
        List<AlarmZone> alarmZones = getAlarmZoneWithSelector("alarm_zone._id=" + alarmZoneId);
        if (alarmZones.size() > 0) {
            return alarmZones.get(0);
        }
        return null;
    }


    public List<AlarmZone> getAlarmZones() {
        // No site check here: _site.address() is dereferenced directly, so the manager must have
        // been built with a non-null site.
        final Cursor cursor = _contentResolver.query(TydomContract.TydomAlarmZoneContract.getUri(_site.address(), _site.user()), null, null, null, null);
        List<AlarmZone> alarmZones = TydomContractUtils.getAlarmZonesFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return alarmZones;
    }


    private List<AlarmZone> getAlarmZoneWithSelector(String selector) {
        final Cursor cursor = _contentResolver.query(TydomContract.TydomAlarmZoneContract.getUri(_site.address(), _site.user()), null, selector, null, null);
        List<AlarmZone> alarmZones = TydomContractUtils.getAlarmZonesFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return alarmZones;
    }


    /***
     * Delete all alarm zones
     */
    @Override
    public void deleteAll() {
        // Constant URI with no selection, so the site's address and user take no part in the
        // request.
        final Uri uri = TydomContract.TydomAlarmZoneContract.URI;
        _contentResolver.delete(uri, null, null);
    }
}
