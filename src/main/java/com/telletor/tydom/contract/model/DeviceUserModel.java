/*
 * Defines the device_user table's schema, column names and statements, and how its rows map to
 * objects. A caller-supplied Creator is held by Factory, whose Mapper rebuilds each row through
 * it. Marshal fills ContentValues for writes, and the compiled Delete_by_device_uid removes every
 * row for one device_uid once it is bound.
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

public interface DeviceUserModel {
  String TABLE_NAME = "device_user";

  String _ID = "_id";

  String DEVICE_UID = "device_uid";

  String POSITION = "position";

  /**
   * Column order fixes the cursor positions read below and by the device join mapper: _id,
   * device_uid, position.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device_user (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  device_uid INTEGER NOT NULL,\n"
      + "  position INTEGER NOT NULL\n"
      + ")";

  long _id();

  long device_uid();

  long position();

  /**
   * Gathers column values for a write; a copy fills all three columns, null leaves the values
   * empty, and each setter returns this so calls chain.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable DeviceUserModel copy) {
      if (copy != null) {
        _id(copy._id());
        device_uid(copy.device_uid());
        position(copy.position());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal device_uid(long device_uid) {
      contentValues.put(DEVICE_UID, device_uid);
      return this;
    }

    public Marshal position(long position) {
      contentValues.put(POSITION, position);
      return this;
    }
  }

  /**
   * Compiled once for the given database; each run needs bind first to set the device_uid.
   */
  final class Delete_by_device_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_device_uid(SQLiteDatabase database) {
      super("device_user", database.compileStatement(""
          + "delete\n"
          + "from device_user\n"
          + "where device_user.device_uid=?"));
    }

    public void bind(long device_uid) {
      // Index 1 is the single ? placeholder, since SQLite bind positions are 1-based.
      program.bindLong(1, device_uid);
    }
  }

  interface Creator<T extends DeviceUserModel> {
    T create(long _id, long device_uid, long position);
  }

  final class Mapper<T extends DeviceUserModel> implements RowMapper<T> {
    private final Factory<T> deviceUserModelFactory;

    public Mapper(Factory<T> deviceUserModelFactory) {
      this.deviceUserModelFactory = deviceUserModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Positions 0, 1 and 2 follow CREATE_TABLE order, which select * from device_user preserves.
      return deviceUserModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2)
      );
    }
  }

  /**
   * Holds the Creator that each Mapper from select_allMapper uses to build rows.
   */
  final class Factory<T extends DeviceUserModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal(DeviceUserModel copy) {
      return new Marshal(copy);
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public SqlDelightStatement delete_by_device_uid(long device_uid) {
      List<String> mapperStatementArgs = new ArrayList<>();
      // The id is concatenated into the SQL, leaving the argument array empty; device_uid 5 yields
      // where device_user.device_uid=5.
      return new SqlDelightStatement("delete\n"
          + "from device_user\n"
          + "where device_user.device_uid=" + device_uid, mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public SqlDelightStatement select_all() {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from device_user", mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<>(this);
    }
  }

}
