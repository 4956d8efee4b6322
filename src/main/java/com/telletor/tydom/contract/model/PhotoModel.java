/*
 * Describes the photo table for SQLite and converts between its rows and objects. A caller gives
 * Factory a Creator, and Factory returns SQL statements and Mappers. Each Mapper reads a cursor
 * row's columns by position and passes them to that same Creator. Marshal works the other way,
 * filling ContentValues keyed by column name for inserts and updates. Because reading is
 * positional, the column order in CREATE_TABLE and the argument order of Creator.create must stay
 * in step.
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
import java.util.Collections;
import java.util.List;

public interface PhotoModel {
  String TABLE_NAME = "photo";

  String _ID = "_id";
  String NAME = "name";
  String SITE_UID = "site_uid";
  String FILE_NAME = "file_name";
  String ALPHA = "alpha";
  String SCALE = "scale";
  String POSITION = "position";
  String SAMPLE = "sample";
  String NAME_TEXT = "name_text";

  /**
   * position, sample and name_text default to 0, so an insert that omits them stores 0, which the
   * mappers read back as position 0 and false for both flags.
   */
  String CREATE_TABLE = "CREATE TABLE photo (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  name TEXT NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  file_name TEXT NOT NULL,\n"
      + "  alpha REAL NOT NULL,\n"
      + "  scale REAL NOT NULL,\n"
      + "  position INTEGER NOT NULL DEFAULT 0,\n"
      + "  sample INTEGER NOT NULL DEFAULT 0,\n"
      + "  name_text INTEGER NOT NULL DEFAULT 0\n"
      + ")";

  /**
   * Precompiled delete of every photo belonging to one site; bind replaces the value of the single
   * placeholder, so one compiled instance can be reused for different sites.
   */
  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super("photo", database.compileStatement("delete\n"
        + "from photo\n"
        + "where photo.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }

  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("photo", database.compileStatement("delete\n"
        + "from photo\n"
        + "where photo._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Keeps the caller's Creator, which every Mapper it returns uses to build row objects, so all
   * objects read through one Factory share the concrete type T.
   */
  final class Factory<T extends PhotoModel> {
    public final PhotoModel.Creator<T> creator;

    public Factory(PhotoModel.Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public PhotoModel.Marshal marshal() {
      return new PhotoModel.Marshal(null);
    }

    @Deprecated
    public PhotoModel.Marshal marshal(PhotoModel copy) {
      return new PhotoModel.Marshal(copy);
    }

    /**
     * The id is written into the SQL text instead of being bound, so the argument array is always
     * empty; for id 42 the text ends in 'where photo._id=42'.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from photo\n"
          + "where photo._id=" + _id, _args.toArray(new String[_args.size()]), Collections.singleton("photo"));
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\n"
        + "from photo",
        new String[0], Collections.singleton("photo"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo\n"
          + "where photo._id=" + _id, _args.toArray(new String[_args.size()]), Collections.singleton("photo"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo\n"
          + "where photo.site_uid=" + site_uid, _args.toArray(new String[_args.size()]), Collections.singleton("photo"));
    }

    /**
     * Both selects return every column in table order, so the by-id and all-rows queries can share
     * the same Mapper type.
     */
    public PhotoModel.Mapper<T> select_by_idMapper() {
      return new PhotoModel.Mapper<>(this);
    }

    public PhotoModel.Mapper<T> select_allMapper() {
      return new PhotoModel.Mapper<>(this);
    }
  }

  final class Marshal {
    /**
     * Holds only the columns that were set; a Marshal built without a copy starts empty, so an
     * update can carry just the changed columns.
     */
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable PhotoModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.name(copy.name());
        this.site_uid(copy.site_uid());
        this.file_name(copy.file_name());
        this.alpha(copy.alpha());
        this.scale(copy.scale());
        this.position(copy.position());
        this.sample(copy.sample());
        this.name_text(copy.name_text());
      }
    }

    /**
     * Returns the live map rather than a copy, so setter calls made afterwards still change what
     * the caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public PhotoModel.Marshal _id(long value) {
      contentValues.put("_id", value);
      return this;
    }

    public PhotoModel.Marshal name(String value) {
      contentValues.put("name", value);
      return this;
    }

    public PhotoModel.Marshal site_uid(long value) {
      contentValues.put("site_uid", value);
      return this;
    }

    public PhotoModel.Marshal file_name(String value) {
      contentValues.put("file_name", value);
      return this;
    }

    public PhotoModel.Marshal alpha(double value) {
      contentValues.put("alpha", value);
      return this;
    }

    public PhotoModel.Marshal scale(double value) {
      contentValues.put("scale", value);
      return this;
    }

    public PhotoModel.Marshal position(long value) {
      contentValues.put("position", value);
      return this;
    }

    /**
     * The column is INTEGER, so the flag is stored as 1 or 0 and Mapper turns it back with == 1.
     */
    public PhotoModel.Marshal sample(boolean value) {
      contentValues.put("sample", value ? 1 : 0);
      return this;
    }

    public PhotoModel.Marshal name_text(boolean value) {
      contentValues.put("name_text", value ? 1 : 0);
      return this;
    }
  }

  final class Mapper<T extends PhotoModel> implements RowMapper<T> {
    private final PhotoModel.Factory<T> photoModelFactory;

    public Mapper(PhotoModel.Factory<T> photoModelFactory) {
      this.photoModelFactory = photoModelFactory;
    }

    /**
     * Indexes follow CREATE_TABLE: 0 _id, 1 name, 2 site_uid, 3 file_name, 4 alpha, 5 scale, 6
     * position, 7 sample, 8 name_text. A flag is true only when its stored value is exactly 1, so
     * a stored 2 reads as false.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return photoModelFactory.creator.create(
        cursor.getLong(0),
        cursor.getString(1),
        cursor.getLong(2),
        cursor.getString(3),
        cursor.getDouble(4),
        cursor.getDouble(5),
        cursor.getLong(6),
        cursor.getInt(7) == 1,
        cursor.getInt(8) == 1
      );
    }
  }

  interface Creator<T extends PhotoModel> {
    T create(long _id, @NonNull String name, long site_uid, @NonNull String file_name, double alpha,
        double scale, long position, boolean sample, boolean name_text);
  }

  long _id();

  @NonNull
  String name();

  long site_uid();

  @NonNull
  String file_name();

  double alpha();

  double scale();

  long position();

  boolean sample();

  boolean name_text();
}
