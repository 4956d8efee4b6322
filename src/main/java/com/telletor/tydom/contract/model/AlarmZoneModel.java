/*
 * Describes the alarm_zone table, whose rows hold a key, a required site_uid and an optional name,
 * and the helpers that read and write those rows. Factory wraps the Creator used to build zone
 * objects and issues select-by-id, select-all, delete-by-id and delete-by-site statements with a
 * Mapper for their results. Marshal fills ContentValues column by column for writing. Two
 * precompiled delete statements take their key through bind before being executed.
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

public interface AlarmZoneModel {
  String TABLE_NAME = "alarm_zone";

  String _ID = "_id";

  String SITE_UID = "site_uid";

  String NAME = "name";

  String CREATE_TABLE = ""
      + "CREATE TABLE alarm_zone (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  name TEXT\n"
      + ")";

  long _id();

  long site_uid();

  @Nullable
  String name();

  interface Creator<T extends AlarmZoneModel> {
    T create(long _id, long site_uid, @Nullable String name);
  }

  final class Mapper<T extends AlarmZoneModel> implements RowMapper<T> {
    private final Factory<T> alarmZoneModelFactory;

    public Mapper(Factory<T> alarmZoneModelFactory) {
      this.alarmZoneModelFactory = alarmZoneModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads by position in CREATE_TABLE order (_id, site_uid, name). site_uid is read without a
      // null check because the column is NOT NULL, while a NULL name becomes Java null.
      return alarmZoneModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getString(2)
      );
    }
  }

  final class Marshal {
    protected final ContentValues contentValues;

    /**
     * A non-null copyFrom fills all three columns, the name included even when null. Otherwise
     * only the keys later set through the setters appear in the ContentValues.
     */
    Marshal(@Nullable AlarmZoneModel copyFrom) {
      contentValues = new ContentValues();

      if (copyFrom != null) {
        _id(copyFrom._id());
        site_uid(copyFrom.site_uid());
        name(copyFrom.name());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(AlarmZoneModel._ID, _id);
      return this;
    }

    /**
     * Like the other setters, this returns the same Marshal, so column values can be chained in
     * one expression.
     */
    public Marshal site_uid(long site_uid) {
      contentValues.put(AlarmZoneModel.SITE_UID, site_uid);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(AlarmZoneModel.NAME, name);
      return this;
    }
  }

  final class Factory<T extends AlarmZoneModel> {
    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public final Creator<T> creator;

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(AlarmZoneModel copyFrom) {
      return new Marshal(copyFrom);
    }

    /**
     * The id is concatenated into the SQL as digits and no bind arguments are passed. For id 4 the
     * filter reads "alarm_zone._id=4". The table name set lets observers of alarm_zone react to
     * this query.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "select *\n"
          + "from alarm_zone\n"
          + "where alarm_zone._id=" + _id;
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("alarm_zone"));
    }

    /**
     * Both select statements return every column in table order, so they share one positional
     * Mapper type.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement select_all() {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "select *\n"
          + "from alarm_zone";
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("alarm_zone"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "delete\n"
          + "from alarm_zone\n"
          + "where alarm_zone._id=" + _id;
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("alarm_zone"));
    }

    /**
     * Removes every zone of one site rather than a single row. For example, site_uid 7 yields
     * "where alarm_zone.site_uid=7" and deletes all rows carrying 7.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "delete\n"
          + "from alarm_zone\n"
          + "where alarm_zone.site_uid=" + site_uid;
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("alarm_zone"));
    }
  }

  /**
   * Compiled once against the given database. bind sets parameter 1 to the key before each
   * execution.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from alarm_zone\n"
          + "where alarm_zone._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Same pattern as Delete_by_id, but the bound value selects by site, so one execution can remove
   * many rows.
   */
  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from alarm_zone\n"
          + "where alarm_zone.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }
}
