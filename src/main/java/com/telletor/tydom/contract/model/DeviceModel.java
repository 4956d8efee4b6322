/*
 * Defines the device table's schema, column names and statements, and how its rows map to objects.
 * Callers supply a Creator to build a Factory, which then produces SqlDelightStatement queries and
 * Mapper instances that read cursor rows back through that same Creator. Writes go through
 * Marshal, which fills ContentValues, or through the compiled Delete_by_id and Delete_by_site_uid
 * statements, which need bind before they run. With_userMapper and its two interfaces handle the
 * join with device_user, building a device and a DeviceUserModel for each row.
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

public interface DeviceModel {
  String TABLE_NAME = "device";

  String _ID = "_id";

  String SITE_UID = "site_uid";

  String DEVICE_ID = "device_id";

  String NAME = "name";

  String PICTO = "picto";

  /**
   * Column order here fixes the cursor positions the mappers read: _id 0, site_uid 1, device_id 2,
   * name 3, picto 4, because select * returns columns in table order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  device_id INTEGER NOT NULL,\n"
      + "  name TEXT,\n"
      + "  picto TEXT\n"
      + ")";

  long _id();

  long site_uid();

  long device_id();

  @Nullable
  String name();

  @Nullable
  String picto();

  /**
   * Collects column values for an insert or update; each setter puts one key and returns this for
   * chaining, and calling a setter again replaces the earlier value for that column.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a copy, all five columns are filled from it; with null the values start empty and only
     * the columns set afterwards are written.
     */
    Marshal(@Nullable DeviceModel copy) {
      if (copy != null) {
        _id(copy._id());
        site_uid(copy.site_uid());
        device_id(copy.device_id());
        name(copy.name());
        picto(copy.picto());
      }
    }

    /**
     * Returns the same ContentValues the setters write to, so setter calls made after this one
     * still change it.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal site_uid(long site_uid) {
      contentValues.put(SITE_UID, site_uid);
      return this;
    }

    public Marshal device_id(long device_id) {
      contentValues.put(DEVICE_ID, device_id);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(NAME, name);
      return this;
    }

    public Marshal picto(String picto) {
      contentValues.put(PICTO, picto);
      return this;
    }
  }

  /**
   * Compiles the delete once against the given database, so each run only needs a fresh bind of
   * the single ? placeholder.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("device", database.compileStatement(""
          + "delete\n"
          + "from device\n"
          + "where device._id=?"));
    }

    /**
     * SQLite bind positions start at 1, so index 1 is the only ? in the where clause.
     */
    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super("device", database.compileStatement(""
          + "delete\n"
          + "from device\n"
          + "where device.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }

  interface Creator<T extends DeviceModel> {
    T create(long _id, @NonNull long site_uid, @NonNull long device_id, @Nullable String name, @Nullable String picto);
  }

  final class Mapper<T extends DeviceModel> implements RowMapper<T> {
    private final Factory<T> deviceModelFactory;

    public Mapper(Factory<T> deviceModelFactory) {
      this.deviceModelFactory = deviceModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads columns by position in CREATE_TABLE order, so it fits only queries that return the
      // device columns first; name and picto come back as null when the column is NULL.
      return deviceModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4)
      );
    }
  }

  /**
   * Holds the Creator shared by every mapper this factory hands out, so all rows are built by the
   * same code.
   */
  final class Factory<T extends DeviceModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal(DeviceModel copy) {
      return new Marshal(copy);
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from device\n"
          + "where device._id=" + _id, mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from device\n"
          + "where device.site_uid=" + site_uid, mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public SqlDelightStatement select_by_id(long _id) {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from device\n"
          + "where device._id=" + _id, mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<>(this);
    }

    /**
     * Ids are written straight into the SQL text, so the argument array is empty; for site_uid 3
     * and device_id 7 the where clause reads device.site_uid=3 and device.device_id=7.
     */
    public SqlDelightStatement select_by_site_uid_and_device_id(long site_uid, long device_id) {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from device\n"
          + "where device.site_uid=" + site_uid + " and device.device_id=" + device_id, mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_by_site_uid_and_device_idMapper() {
      return new Mapper<>(this);
    }

    public SqlDelightStatement select_all() {
      List<String> mapperStatementArgs = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from device", mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<>(this);
    }

    public SqlDelightStatement with_user() {
      List<String> mapperStatementArgs = new ArrayList<>();
      // The affected-table set names both joined tables, device first and device_user second.
      return new SqlDelightStatement("select *\n"
          + "from device\n"
          + "join device_user\n"
          + "on device._id = device_user.device_uid", mapperStatementArgs.toArray(new String[mapperStatementArgs.size()]), Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("device","device_user"))));
    }

    /**
     * The caller provides both the pairing creator and the device_user factory; this factory
     * supplies the device side.
     */
    public <T2 extends DeviceUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R> with_userMapper(With_userCreator<T, T2, R> with_userCreator,DeviceUserModel.Factory<T2> deviceUserModelFactory) {
      return new With_userMapper<>(with_userCreator, this, deviceUserModelFactory);
    }
  }

  
  final class With_userMapper<T1 extends DeviceModel, T2 extends DeviceUserModel, T extends With_userModel<T1, T2>> implements RowMapper<T>{
    private final With_userCreator<T1, T2, T> creator;
    private final Factory<T1> deviceModelFactory;
    private final DeviceUserModel.Factory<T2> deviceUserModelFactory;

    public With_userMapper(With_userCreator<T1, T2, T> creator,Factory<T1> deviceModelFactory,DeviceUserModel.Factory<T2> deviceUserModelFactory) {
      this.creator = creator;
      this.deviceModelFactory = deviceModelFactory;
      this.deviceUserModelFactory = deviceUserModelFactory;
    }

    @NonNull
    @Override
    public T map(@NonNull Cursor cursor) {
      // Relies on select * over the join returning the five device columns at 0 to 4, followed by
      // the three device_user columns at 5 to 7 in their table order: _id, device_uid and
      // position.
      return creator.create(
          deviceModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4)
      ),
          deviceUserModelFactory.creator.create(
          cursor.getLong(5),
          cursor.getLong(6),
          cursor.getLong(7)
      ));
    }
  }

  interface With_userCreator<T1 extends DeviceModel, T2 extends DeviceUserModel, T extends With_userModel<T1, T2>> {
    T create(@NonNull T1 device,@NonNull T2 device_user);
  }

  interface With_userModel<T1 extends DeviceModel, T2 extends DeviceUserModel> {
    @NonNull
    T1 device();

    @NonNull
    T2 device_user();
  }

}
