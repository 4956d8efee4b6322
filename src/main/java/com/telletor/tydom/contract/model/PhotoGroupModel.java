/*
 * Describes the photo_group table, where each row places a photo_uid inside a group_uid at an x
 * and y position, and gives typed reads and writes for it. Factory holds the model's Creator,
 * builds select and delete statements, and hands out mappers that rebuild models from cursor rows
 * through that Creator. Marshal fills ContentValues for writes. The compiled Delete_ classes run
 * parameter-bound deletes once bind has set their values. The Select_by_photo_id types combine a
 * full photo row with its linked photo_uid.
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

public interface PhotoGroupModel {
  String TABLE_NAME = "photo_group";

  String _ID = "_id";

  String GROUP_UID = "group_uid";

  String PHOTO_UID = "photo_uid";

  String X = "x";

  String Y = "y";

  /**
   * Mapper reads select * by position in exactly this column order, so any change here must be
   * matched there. x and y default to 0 when omitted on insert.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE photo_group (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  group_uid INTEGER NOT NULL,\n"
      + "  photo_uid INTEGER NOT NULL,\n"
      + "  x REAL NOT NULL DEFAULT 0,\n"
      + "  y REAL NOT NULL DEFAULT 0\n"
      + ")";

  long _id();

  long group_uid();

  long photo_uid();

  double x();

  double y();

  /**
   * Called by Mapper with the five column values, in table order, to build each model instance.
   */
  interface Creator<T extends PhotoGroupModel> {
    T create(long _id, long group_uid, long photo_uid, double x, double y);
  }

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy fills all five columns, _id included. A null copy leaves the values empty,
     * so unset columns are omitted from the write rather than sent as zero.
     */
    Marshal(@Nullable PhotoGroupModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.group_uid(copy.group_uid());
        this.photo_uid(copy.photo_uid());
        this.x(copy.x());
        this.y(copy.y());
      }
    }

    /**
     * Hands back the same object the setters write to, so later setter calls are visible to the
     * caller.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Each setter replaces its column's earlier value and returns this, so calls chain.
     */
    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal group_uid(long group_uid) {
      contentValues.put(GROUP_UID, group_uid);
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

  final class Factory<T extends PhotoGroupModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(PhotoGroupModel copy) {
      return new Marshal(copy);
    }

    /**
     * The long is concatenated into the SQL, e.g. 7 gives "where photo_group._id=7", leaving the
     * argument array empty.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "select *\n"
          + "from photo_group\n"
          + "where photo_group._id=" + _id,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    /**
     * Unfiltered inner join: a photo placed in two groups comes back twice, and a photo in no
     * group is absent. Both tables are listed in insertion order.
     */
    public SqlDelightStatement select_by_photo_id() {
      return new SqlDelightStatement(""
          + "select photo.*, photo_group.photo_uid\n"
          + "from photo\n"
          + "join photo_group\n"
          + "on photo_group.photo_uid = photo._id",
          new String[0],
          Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("photo", "photo_group"))));
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement(""
          + "select *\n"
          + "from photo_group",
          new String[0],
          Collections.singleton("photo_group"));
    }

    /**
     * Returns a fresh Mapper; select_by_id and select_all both use select *, so one layout fits
     * both.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group._id=" + _id,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_photo_id(long photo_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.photo_uid=" + photo_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_group_id(long group_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.group_uid=" + group_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    /**
     * Removes only rows matching both the photo and the group.
     */
    @Deprecated
    public SqlDelightStatement delete_by_photo_group_id(long photo_uid, long group_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.photo_uid=" + photo_uid + " and photo_group.group_uid=" + group_uid,
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    /**
     * The subquery yields group_uid itself or nothing. If any photo of that site sits in the
     * group, every photo_group row with that group_uid is deleted, whatever site its photo belongs
     * to; otherwise nothing is deleted.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_photo_group_uid(long site_uid, long group_uid) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "delete from photo_group where photo_group.group_uid in (select photo_group.group_uid\n"
          + "from photo join photo_group on photo_group.photo_uid=photo._id\n"
          + "where photo.site_uid = " + site_uid + " and photo_group.group_uid=" + group_uid + ")",
          args.toArray(new String[args.size()]),
          Collections.singleton("photo_group"));
    }

    /**
     * Also a new Mapper on each call, reading the same five-column layout.
     */
    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    public <T1 extends PhotoModel, R extends Select_by_photo_idModel<T1>> Select_by_photo_idMapper<T1, R> select_by_photo_idMapper(Select_by_photo_idCreator<T1, R> select_by_photo_idCreator, PhotoModel.Factory<T1> photoModelFactory) {
      return new Select_by_photo_idMapper<T1, R>(select_by_photo_idCreator, photoModelFactory);
    }
  }

  final class Mapper<T extends PhotoGroupModel> implements RowMapper<T> {
    private final Factory<T> photoGroupModelFactory;

    public Mapper(Factory<T> photoGroupModelFactory) {
      this.photoGroupModelFactory = photoGroupModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Positions 0 to 4 must line up with _id, group_uid, photo_uid, x and y; a cursor from
      // another query would misassign values.
      return photoGroupModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getDouble(3),
          cursor.getDouble(4)
      );
    }
  }

  /**
   * Compiled once with a ? placeholder; bind must set it before execution, and it stays set until
   * rebound.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("photo_group", database.compileStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class Delete_by_photo_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_id(SQLiteDatabase database) {
      super("photo_group", database.compileStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.photo_uid=?"));
    }

    public void bind(long photo_uid) {
      program.bindLong(1, photo_uid);
    }
  }

  final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_id(SQLiteDatabase database) {
      super("photo_group", database.compileStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.group_uid=?"));
    }

    public void bind(long group_uid) {
      program.bindLong(1, group_uid);
    }
  }

  final class Delete_by_photo_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_group_id(SQLiteDatabase database) {
      super("photo_group", database.compileStatement(""
          + "delete\n"
          + "from photo_group\n"
          + "where photo_group.photo_uid=? and photo_group.group_uid=?"));
    }

    /**
     * Binding order follows the SQL: photo_uid fills placeholder 1 and group_uid fills 2.
     */
    public void bind(long photo_uid, long group_uid) {
      program.bindLong(1, photo_uid);
      program.bindLong(2, group_uid);
    }
  }

  final class Delete_by_site_photo_group_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_photo_group_uid(SQLiteDatabase database) {
      super("photo_group", database.compileStatement(""
          + "delete from photo_group where photo_group.group_uid in (select photo_group.group_uid\n"
          + "from photo join photo_group on photo_group.photo_uid=photo._id\n"
          + "where photo.site_uid = ? and photo_group.group_uid=?)"));
    }

    /**
     * site_uid fills the subquery's photo.site_uid test and group_uid fills its group test.
     */
    public void bind(long site_uid, long group_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, group_uid);
    }
  }

  /**
   * Lets the caller choose the result type that holds a photo and its linked photo_uid.
   */
  interface Select_by_photo_idCreator<T1 extends PhotoModel, T extends Select_by_photo_idModel<T1>>  {
    T create(@NonNull T1 photo, long photo_uid);
  }

  interface Select_by_photo_idModel<T1 extends PhotoModel> {
    @NonNull T1 photo();

    long photo_uid();
  }

  /**
   * Maps select_by_photo_id rows, where photo.* fills columns 0 to 8 and photo_group.photo_uid is
   * column 9.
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
      // Expects photo.* to give nine columns in PhotoModel's creator order. Columns 7 and 8 turn
      // true only on exactly 1. Column 9 matches column 0, because the join equates photo_uid with
      // photo._id.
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
