/*
 * Builds the file-system paths used when migrating site data, all rooted in the app's private
 * files directory under a "sites" folder. Old-layout paths take a numeric site id and name folders
 * "site<id>", while new-layout paths take a string id and name folders "site_<id>". The
 * general-directory and new-site-directory getters create their folders as a side effect, so
 * calling them can touch the disk; the old-site getters only compose strings.
 */
package com.telletor.tydom.app.migration.parsing;

import android.content.Context;

import java.io.File;

public class FilesUtil {

    private Context _context;

    public FilesUtil(Context context) {
        _context = context;
    }

    public String getApplicationDirectory() {
        return _context.getFilesDir() + File.separator;
    }

    public String getAllSitesDirectoryPath() {
        return getApplicationDirectory() + "sites" + File.separator;
    }

    /**
     * Creates the folder with mkdirs on first use so files written under it have a parent; a
     * mkdirs failure is ignored and the path is still returned.
     */
    public String getGeneralDirectoryPath() {
        String result = getAllSitesDirectoryPath() + "general" + File.separator;

        File file = new File(result);
        if(!file.exists()) {
            file.mkdirs();
        }

        return result;
    }

    public String getOldSiteDirectoryPath(long id) {
        // Replacing "%i" with the id gives, for id 3, ".../sites/site3/".
        return getAllSitesDirectoryPath() + "site%i".replace("%i", String.valueOf(id)) + File.separator;
    }

    public String getOldSiteFilePath(long siteId) {
        return getOldSiteDirectoryPath(siteId) + "site.xml";
    }

    public String getNewSiteBakFilePath(String siteId) {
        return getSiteDirectoryPath(siteId) + "site_bak.xml";
    }

    public String getListSitesFilePath() {
        return getGeneralDirectoryPath() + "tabSites.xml";
    }

    /**
     * For siteId "42" this yields ".../sites/site_42/". The folder is created if absent, and if it
     * neither exists nor can be created the result is "-1", which callers building file paths on
     * top of it would then prefix with.
     */
    public String getSiteDirectoryPath(String siteId) {
        String result = getRootSiteName() + "_" + siteId + File.separator;

        File file = new File(result);
        if(! ((file.exists()) ? true : file.mkdirs()))
            result = "-1";

        return result;
    }

    public String getOldPreferencesFilePath(long siteId) {
        return getOldSiteDirectoryPath(siteId) + "preferences.json";
    }

    public String getOldMomFilePath(long siteId) {
        return getOldSiteDirectoryPath(siteId) + "mom.json";
    }

    public String getOldConfigFilePath(long siteId) {
        return getOldSiteDirectoryPath(siteId) + "config.json";
    }

    /**
     * The "%i" placeholder is removed, leaving ".../sites/site", which getSiteDirectoryPath
     * extends with "_" and the id.
     */
    public String getRootSiteName() {
        return getAllSitesDirectoryPath() + "site%i".replace("%i", "");
    }

    public String getOldVersionFilePath(long siteId) {
        return getOldSiteDirectoryPath(siteId) + "versions.json";
    }

    public String getPreferencesFilePath(String siteId) {
        return getSiteDirectoryPath(siteId) + "preferences.json";
    }

}
