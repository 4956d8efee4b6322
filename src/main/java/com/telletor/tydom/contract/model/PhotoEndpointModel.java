/*
 * Describes the photo_endpoint table, whose rows tie an endpoint_uid to a photo_uid at an x and y
 * position, and gives typed access to it. A model type implements the accessors and supplies a
 * Creator. Factory wraps that Creator, builds select and delete statements, and hands out mappers
 * that turn cursor rows back into models through it. Marshal goes the other way, filling
 * ContentValues for inserts or updates. The Delete_ classes hold precompiled deletes whose
 * parameters must be set through bind before each run.
 */
package com.telletor.tydom.contract.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public interface PhotoEndpointModel {
  String TABLE_NAME = "photo_endpoint";

  String _ID = "_id";

  String ENDPOINT_UID = "endpoint_uid";

  String PHOTO_UID = "photo_uid";

  String X = "x";

  String Y = "y";

  /**
   * Column order matters: Mapper.map reads select * results by position 0 to 4, so reordering or
   * inserting columns shifts every value. x and y fall back to 0 when an insert leaves them out.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE photo_endpoint (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  endpoint_uid INTEGER NOT NULL,\n"
      + "  photo_uid INTEGER NOT NULL,\n"
      + "  x REAL NOT NULL DEFAULT 0,\n"
      + "  y REAL NOT NULL DEFAULT 0\n"
      + ")";

  long _id();

  long endpoint_uid();

  long photo_uid();

  double x();

  double y();

  interface Creator<T extends PhotoEndpointModel> {
    T create(long _id, long endpointUid, long photoUid, double x, double y);
  }

  /**
   * Collects column values into one ContentValues, keyed by the column-name constants above.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * Package-private, so outside code gets one through Factory.marshal. A non-null copy seeds all
     * five columns, _id included, so inserting the result unchanged reuses the copied key. Null
     * starts empty, and any column never set is absent rather than zero.
     */
    Marshal(@Nullable PhotoEndpointModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.endpoint_uid(copy.endpoint_uid());
        this.photo_uid(copy.photo_uid());
        this.x(copy.x());
        this.y(copy.y());
      }
    }

    /**
     * Returns the live instance, not a snapshot: setter calls made afterwards still change what
     * the caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Each setter overwrites any earlier value for its column and returns this, so calls chain,
     * e.g. marshal().endpoint_uid(4).photo_uid(9).
     */
    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal endpoint_uid(long endpoint_uid) {
      contentValues.put(ENDPOINT_UID, endpoint_uid);
      return this;
    }

    public Marshal photo_uid(long photo_uid) {
      contentValues.put(PHOTO_UID, photo_uid);
      return this;
    }

    public Marshal x(double x) {
      contentValues.put(X, x);
      return this;
    }

    public Marshal y(double y) {
      contentValues.put(Y, y);
      return this;
    }
  }

  final class Factory<T extends PhotoEndpointModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(PhotoEndpointModel copy) {
      return new Marshal(copy);
    }

    /**
     * The id is written into the SQL text as a decimal number, so the argument array is always
     * empty. For example, 12 gives "where photo_endpoint._id=12". The set names the one table the
     * statement touches.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "select *\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint._id=" + _id,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    /**
     * Inner join with no filter: each photo appears once per photo_endpoint row that points at it.
     * A photo linked to three endpoints yields three rows, and an unlinked photo yields none. Both
     * tables are listed, in insertion order.
     */
    public SqlDelightStatement select_by_photo_id() {
      return new SqlDelightStatement(""
          + "select photo.*, photo_endpoint.photo_uid\n"
          + "from photo\n"
          + "join photo_endpoint\n"
          + "on photo_endpoint.photo_uid = photo._id",
          new String[0],
          Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("photo", "photo_endpoint"))));
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement(""
          + "select *\n"
          + "from photo_endpoint",
          new String[0],
          Collections.singleton("photo_endpoint"));
    }

    /**
     * Returns a new Mapper on each call; select_by_id and select_all share one row layout because
     * both use select *.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint._id=" + _id,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_photo_id(long photo_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.photo_uid=" + photo_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_endpoint_id(long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.endpoint_uid=" + endpoint_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_photo_endpoint_id(long photo_uid, long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.photo_uid=" + photo_uid + " and photo_endpoint.endpoint_uid=" + endpoint_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    /**
     * The subquery returns either the given endpoint_uid or nothing. When any photo of that site
     * links to the endpoint, every photo_endpoint row with that endpoint_uid is deleted, including
     * rows whose photo has another site_uid. Otherwise nothing is deleted.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_photo_endpoint_uid(long site_uid, long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete from photo_endpoint where photo_endpoint.endpoint_uid in (select photo_endpoint.endpoint_uid\n"
          + "from photo join photo_endpoint on photo_endpoint.photo_uid=photo._id\n"
          + "where photo.site_uid=" + site_uid + " and photo_endpoint.endpoint_uid=" + endpoint_uid + ")",
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_endpoint"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    public <T1 extends PhotoModel, R extends Select_by_photo_idModel<T1>> Select_by_photo_idMapper<T1, R> select_by_photo_idMapper(Select_by_photo_idCreator<T1, R> select_by_photo_idCreator, PhotoModel.Factory<T1> photoModelFactory) {
      return new Select_by_photo_idMapper<T1, R>(select_by_photo_idCreator, photoModelFactory);
    }
  }

  final class Mapper<T extends PhotoEndpointModel> implements RowMapper<T> {
    private final Factory<T> photoEndpointModelFactory;

    public Mapper(Factory<T> photoEndpointModelFactory) {
      this.photoEndpointModelFactory = photoEndpointModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads by position, so the cursor must come from select * on this table; any other column
      // layout feeds the wrong values into create.
      return photoEndpointModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getDouble(3),
          cursor.getDouble(4)
      );
    }
  }

  /**
   * Compiled once against the given database with a ? placeholder. Call bind before each run; a
   * bound value stays in place until it is rebound.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("photo_endpoint", database.compileStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class Delete_by_photo_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_id(SQLiteDatabase database) {
      super("photo_endpoint", database.compileStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.photo_uid=?"));
    }

    public void bind(long photo_uid) {
      program.bindLong(1, photo_uid);
    }
  }

  final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_endpoint_id(SQLiteDatabase database) {
      super("photo_endpoint", database.compileStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.endpoint_uid=?"));
    }

    public void bind(long endpoint_uid) {
      program.bindLong(1, endpoint_uid);
    }
  }

  final class Delete_by_photo_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_endpoint_id(SQLiteDatabase database) {
      super("photo_endpoint", database.compileStatement(""
          + "delete\n"
          + "from photo_endpoint\n"
          + "where photo_endpoint.photo_uid=? and photo_endpoint.endpoint_uid=?"));
    }

    /**
     * Placeholder 1 is photo_uid and 2 is endpoint_uid. Swapping the arguments targets a different
     * link.
     */
    public void bind(long photo_uid, long endpoint_uid) {
      program.bindLong(1, photo_uid);
      program.bindLong(2, endpoint_uid);
    }
  }

  /**
   * Same subquery shape as delete_by_site_photo_endpoint_uid: a match within the site removes
   * every row carrying that endpoint_uid.
   */
  final class Delete_by_site_photo_endpoint_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_photo_endpoint_uid(SQLiteDatabase database) {
      super("photo_endpoint", database.compileStatement(""
          + "delete from photo_endpoint where photo_endpoint.endpoint_uid in (select photo_endpoint.endpoint_uid\n"
          + "from photo join photo_endpoint on photo_endpoint.photo_uid=photo._id\n"
          + "where photo.site_uid=? and photo_endpoint.endpoint_uid=?)"));
    }

    public void bind(long site_uid, long endpoint_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, endpoint_uid);
    }
  }

  interface Select_by_photo_idCreator<T1 extends PhotoModel, T extends Select_by_photo_idModel<T1>>  {
    T create(@NonNull T1 photo, long photo_uid);
  }

  interface Select_by_photo_idModel<T1 extends PhotoModel> {
    @NonNull T1 photo();

    long photo_uid();
  }

  /**
   * Maps rows of select_by_photo_id: columns 0 to 8 come from photo.*, and column 9 is
   * photo_endpoint.photo_uid.
   */
  final class Select_by_photo_idMapper<T1 extends PhotoModel, T extends Select_by_photo_idModel<T1>> implements RowMapper<T> {
    private final Select_by_photo_idCreator<T1, T> creator;

    private final PhotoModel.Factory<T1> photoModelFactory;

    public Select_by_photo_idMapper(Select_by_photo_idCreator<T1, T> creator, PhotoModel.Factory<T1> photoModelFactory) {
      this.creator = creator;
      this.photoModelFactory = photoModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      // Assumes photo.* yields nine columns in the order PhotoModel's creator takes them. Columns
      // 7 and 8 become true only when they hold exactly 1, so 0, 2 or any other integer gives
      // false. Column 9 always equals column 0, because the join matches photo_uid to photo._id.
      return creator.create(
          photoModelFactory.creator.create(
              cursor.getLong(0),
              cursor.getString(1),
              cursor.getLong(2),
              cursor.getString(3),
              cursor.getDouble(4),
              cursor.getDouble(5),
              cursor.getLong(6),
              cursor.getInt(7) == 1,
              cursor.getInt(8) == 1
          ),
          cursor.getLong(9)
      );
    }
  }
}
