/*
 * Keeps the site rows of a content provider in step with callers, using the ContentResolver given
 * at construction against TydomContract.TydomSiteContract.URI or a per-site URI built from an
 * address and a user id. Every read funnels through getSiteWithSelector, which runs a selection
 * string and turns the cursor into Site.WithUser objects. The setters share one pattern: a null
 * address is logged and gives false, otherwise one column is updated and the result is true when
 * the provider reports at least one changed row. Before a site is marked selected, on creation or
 * in setSelectedSite, every row already flagged selected is cleared.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.ISiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteManager implements ISiteManager {
    public static final double PARIS_LATITUDE = 48866666.0;
    public static final double PARIS_LONGITUDE = 2333333.0;

    private static Logger log = LoggerFactory.getLogger(SiteManager.class);

    /**
     * Shared by every query, insert, update and delete in this class; it is stored as given,
     * without a null check.
     */
    private ContentResolver _contentResolver;

    public SiteManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    @Override
    public Site.WithUser createSite(String address, long userId, String password, String name, boolean selected, Double longitude, Double latitude, boolean homeRefresh, boolean generalThermic) {
        // Passes -1 as the id, which the full overload treats as no id, so the _id column is left
        // out of the insert.
        return createSite(-1, address, userId, password, name, selected, longitude, latitude, homeRefresh, generalThermic);
    }

    @Override
    public Site.WithUser createSite(long id, String address, long userId, String password, String name, boolean selected, Double longitude, Double latitude, boolean homeRefresh, boolean generalThermic) {
        // Clearing the old selection first stops the new site from ending up beside a previously
        // selected one; with selected false, existing selections are left as they are.
        if (selected) {
            resetSelectedSite();
        }

        Site.WithUser siteWithUser = null;
        ContentValues contentValues = new ContentValues();
        // -1 is the only value meaning no explicit id; any other value, including 0, is written as
        // _id.
        if (id != -1) {
            contentValues.put("_id", id);
        }
        contentValues.put("address", address);
        contentValues.put("user", userId);
        contentValues.put("password", password);
        contentValues.put("name", name);
        contentValues.put("selected", selected);
        // Longitude and latitude are boxed Doubles here, so null may be passed and is put as a
        // null column value.
        contentValues.put("longitude", longitude);
        contentValues.put("latitude", latitude);
        contentValues.put("home_refresh", homeRefresh);
        contentValues.put("general_thermic", generalThermic);

        // Insert yields the URI of the new row, or null when the provider gives none, in which
        // case the method returns null and nothing is read back.
        Uri siteIdUri = _contentResolver.insert(TydomContract.TydomSiteContract.URI, contentValues);
        if (siteIdUri == null) {
            log.debug("[createSite] siteIdUri is null!");
        } else {
            log.debug("[createSite] create site uri: {}", siteIdUri.toString());
            // create Site.WithUser Object
            Cursor cursor = _contentResolver.query(siteIdUri, null, null, null, null);
            // The new row is read back through its own URI so the caller receives it as a
            // Site.WithUser built by TydomContractUtils, not just the inserted values.
            siteWithUser = TydomContractUtils.getFirstSiteWithUserFromCursor(cursor);
            cursor.close();
        }

        return siteWithUser;
    }

    @Override
    public boolean deleteSite(String address, long userId) {
        boolean ok = false;
        // A null address skips the provider call and gives false; otherwise true only when the
        // delete reports at least one row removed.
        if (address == null) {
            log.debug("[deleteSite] site not exists!");
        } else {
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            log.debug("[deleteSite] delete site [{}] request",address);

            ok = _contentResolver.delete(uri, null, null) != 0;
        }
        return ok;
    }

    @Override
    public boolean setPassword(String address, String password, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setPassword] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            // Only the password column is sent, so every other column of the row keeps its value;
            // the other setters below follow the same shape for their own column.
            ContentValues values = new ContentValues();
            values.put("password", password);
            log.debug("[setPassword] set Password site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }
        return ok;
    }

    @Override
    public boolean setSiteName(String address, String name, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteName] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("name", name);
            log.debug("[setSiteName] site name [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;

        }
        return ok;
    }

    /**
     * Takes a primitive double, unlike createSite, so a null coordinate can't be written through
     * this setter.
     */
    public boolean setSiteLatitude(String address, double value, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteLatitude] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("latitude", value);
            log.debug("[setSiteLatitude] set site Latitude [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;
    }

    public boolean setSiteLongitude(String address, double value, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteLongitude] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("longitude", value);
            log.debug("[setSiteLongitude] site Longitude [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;

    }

    public boolean setSiteTydomMigration(String address, boolean tydomMigration, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteTydomMigration] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("tydom_migration", tydomMigration);
            log.debug("[setSiteTydomMigration] site TydomMigration [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;
    }

    public boolean setPrefAppMigration(String address, boolean prefsMigration, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setPrefAppMigration] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("preference_migration", prefsMigration);
            log.debug("[setPrefAppMigration] site AppMigration [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;
    }

    /**
     * The timezone is stored as a long value, unlike the boolean and text columns set by the
     * neighbouring setters.
     */
    public boolean setSiteTimezone(String address, long value, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteTimezone] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("timezone", value);
            log.debug("[setSiteTimezone] setSiteTimezone site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;
    }

    public boolean setSiteSummerOffset(String address, boolean value, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteSummerOffset] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("summerOffset", value);
            log.debug("[setSiteTimezone] setSiteSummerOffset site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;
        }

        return ok;
    }

    public boolean setSiteHomeRefresh(String address, boolean refresh, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteHomeRefresh] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("home_refresh", refresh);
            log.debug("[setSiteName] setSiteHomeRefresh site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;

        }

        return ok;
    }

    /**
     * Writes the same general_thermic column that createSite sets at insert time, so the two stay
     * interchangeable for that flag.
     */
    public boolean setSiteGeneralThermic(String address, boolean generalThermic, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteGeneralThermic] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("general_thermic", generalThermic);
            log.debug("[setSiteGeneralThermic] setSiteGeneralThermic site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;

        }

        return ok;
    }

    /**
     * Text column like the password and name; a null mail is passed through to the provider as
     * given.
     */
    public boolean setSiteTycamMail(String address, String mail, long userId) {
        boolean ok = false;
        if (address == null) {
            log.debug("[setSiteTycamMail] site not exists!");
        } else {
            // update in db
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address, userId);
            ContentValues values = new ContentValues();
            values.put("tycam_mail", mail);
            log.debug("[setSiteTycamMail] setSiteTycamMail site [{}] request",address);
            ok = _contentResolver.update(uri, values, null, null) != 0;

        }

        return ok;
    }


    @Override
    public List<Site.WithUser> getSites() {
        // A null selection asks the provider for every site row, whatever its user.
        return getSiteWithSelector(null);
    }

    @Override
    public Site.WithUser getSelectedSite() {
        // Fast path: a row already flagged selected=1; if several are flagged, the first one
        // returned wins.
        List<Site.WithUser> sites = getSiteWithSelector("selected=1");
        if (sites.size() > 0) return sites.get(0);
        // Fallback when nothing is selected: the first site of the full list is marked selected
        // and returned, so this getter writes to the provider. E.g. sites A and B, none selected:
        // A gets selected=1 and A is returned. With no sites at all the result is null.
        sites = getSites();
        if (sites.size() > 0) {
            Site.WithUser site = sites.get(0);
            setSelectedSite(site.site().address(),true,site.site().user());
            return site;
        }

        return null;
    }

    @Override
    public void setSelectedSite(String address, boolean selected, long user) {
        // Unselecting touches only this row, while selecting first clears all others. The update
        // count is ignored, so an address with no matching row changes nothing and reports
        // nothing.
        if (selected) {
            resetSelectedSite();
        }

        Uri uri = TydomContract.TydomSiteContract.getUriWithAddress(address,user);
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        _contentResolver.update(uri, values, null, null);
    }

    private void resetSelectedSite() {
        // Calls setSelectedSite with false for each selected row, which never comes back here, so
        // the recursion stops after one level.
        List<Site.WithUser> selectedSite = getSiteWithSelector("selected=1");
        for (Site.WithUser site : selectedSite) {
            setSelectedSite(site.site().address(), false, site.site().user());
        }
    }

    @Override
    public Site.WithUser getSiteFromAddress(String address, long userId) {
        // the address is escaped as an SQL string literal
        List<Site.WithUser> sites = getSiteWithSelector("address=" + DatabaseUtils.sqlEscapeString(String.valueOf(address)) + " AND site.user=" + userId);
        // Only the first match is returned and no match gives null. A null address becomes the
        // text null through String.valueOf and is matched as that literal; userId is a long, so it
        // needs no escaping.
        if (sites.size() > 0) return sites.get(0);
        return null;
    }

    public Site.WithUser getSiteFromId(long id) {
        // The id is a long, so the selection is a plain number comparison; the first match or null
        // is returned.
        List<Site.WithUser> sites = getSiteWithSelector("site._id=" + id);
        if (sites.size() > 0) {
            return sites.get(0);
        }
        return null;
    }

    private List<Site.WithUser> getSiteWithSelector(String selector) {
        List<Site.WithUser> sitesWithUser = null;
        Cursor cursor = _contentResolver.query(TydomContract.TydomSiteContract.URI, null, selector, null, null);

        sitesWithUser = TydomContractUtils.getSitesWithUserFromCursor(cursor);
        // Closed only after conversion, since the helper reads rows from it; a null cursor is
        // still handed to the helper, and only the close is skipped.
        if (cursor != null) cursor.close();

        return sitesWithUser;
    }

    @Override
    public void deleteAll() {
        // No selection means every row under the site URI is deleted; the deleted count is
        // ignored.
        _contentResolver.delete(TydomContract.TydomSiteContract.URI, null, null);
    }
}
