/*
 * Shared static helpers for the content-provider classes. They append equality or null tests to a
 * caller's SQL selection string, and resolve a site row id from the site address and user carried
 * in a Uri. They also map device and scenario ids to row ids and make random row ids. Each lookup
 * runs a SQLDelight statement through rawQuery, reads the first row and closes the cursor before
 * returning.
 */
package com.telletor.tydom.core.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Scenario;
import com.telletor.tydom.contract.model.Site;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.Random;

public class TydomCPGeneric {

   /**
    * Appends fieldName=value to the selection, joined with AND when the selection is not empty; a
    * null selection is treated as empty. The test is a plain substring check, so a selection that
    * already mentions fieldName anywhere is returned unchanged. Example: (null, "group_.site_uid",
    * 5) gives "group_.site_uid=5", and ("name=\"a\"", "site_uid", 5) gives "name=\"a\" AND
    * site_uid=5".
    */
   protected static String completeSelection(String selection, String fieldName, long value) {
      String s = selection;
      StringBuilder sb;
      if (null == s) {
         s = new String();
      }
      sb = new StringBuilder(s);
      if (!s.contains(fieldName)) {
         if (sb.length() > 0) {
            sb.append(" AND ");
         }
         sb.append(fieldName).append("=").append(value);
      }
      return sb.toString();
   }

   /**
    * Same rules as the long overload, but the value is written inside double quotes, as in
    * name="Salon".
    */
   protected static String completeSelection(String selection, String fieldName, String value) {
      String s = selection;
      StringBuilder sb;
      if (null == s) {
         s = new String();
      }
      sb = new StringBuilder(s);
      // "*" means no filtering on this field
      if (!s.contains(fieldName) && !value.equals("*")) {
         if (sb.length() > 0) {
            sb.append(" AND ");
         }
         sb.append(fieldName).append("=\"").append(value).append("\"");
      }
      return sb.toString();
   }

   /**
    * Appends "fieldName is null" under the same substring and AND rules as completeSelection.
    */
   protected static String completeSelectionWithIsNull(String selection, String fieldName) {
      String s = selection;
      StringBuilder sb;
      if (null == s) {
         s = new String();
      }
      sb = new StringBuilder(s);
      if (!s.contains(fieldName)) {
         if (sb.length() > 0) {
            sb.append(" AND ");
         }
         sb.append(fieldName).append(" is null");
      }
      return sb.toString();
   }

   /**
    * Returns the _id of the first site row matching the upper-cased address and the user from the
    * Uri, or -1 when no row matches. Callers put the result straight into selections, so an
    * unknown site becomes a filter on -1.
    */
   protected static long getSiteIdFromUri(SQLiteDatabase sqLiteDatabase, Uri uri) {
      long id = -1;
      String siteAddress = TydomContract.TydomSiteContract.getSiteAddress(uri);
      if (siteAddress != null) {
         siteAddress = siteAddress.toUpperCase();
      }
      long user = TydomContract.getUserParameterFromUri(uri);

      SqlDelightStatement stmt = Site.FACTORY.select_by_address_and_user(siteAddress, user);
      Cursor cursor = sqLiteDatabase.rawQuery(stmt.statement, stmt.args);

      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         int idColumnIndex = cursor.getColumnIndex("_id");
         id = cursor.getLong(idColumnIndex);
      }
      cursor.close();

      return id;
   }

   /**
    * Same lookup as getSiteIdFromUri, but the first row is turned into a whole Site by
    * TydomContractUtils.
    */
   protected static Site getSiteFromUri(SQLiteDatabase sqLiteDatabase, Uri uri) {
      String siteAddress = TydomContract.TydomSiteContract.getSiteAddress(uri);
      if (siteAddress != null) {
         siteAddress = siteAddress.toUpperCase();
      }
      long user = TydomContract.getUserParameterFromUri(uri);
      SqlDelightStatement stmt = Site.FACTORY.select_by_address_and_user(siteAddress, user);

      Cursor cursor = sqLiteDatabase.rawQuery(stmt.statement, stmt.args);

      Site site = TydomContractUtils.getFirstSiteFromCursor(cursor);
      cursor.close();
      return site;
   }

   /**
    * Maps a device id within one site to its row _id; returns -1 when no row is found.
    */
   protected static long getDeviceUidFromId(SQLiteDatabase sqLiteDatabase, long siteUid, long deviceId) {
      long uid = -1;
      SqlDelightStatement stmt = Device.FACTORY.select_by_site_uid_and_device_id(siteUid, deviceId);
      Cursor cursor = sqLiteDatabase.rawQuery(stmt.statement, stmt.args);

      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         int idColumnIndex = cursor.getColumnIndex("_id");
         uid = cursor.getLong(idColumnIndex);
      }
      cursor.close();

      return uid;
   }

   /**
    * Works like getDeviceUidFromId but matches on the scenario id alone, with no site filter.
    */
   protected static long getScenarioUidFromId(SQLiteDatabase sqLiteDatabase, long scenarioId) {
      long uid = -1;
      SqlDelightStatement stmt = Scenario.FACTORY.select_by_id(scenarioId);
      Cursor cursor = sqLiteDatabase.rawQuery(stmt.statement, stmt.args);

      if (cursor.getCount() > 0) {
         cursor.moveToFirst();
         int idColumnIndex = cursor.getColumnIndex("_id");
         uid = cursor.getLong(idColumnIndex);
      }
      cursor.close();

      return uid;
   }

   /**
    * Returns a value from 0 to Integer.MAX_VALUE - 1 drawn from a new Random. TydomCPGroup.insert
    * stores it as the group _id when none is supplied.
    */
   public static Long getRandomId() {
      Random rn = new Random();
      long _id = rn.nextInt(Integer.MAX_VALUE);
      return Long.valueOf(_id);
   }
}
