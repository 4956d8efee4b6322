/*
 * Reads the files-version rows of a site through the ContentResolver, using a URI built from the
 * site's address and user, and maps the cursor to model objects before closing it. The resolver is
 * static, so the latest instance's constructor sets it for all instances.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteFilesVersion;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteFilesVersionManager {

    private static Logger _log = LoggerFactory.getLogger(SiteFilesVersionManager.class);
    private static ContentResolver _contentResolver;


    public SiteFilesVersionManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    /**
     * Passes no projection, selection or sort order, so the list holds whatever the URI returns; a
     * null cursor goes to the mapper unchanged.
     */
    public List<SiteFilesVersion> getSiteFilesVersionList(Site site) {
        Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(site.address(), site.user());

        Cursor cursor = _contentResolver.query(uri,
                null,
                null,
                null,
                null);

        List<SiteFilesVersion> siteFilesVersionList = TydomContractUtils.getSiteFilesVersionFromCursor(cursor);

        if (cursor != null) {
            cursor.close();
        }
        return siteFilesVersionList;
    }

}
