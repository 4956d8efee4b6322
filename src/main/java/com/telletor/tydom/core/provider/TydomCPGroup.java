/*
 * Content-provider operations for groups, kept across three tables: group_ holds the group,
 * group_user holds one row per group with favorite and position, and group_endpoint links
 * endpoints to a group. insert fills in a default name and picto, then writes the group_ row
 * followed by its group_user row. Reads join group_ with group_user and filter on the site row id
 * resolved from the Uri. Default labels and pictos live in static fields that only insertConfig
 * fills, so it must run before insert for those defaults to apply; otherwise plain groups are
 * named "Group n" and all-groups keep what they were given.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.GroupEndpointModel;
import com.telletor.tydom.contract.model.GroupModel;
import com.telletor.tydom.contract.model.GroupUserModel;
import com.telletor.tydom.core.provider.cursor.GroupCursor;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPGroup extends TydomCPGeneric {

   private static final Logger log = LoggerFactory.getLogger(TydomCPGroup.class);

   private static final String JOIN_TABLE_EMPTY = "group_ join group_user on group_._id = group_user.group_uid left join group_endpoint on group_endpoint.group_uid = group_._id";
   /**
    * Inner join, so a group without a group_user row is left out of every read and of the name
    * search in resolveGroupName.
    */
   private static final String JOIN_TABLE_USER = "group_ join group_user on group_._id = group_user.group_uid";
   private static final String GROUP_ENDPOINTS_JOIN_TABLE = "group_ join group_user on group_._id = group_user.group_uid join group_endpoint on group_endpoint.group_uid = group_._id ";


   /**
    * Returns the new group's Uri, or null when the group_ insert fails. The caller's contentValues
    * is modified in place with the resolved name, picto and, when absent, a random _id.
    */
   public static Uri insert(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, ContentValues contentValues) {
      String siteAddress = TydomContract.TydomSiteContract.getSiteAddress(uri);
      long user = TydomContract.getUserParameterFromUri(uri);
      long _id = -1;

      Boolean isAllgroup;

      isAllgroup = contentValues.getAsBoolean("group_all");

      // An all-group (group_all true) takes its name and picto from the usage-keyed defaults; any
      // other group without a name gets the first free "Group n".
      if (isAllgroup != null && isAllgroup) {
         resolveAllGroupName(contentValues);
         resolveAllGroupPicto(contentValues);
      } else {
         resolveGroupName(sqLiteDatabase, contentValues);
      }

      Long _group_id = contentValues.getAsLong("_id");
      if (_group_id == null)
         contentValues.put("_id", getRandomId());

      _id = sqLiteDatabase.insert("group_", null, contentValues);

      // The group_user row is created only after the group_ row exists, keyed by the row id that
      // insert returned.
      if (_id != -1) {
         createGroupUser(sqLiteDatabase, _id);
         return TydomContract.TydomGroupContract.getUriWithId(siteAddress, _id, user);
      }
      return null;
   }

   /**
    * projection is ignored: the GROUP_WITHALL_OBJECT columns are always selected because addCursor
    * reads them by position. Rows are copied into a GroupCursor and the database cursor is closed
    * before returning.
    */
   public static Cursor query(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

      long site_uid = getSiteIdFromUri(sqLiteDatabase, uri);

      GroupCursor cursor = new GroupCursor();

      String groupSiteSelection = completeSelection(selection, "group_.site_uid", site_uid);
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(JOIN_TABLE_USER);
      Cursor queryCursor = queryBuilder.query(sqLiteDatabase, TydomContract.GROUP_WITHALL_OBJECT,
                                              groupSiteSelection, selectionArgs, null, null, null);

      addCursor(cursor, queryCursor);

      if (queryCursor !=null) {
         queryCursor.close();
      }

      return cursor;
   }

   /**
    * Unlike query, this returns the database cursor directly with the caller's projection. It
    * filters on site_uid and on group_user.group_uid taken from the Uri.
    */
   public static Cursor queryById(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

      long site_uid = getSiteIdFromUri(sqLiteDatabase, uri);
      long group_uid = TydomContract.TydomGroupContract.getGroupUid(uri);

      String siteSelection = completeSelection(selection, "site_uid", site_uid);
      String groupSiteSelection = completeSelection(siteSelection, "group_user.group_uid", group_uid);

      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(JOIN_TABLE_USER);
      return queryBuilder.query(sqLiteDatabase, projection, groupSiteSelection, selectionArgs, null, null, null);
   }

   /**
    * selection and selectionArgs are ignored; only the group_ row whose _id is the group uid from
    * the Uri is updated. Returns the number of rows changed.
    */
   public static int updateById(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      long group_uid = TydomContract.TydomGroupContract.getGroupUid(uri);

      String where = "_id=" + group_uid;

      return sqLiteDatabase.update("group_", values, where, null);
   }

   /**
    * Updates the group_user rows whose group_uid equals the id read by getGroupUserId; the
    * caller's selection is ignored.
    */
   public static int updateByUserId(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      long group_user_uid = TydomContract.TydomGroupContract.getGroupUserId(uri);

      String where = "group_uid=" + group_user_uid;

      return sqLiteDatabase.update("group_user", values, where, null);
   }

   public static int deleteWithUid(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri) {
      long group_uid = TydomContract.TydomGroupContract.getGroupUid(uri);

      return deleteGroup(sqLiteDatabase, group_uid);
   }

   /**
    * Reads every group of the site first, then deletes each through deleteGroup, so their
    * group_user and group_endpoint rows go too. The cursor is closed before any delete runs.
    * Returns 1 whatever the count.
    */
   public static int deleteWithSiteUid(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri) {
      List<Group.WithUser> listWithUsers;
      String selection;
      SQLiteQueryBuilder queryBuilder;
      Cursor cursor;

      long site_uid = getSiteIdFromUri(sqLiteDatabase, uri);

      selection = "site_uid=" + site_uid;

      queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(JOIN_TABLE_USER);

      cursor = queryBuilder.query(sqLiteDatabase, null, selection, null, null, null, null);

      listWithUsers = TydomContractUtils.getGroupsWithUserFromCursor(cursor);
      if (cursor != null) {
         cursor.close();
      }

      for (Group.WithUser obj : listWithUsers) {
         deleteGroup(sqLiteDatabase, obj.group_()._id());
      }

      return 1;
   }

   /**
    * Empties group_ and group_user only; group_endpoint rows are cleared by
    * TydomCPGroupEndpoint.deleteAll.
    */
   public static int deleteAll(SQLiteDatabase sqLiteDatabase) {
      sqLiteDatabase.delete("group_", null, null);
      sqLiteDatabase.delete("group_user", null, null);

      return 1;
   }

   /**
    * Deletes the group's group_user row, then the group_ row, then its endpoint links, each
    * through a SQLDelight compiled statement bound to group_uid. Returns 1 without checking how
    * many rows were removed.
    */
   public static int deleteGroup(SQLiteDatabase sqLiteDatabase, long group_uid) {
      GroupUserModel.Delete_by_group_uid deleteByGroupId =
            new GroupUserModel.Delete_by_group_uid(sqLiteDatabase);
      deleteByGroupId.bind(group_uid);
      deleteByGroupId.program.execute();

      GroupModel.Delete_by_id deleteById =
            new GroupModel.Delete_by_id(sqLiteDatabase);
      deleteById.bind(group_uid);
      deleteById.program.execute();

      GroupEndpointModel.Delete_by_group_id deleteEndpointsById =
            new GroupEndpointModel.Delete_by_group_id(sqLiteDatabase);
      deleteEndpointsById.bind(group_uid);
      deleteEndpointsById.program.execute();

      return 1;
   }

   /**
    * Each new group gets one group_user row that is not a favorite and has position -1.
    */
   private static void createGroupUser(SQLiteDatabase sqLiteDatabase, long _id) {
      ContentValues values = new ContentValues();
      values.put("group_uid", _id);
      values.put("favorite",false);
      values.put("position",-1);
      sqLiteDatabase.insert("group_user", null, values);
   }

   /**
    * Appends every row of newData to cursor, reading columns by position: 0 id, 1 site uid, 2
    * name, 3 usage, 4 all-group flag, 5 picto, 6 group position, 7 endpoint position, 8 favorite,
    * 9 group user id, and 10 rowid when present. The projection used by the caller must list
    * columns in this order. Null or empty input adds nothing.
    */
   public static void addCursor(GroupCursor cursor, Cursor newData) {
      if (null == newData || null == cursor)
         return;

      int indexId;
      int indexSiteUid;
      int indexName;
      int indexUsage;
      int indexIsAllGroup;
      int indexPicto;
      int indexGroupPosition;
      int indexEndpointPosition;
      int indexFavorite;
      long rowid = -1;

      if (newData.getCount() == 0) {
         return;
      }

      // Any exception while reading ends the copy, keeps the rows already added and is not
      // rethrown.
      try {
         newData.moveToFirst();

         do {
            indexId = 0;
            indexSiteUid = 1;
            indexName = 2;
            indexUsage = 3;
            indexIsAllGroup = 4;
            indexPicto = 5;
            indexGroupPosition = 6;
            indexEndpointPosition = 7;
            indexFavorite = 8;
            long id = newData.getLong(indexId);
            long siteUid = newData.getLong(indexSiteUid);
            String name = newData.getString(indexName);
            String usage = newData.getString(indexUsage);
            int isAllGroup = newData.getInt(indexIsAllGroup);
            String picto = newData.getString(indexPicto);
            String groupPosition = newData.getString(indexGroupPosition);
            String endpointPosition = newData.getString(indexEndpointPosition);
            int favorite = newData.getInt(indexFavorite);
            long groupUserId = newData.getLong(9);

            // Column 10 is optional: with fewer than 11 columns the rowid is stored as -1.
            if (newData.getColumnCount() >= 11) {
               rowid = newData.getLong(10);
            } else {
               rowid = -1L;
            }

            cursor.add(id, siteUid, name, usage, isAllGroup, picto, groupPosition, endpointPosition, favorite, groupUserId, rowid);

         } while (newData.moveToNext());
      } catch (Exception e) {
      }
   }

   /**
    * Leaves a given name alone; otherwise it tries label 1, label 2 and so on until no group has
    * that name, where label is the configured default or "Group". Example: with "Group 1" and
    * "Group 2" present, the third query finds nothing and "Group 3" is stored. The search has no
    * site filter, so it covers groups of every site.
    */
   private static void resolveGroupName(SQLiteDatabase sqLiteDatabase, ContentValues contentValues) {
      // si pas de valeur pour 'name' alors on met "Group x" (lequel x n'existe pas) avec un minimum de performance
      String name = contentValues.getAsString("name");

      if (name == null) {
         String label = "Group";
         if (_defaultGroupLabel != null && !_defaultGroupLabel.isEmpty()) {
            label = _defaultGroupLabel;
         }

         boolean name_already_exists = true;
         int grpNumber = 1;
         // si pas de valeur pour 'name' alors on cherche "Group x" (lequel x n'existe pas) avec un minimum de performance
         SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
         queryBuilder.setTables(JOIN_TABLE_USER);

         while (name_already_exists) {
            name = label + " " + grpNumber;
            // The candidate name is matched as a double-quoted literal.
            String selection = "name=\"" + name + "\"";
            Cursor cursor = queryBuilder
                  .query(sqLiteDatabase, TydomContract.GROUP_WITHALL_OBJECT, selection, null, null, null, null);

            name_already_exists = !(cursor == null || cursor.getCount() == 0);

            cursor.close();

            grpNumber++;
         }

         contentValues.put("name", name);
      }
   }

   /**
    * Sets name from the usage's default label only when name is absent, the defaults are loaded
    * and the usage has an entry; otherwise contentValues is left as is.
    */
   private static void resolveAllGroupName(ContentValues contentValues) {
      String name = contentValues.getAsString("name");
      String usage = contentValues.getAsString("usage");

      if (name == null && _defaultsAllGroupLabels != null) {
         if (_defaultsAllGroupLabels.containsKey(usage)) {
            contentValues.put("name", _defaultsAllGroupLabels.get(usage));
         }
      }
   }

   /**
    * Same rule as resolveAllGroupName, applied to picto.
    */
   private static void resolveAllGroupPicto(ContentValues contentValues) {
      String picto = contentValues.getAsString("picto");
      String usage = contentValues.getAsString("usage");

      if (picto == null && _defaultsAllGroupPictos != null) {
         if (_defaultsAllGroupPictos.containsKey(usage)) {
            contentValues.put("picto", _defaultsAllGroupPictos.get(usage));
         }
      }
   }


   /**
    * Loads the defaults. The Uri parameter defaults_groups_params is the resource id of a typed
    * array whose entries are string arrays of usage, label and picto. Both maps are rebuilt from
    * it, then the plain-group label is read from the resource id stored under the same key in
    * contentValues. Returns the Uri unchanged.
    */
   public static Uri insertConfig(Context context, @NonNull Uri uri, ContentValues contentValues) {

      String config = uri.getQueryParameter("defaults_groups_params");

      // A missing or non-numeric id throws NumberFormatException, which is swallowed. Failing on
      // the Uri parameter keeps the old defaults; failing on the contentValues key keeps the new
      // maps but the old label.
      try {
         TypedArray stringArray = context.getResources().obtainTypedArray(Integer.valueOf(config));
         _defaultsAllGroupLabels = new HashMap<String, String>();
         _defaultsAllGroupPictos = new HashMap<String, String>();
         for (int i = 0; i < stringArray.length(); i++) {
            int id = stringArray.getResourceId(i, 0);
            // Entries with no resource id (0) are skipped.
            if (id > 0) {
               String[] associationUsageLabelPicto = context.getResources().getStringArray(id);
               _defaultsAllGroupLabels.put(associationUsageLabelPicto[0], associationUsageLabelPicto[1]);
               _defaultsAllGroupPictos.put(associationUsageLabelPicto[0], associationUsageLabelPicto[2]);
            }
         }
         stringArray.recycle();
         _defaultGroupLabel = context.getResources().getString(Integer.valueOf(contentValues.getAsString("defaults_groups_params")));
      } catch (NumberFormatException ex) {
      }

      return uri;
   }

   /**
    * Map usage to default label and to default picto. They are static, so every call in the
    * process shares them, and they stay null until insertConfig runs.
    */
   protected static HashMap<String, String> _defaultsAllGroupLabels;
   protected static HashMap<String, String> _defaultsAllGroupPictos;

   /**
    * Prefix for generated group names; "Group" is used while this is null or empty.
    */
   private static String _defaultGroupLabel;

}
