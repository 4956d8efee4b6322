/*
 * Reads and writes a site's info row through the ContentResolver and checks the site's software
 * version against minimums. Writing the mediation URL inserts a row when none exists and updates
 * it otherwise, so getSiteInfo runs before the write.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiteInfoManager {

    private static Logger _log = LoggerFactory.getLogger(SiteInfoManager.class);
    private static ContentResolver _contentResolver;
    private static String TYDOM1 = "TYDOM1";


    public SiteInfoManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    /**
     * Returns the first info row for the site, or null when none comes back.
     */
    public SiteInfo getSiteInfo(Site site) {
        Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(),site.user());

        Cursor cursor = _contentResolver.query(uri,
                null,
                null,
                null,
                null);

        List<SiteInfo> siteInfo = TydomContractUtils.getSiteInfoFromCursor(cursor);

        if(cursor != null) {
            cursor.close();
        }

        if(siteInfo.size() > 0){
            return siteInfo.get(0);
        }


        return null;
    }

    /**
     * On insert, the row is read again and returned; on update, the object read before the update
     * is returned, so it still holds the old URL.
     */
    public SiteInfo setMediationServer(Site site, String mediationUrl) {
        SiteInfo siteInfo = this.getSiteInfo(site);
        ContentValues values = new ContentValues();
        values.put("url_mediation", mediationUrl);
        if(siteInfo == null)
        {
            _contentResolver.insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(),site.user()), values);
            siteInfo = this.getSiteInfo(site);
        } else {
            _contentResolver.update(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user()), values, null, null);
        }
        return siteInfo;
    }


    /**
     * Dots are stripped and the rest is parsed as one integer, so "2.10.3" becomes 2103. That
     * number is compared to tydom1MinVersion when product_name is TYDOM1, and to
     * defaultMinVersionTydom2 otherwise. Missing info, a null or empty version, or a value below
     * the minimum gives false; a non-numeric remainder makes parseInt throw NumberFormatException.
     */
    public boolean isCompatibleTydomVersion(Site currentSite, int tydom1MinVersion, int defaultMinVersionTydom2){

        SiteInfo siteInfo = this.getSiteInfo(currentSite);
        if (siteInfo == null || siteInfo.main_version_sw() == null) {
            return false;
        }
        if (!siteInfo.main_version_sw().isEmpty())
        {
            Integer mainSwVers = Integer.parseInt(siteInfo.main_version_sw().replace(".", ""));
            if (siteInfo.product_name().equals(TYDOM1 ))
            {
                if(mainSwVers >= tydom1MinVersion ) {
                    return true;
                }
            }
            else
            {
                if(mainSwVers >= defaultMinVersionTydom2 ) {
                    return true;
                }
            }
        }
        return false;

    }

}
