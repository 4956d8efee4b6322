/*
 * Content-provider operations on the group_endpoint table, which links endpoints to groups. insert
 * and the reads work on that table alone. delete decodes a small textual selection into one of two
 * SQLDelight delete statements.
 */
package com.telletor.tydom.core.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.GroupEndpointModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomCPGroupEndpoint extends TydomCPGeneric{

   private static final String JOIN_TABLE =
         "group_endpoint join group_ on group_._id = group_endpoint.endpoint_uid";
   private static final Logger log = LoggerFactory.getLogger(TydomCPGroupEndpoint.class);
   /**
    * Returns a Uri built from the site address, the new row id and the user from the Uri, or null
    * when the insert fails.
    */
   public static Uri insert(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, ContentValues contentValues) {
      long _id = sqLiteDatabase.insert("group_endpoint",null,contentValues);
      if (_id != -1) {
         return TydomContract.TydomGroupEndpointContract
               .getUriWithGroupEndpointUid(TydomContract.TydomSiteContract.getSiteAddress(uri), _id, TydomContract.getUserParameterFromUri(uri));
      }
      return null;
   }

   /**
    * The caller's projection is ignored; GROUP_ENDPOINT_OBJECT columns are always returned,
    * filtered by the caller's selection.
    */
   public static Cursor query(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {

      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("group_endpoint");

      return queryBuilder.query(sqLiteDatabase, TydomContract.GROUP_ENDPOINT_OBJECT, selection, selectionArgs, null, null, null);
   }

   /**
    * Adds _id=<id from the Uri> to the selection unless it already names _id.
    */
   public static Cursor queryById(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
      long endpoint_id = TydomContract.TydomGroupEndpointContract.getGroupEndpointId(uri);

      String endpointIdSelection = completeSelection(selection, "_id", endpoint_id);

      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables("group_endpoint");

      return queryBuilder.query(sqLiteDatabase, projection, endpointIdSelection, selectionArgs, null, null, null);
   }

   /**
    * Only two selection shapes do anything. "group_uid=3 and endpoint_uid=7" splits on the
    * lowercase word "and" into two parts and deletes that one link; "group_uid=3" deletes all
    * links of group 3. The group_uid part must come first and values must be plain numbers. Other
    * shapes delete nothing yet still return 1, while a null selection or an unparsable number
    * returns 0.
    */
   public static int delete(SQLiteDatabase sqLiteDatabase, @NonNull Uri uri, String selection) {
      try {
         String [] filter = selection.split("and");

         if ((filter.length >=2)) {
            String [] param1 = filter[0].split("=");
            String [] param2 = filter[1].split("=");
            if ((param1[0].contains("group_uid")) &&
                (param2[0].contains("endpoint_uid"))) {

               GroupEndpointModel.Delete_by_group_endpoint_id deleteEndpointById =
                     new GroupEndpointModel.Delete_by_group_endpoint_id(sqLiteDatabase);
               deleteEndpointById.bind(Long.valueOf(param1[1].trim()), Long.valueOf(param2[1].trim()));
               deleteEndpointById.program.execute();
            }
         } else if ((filter.length == 1) && (filter[0].contains("group_uid"))) {
            String [] param = filter[0].split("=");

            GroupEndpointModel.Delete_by_group_id deleteEndpointsById =
                  new GroupEndpointModel.Delete_by_group_id(sqLiteDatabase);
            deleteEndpointsById.bind(Long.valueOf(param[1].trim()));
            deleteEndpointsById.program.execute();
         }
         return 1;
      } catch (Exception e){
         return 0;
      }
   }

   /**
    * Removes every group_endpoint row and returns 1.
    */
   public static int deleteAll(SQLiteDatabase sqLiteDatabase) {
      sqLiteDatabase.delete("group_endpoint",null,null);
      return 1;
   }

}
