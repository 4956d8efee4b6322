/*
 * Takes the gateway's info JSON object and saves it as the site-info row for the current site
 * address and user. Callers go through setContent or setContentAndSendSuccess, which post the work
 * onto the shared data-manager thread. parseContent first reads any existing row to decide between
 * insert and update. It then maps the known JSON keys to column values, encrypting the mediation
 * URL, and writes the row in its finally block. When a request id other than -1 is given, the
 * request manager is told of success after the write.
 */
package com.telletor.tydom.core.controller.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointInfoDataManager {
    private final Logger _log = LoggerFactory.getLogger(EndpointInfoDataManager.class);
    private ContentResolver _resolver;
    private Site _site;

    private TydomDataManager.DataManagerThread _dataManagerThread;
    private TydomRequestManager _requestManager;

    public EndpointInfoDataManager(Context context, Site site, TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _resolver = context.getContentResolver();
        _site = site;

        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    public void setContent(String receivedContent) {
        // -1 marks content that came without a request, so no success is reported after parsing.
        setContentAndSendSuccess(-1L, -1, receivedContent);
    }

    public void setContentAndSendSuccess(Long urlRequestId, int status, String receivedContent) {
        Runnable dataTask = new Runnable() {
            @Override
            public void run() {
                parseContent(urlRequestId, status, receivedContent);
            }
        };

        // The runnable captures the arguments, and they are parsed later on the data-manager
        // thread, not on the caller's.
        _dataManagerThread.postTask(dataTask);
    }

    private void parseContent(Long urlRequestId, int status, String receivedContent) {
        // Returning before the query means a null payload writes nothing and is never reported as
        // a success.
        if (receivedContent == null)
            return;

        _log.debug("parse info content {}", receivedContent);

        // get info in DB:
        Cursor db_cursor = _resolver.query(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(_site.address(), _site.user()), null, null, null, null);
        // More than one row only logs a warning; the first row is still used below to choose
        // update over insert.
        if (db_cursor.getCount() > 1) {
            _log.warn("Several registered site info in db with address={} and user{}", _site.address(), _site.user());
        }

        // Stays null when no row exists, which is the signal in the finally block to insert
        // instead of update.
        SiteInfo siteInfoInDbCursor = null;
        if (db_cursor.getCount() >= 1) {
            db_cursor.moveToFirst();
            siteInfoInDbCursor = SiteInfo.SELECT_ALL_MAPPER.map(db_cursor);
        }
        db_cursor.close();

        ContentValues iControlValues = new ContentValues();
        try {
            JSONObject infoJson = new JSONObject(receivedContent);

            if (infoJson.has("productName"))
                iControlValues.put("product_name", infoJson.getString("productName") );
            if (infoJson.has("mac"))
                iControlValues.put("mac", infoJson.getString("mac") );
            if (infoJson.has("config"))
                iControlValues.put("config", infoJson.getString("config") );

            // insert null values in case some strings are not present
            if (infoJson.has("bddEmpty"))
                iControlValues.put("bdd_empty", infoJson.getString("bddEmpty"));
            else
                iControlValues.put("bdd_empty", (String) null);
            // As with bdd_empty, the null put when x3dEmpty is absent overwrites any older value
            // on update. The optional keys above and below are simply left out of the values when
            // absent.
            if (infoJson.has("x3dEmpty"))
                iControlValues.put("x3d_empty", infoJson.getString("x3dEmpty"));
            else
                iControlValues.put("x3d_empty", (String) null);

            if (infoJson.has("config"))
                iControlValues.put("config", infoJson.getString("config"));
            // getBoolean throws a JSONException when the value cannot be read as a boolean, which
            // stops parsing at that key; the same holds for passwordEmpty and updateAvailable
            // below.
            if (infoJson.has("apiMode"))
                iControlValues.put("api_mode", infoJson.getBoolean("apiMode"));

            if (infoJson.has("mainVersionSW"))
                iControlValues.put("main_version_sw", infoJson.getString("mainVersionSW"));
            if (infoJson.has("mainVersionHW"))
                iControlValues.put("main_version_hw", infoJson.getString("mainVersionHW"));
            if (infoJson.has("mainId"))
                iControlValues.put("main_id", infoJson.getString("mainId"));
            if (infoJson.has("mainReference"))
                iControlValues.put("main_reference", infoJson.getString("mainReference"));
            if (infoJson.has("keyVersionSW"))
                iControlValues.put("key_version_sw", infoJson.getString("keyVersionSW"));
            if (infoJson.has("keyVersionHW"))
                iControlValues.put("key_version_hw", infoJson.getString("keyVersionHW"));
            if (infoJson.has("keyVersionStack"))
                iControlValues.put("key_version_stack", infoJson.getString("keyVersionStack"));
            if (infoJson.has("keyReference"))
                iControlValues.put("key_reference", infoJson.getString("keyReference"));
            if (infoJson.has("bootReference"))
                iControlValues.put("boot_reference", infoJson.getString("bootReference"));
            if (infoJson.has("bootVersion"))
                iControlValues.put("boot_version", infoJson.getString("bootVersion"));

            // The mediation URL is stored only in the form returned by
            // SecureStorageManager.getEncryptedUserData, not as the string taken from the payload.
            if (infoJson.has("urlMediation"))
                iControlValues.put("url_mediation", SecureStorageManager.getEncryptedUserData(infoJson.getString("urlMediation")));

            // tydom version number
            if (infoJson.has("TYDOM.dat"))
                iControlValues.put("tydom_file_version", infoJson.getInt("TYDOM.dat"));
            // Each file-name key holds an integer version; getInt throws if the value cannot be
            // read as a number, and the keys after the failing one are then not read.
            if (infoJson.has("config.json"))
                iControlValues.put("config_file_version", infoJson.getInt("config.json"));
            if (infoJson.has("mom.json"))
                iControlValues.put("mom_file_version", infoJson.getInt("mom.json"));
            if (infoJson.has("gateway.dat"))
                iControlValues.put("gateway_file_version", infoJson.getInt("gateway.dat"));
            if (infoJson.has("bdd.json"))
                iControlValues.put("bdd_file_version", infoJson.getInt("bdd.json"));
            if (infoJson.has("collect.json"))
                iControlValues.put("collect_file_version", infoJson.getInt("collect.json"));
            if (infoJson.has("groups.json"))
                iControlValues.put("groups_file_version", infoJson.getInt("groups.json"));
            if (infoJson.has("mom_api.json"))
                iControlValues.put("mom_api_file_version", infoJson.getInt("mom_api.json"));
            if (infoJson.has("scenario.json"))
                iControlValues.put("scenario_file_version", infoJson.getInt("scenario.json"));
            if (infoJson.has("site.json"))
                iControlValues.put("site_file_version", infoJson.getInt("site.json"));
            if (infoJson.has("bdd_mig.json"))
                iControlValues.put("bdd_mig_file_version", infoJson.getInt("bdd_mig.json"));
            if (infoJson.has("info_mig.json"))
                iControlValues.put("info_mig_file_version", infoJson.getInt("info_mig.json"));

            if (infoJson.has("passwordEmpty"))
                iControlValues.put("password_empty", infoJson.getBoolean("passwordEmpty"));
            if (infoJson.has("updateAvailable"))
                iControlValues.put("update_available", infoJson.getBoolean("updateAvailable"));
        }
        catch (JSONException e) {
            // The error is only logged; values collected before the failing key stay in
            // iControlValues and are still written in the finally block.
            _log.error("exception while parsing info in {}:", receivedContent, e);
        }
        finally {
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndInfo(_site.address(), _site.user());
            // Runs after success and failure alike; if the JSON could not be parsed at all, the
            // values are empty and an empty insert or update is still issued.
            if (siteInfoInDbCursor == null) {
                _log.debug("insert new site info");
                _resolver.insert(uri, iControlValues);
            }
            else {
                _log.debug("update site info");
                _resolver.update(uri, iControlValues, null, null);
            }
            // Success is reported even when parsing failed, as long as a real request id was
            // given.
            if (urlRequestId != -1)
                _requestManager.setRequestSuccess(urlRequestId, status, receivedContent);
        }
    }

}
