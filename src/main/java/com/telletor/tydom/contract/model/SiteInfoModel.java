/*
 * Describes the site_info table: its column names, its CREATE TABLE text and the SQL run against
 * it. Rows are read by running Factory.select_all and passing each cursor row to the Mapper from
 * select_allMapper, which reads the columns by position and hands the values to the caller's
 * Creator. Marshal collects column values into a ContentValues for inserts and updates. The
 * Delete_* and Update_* classes wrap a statement compiled once per instance; callers bind its
 * parameters before each run. The deprecated Factory methods build the same deletes and update as
 * plain SQL text instead.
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

public interface SiteInfoModel {
  /**
   * Used as the only affected table in every statement built below, so each statement reports that
   * it touches site_info alone.
   */
  String TABLE_NAME = "site_info";

  /**
   * These names match the columns in CREATE_TABLE, but Marshal and the SQL strings spell the
   * column names out as literals, so renaming a column means editing those places as well.
   */
  String _ID = "_id";

  String SITE_UID = "site_uid";

  String PRODUCT_NAME = "product_name";

  String MAC = "mac";

  String CONFIG = "config";

  String BDD_EMPTY = "bdd_empty";

  String X3D_EMPTY = "x3d_empty";

  String API_MODE = "api_mode";

  String MAIN_VERSION_SW = "main_version_sw";

  String MAIN_VERSION_HW = "main_version_hw";

  String MAIN_ID = "main_id";

  String MAIN_REFERENCE = "main_reference";

  String KEY_VERSION_SW = "key_version_sw";

  String KEY_VERSION_HW = "key_version_hw";

  String KEY_VERSION_STACK = "key_version_stack";

  String KEY_REFERENCE = "key_reference";

  String BOOT_REFERENCE = "boot_reference";

  String BOOT_VERSION = "boot_version";

  String URL_MEDIATION = "url_mediation";

  String TYDOM_FILE_VERSION = "tydom_file_version";

  String CONFIG_FILE_VERSION = "config_file_version";

  String MOM_FILE_VERSION = "mom_file_version";

  String GATEWAY_FILE_VERSION = "gateway_file_version";

  String BDD_FILE_VERSION = "bdd_file_version";

  String COLLECT_FILE_VERSION = "collect_file_version";

  String GROUPS_FILE_VERSION = "groups_file_version";

  String MOM_API_FILE_VERSION = "mom_api_file_version";

  String SCENARIO_FILE_VERSION = "scenario_file_version";

  String SITE_FILE_VERSION = "site_file_version";

  String BDD_MIG_FILE_VERSION = "bdd_mig_file_version";

  String INFO_MIG_FILE_VERSION = "info_mig_file_version";

  String PASSWORD_EMPTY = "password_empty";

  String UPDATE_AVAILABLE = "update_available";

  /**
   * The column order here fixes the cursor positions Mapper reads, from 0 for _id to 32 for
   * update_available; inserting a column mid-list shifts every later index. The nullable boolean
   * columns default to NULL so they can hold three states, while api_mode and the *_file_version
   * columns are NOT NULL DEFAULT 0, which is why Mapper reads them without a null check.
   */
  String CREATE_TABLE = "CREATE TABLE site_info (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  product_name TEXT,\n"
      + "  mac TEXT,\n"
      + "  config TEXT,\n"
      + "  bdd_empty INTEGER DEFAULT NULL,\n"
      + "  x3d_empty INTEGER DEFAULT NULL,\n"
      + "  api_mode INTEGER NOT NULL DEFAULT 0,\n"
      + "  main_version_sw TEXT,\n"
      + "  main_version_hw TEXT,\n"
      + "  main_id TEXT,\n"
      + "  main_reference TEXT,\n"
      + "  key_version_sw TEXT,\n"
      + "  key_version_hw TEXT,\n"
      + "  key_version_stack TEXT,\n"
      + "  key_reference TEXT,\n"
      + "  boot_reference TEXT,\n"
      + "  boot_version TEXT,\n"
      + "  url_mediation TEXT,\n"
      + "  tydom_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  config_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  mom_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  gateway_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  bdd_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  collect_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  groups_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  mom_api_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  scenario_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  site_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  bdd_mig_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  info_mig_file_version INTEGER NOT NULL DEFAULT 0,\n"
      + "  password_empty INTEGER DEFAULT NULL,\n"
      + "  update_available INTEGER DEFAULT NULL\n"
      + ")";

  /**
   * Has no where clause, so it empties the whole table; Delete_all compiles it.
   */
  String DELETE_ALL = "delete\n"
      + "from site_info";

  /**
   * Resets both three-state flags to NULL on every row, since there is no where clause;
   * Remove_password_and_update_information compiles it.
   */
  String REMOVE_PASSWORD_AND_UPDATE_INFORMATION = "update site_info\n"
      + "set password_empty=NULL, update_available=NULL";

  /**
   * Primary key of the row, read from cursor position 0.
   */
  long _id();

  long site_uid();

  @Nullable
  String product_name();

  @Nullable
  String mac();

  @Nullable
  String config();

  /**
   * Null when the column holds NULL; otherwise true only when the stored integer is 1, as Mapper
   * decodes it.
   */
  @Nullable
  Boolean bdd_empty();

  @Nullable
  Boolean x3d_empty();

  /**
   * A primitive because the column is NOT NULL with default 0, so a stored value is always
   * present.
   */
  boolean api_mode();

  @Nullable
  String main_version_sw();

  @Nullable
  String main_version_hw();

  @Nullable
  String main_id();

  @Nullable
  String main_reference();

  @Nullable
  String key_version_sw();

  @Nullable
  String key_version_hw();

  @Nullable
  String key_version_stack();

  @Nullable
  String key_reference();

  @Nullable
  String boot_reference();

  @Nullable
  String boot_version();

  @Nullable
  String url_mediation();

  /**
   * The *_file_version accessors return primitives because each column is NOT NULL DEFAULT 0; a
   * row inserted without them reads back 0.
   */
  long tydom_file_version();

  long config_file_version();

  long mom_file_version();

  long gateway_file_version();

  long bdd_file_version();

  long collect_file_version();

  long groups_file_version();

  long mom_api_file_version();

  long scenario_file_version();

  long site_file_version();

  long bdd_mig_file_version();

  long info_mig_file_version();

  @Nullable
  Boolean password_empty();

  @Nullable
  Boolean update_available();

  /**
   * Holds the caller's Creator, which turns raw column values into T; select_allMapper passes this
   * factory to Mapper so every mapped row is built by that Creator.
   */
  final class Factory<T extends SiteInfoModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }


    /**
     * Uses select *, so the result columns come back in CREATE_TABLE order, which is the order
     * Mapper relies on; there are no arguments.
     */
    public SqlDelightStatement select_all() {
      String sql = "select *\n"
          + "from site_info";
      return new SqlDelightStatement(sql, new String[0], Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement update_url_mediation( @Nullable String url_mediation, long _id) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("update site_info\n"
          + "set url_mediation=");
      if (url_mediation == null) {
        sql.append("null");
      } else {
        // The '?' followed by the appended 1 forms ?1, an SQLite numbered parameter that takes the
        // first entry of args.
        sql.append('?');

        sql.append(1);
        args.add(url_mediation);
      }
      sql.append("\n"
          + "where site_info._id=")
          .append(_id);
      return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id( long _id) {
      // args stays empty because the id is written into the SQL itself; for id 7 the clause reads
      // "where site_info._id=7".
      List<String> args = new ArrayList<>();
      String sql = "delete\n"
          + "from site_info\n"
          + "where site_info._id=" + _id;
      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid( long site_uid) {
      // Same pattern as delete_by_id: args stays empty and site_uid is written into the where
      // clause as decimal text.
      List<String> args = new ArrayList<>();
      String sql = "delete\n"
          + "from site_info\n"
          + "where site_info.site_uid=" + site_uid;
      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton(TABLE_NAME));
    }

    /**
     * Returns a new Mapper on each call, tied to this factory's Creator; use it only on cursors
     * from select_all or another query with the same column order.
     */
    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SiteInfoModel copy) {
      return new Marshal(copy);
    }
  }

  /**
   * The parameter order matches the table's column order, and Mapper passes values in exactly that
   * order, so a column added to the table must be added here at the same position.
   */
  interface Creator<T extends SiteInfoModel> {
    T create(long _id, long site_uid, @Nullable String product_name, @Nullable String mac, @Nullable String config, @Nullable Boolean bdd_empty, @Nullable Boolean x3d_empty, boolean api_mode, @Nullable String main_version_sw, @Nullable String main_version_hw, @Nullable String main_id, @Nullable String main_reference, @Nullable String key_version_sw, @Nullable String key_version_hw, @Nullable String key_version_stack, @Nullable String key_reference, @Nullable String boot_reference, @Nullable String boot_version, @Nullable String url_mediation, long tydom_file_version, long config_file_version, long mom_file_version, long gateway_file_version, long bdd_file_version, long collect_file_version, long groups_file_version, long mom_api_file_version, long scenario_file_version, long site_file_version, long bdd_mig_file_version, long info_mig_file_version, @Nullable Boolean password_empty, @Nullable Boolean update_available);
  }

  final class Marshal {
    /**
     * asContentValues returns this instance itself, so setter calls made after it was handed out
     * still change what the caller holds.
     */
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable SiteInfoModel copy) {
      // With a null copy nothing is set and the values stay empty.
      if (copy != null) {
        this._id(copy._id());
        this.site_uid(copy.site_uid());
        this.product_name(copy.product_name());
        this.mac(copy.mac());
        this.config(copy.config());
        this.bdd_empty(copy.bdd_empty());
        this.x3d_empty(copy.x3d_empty());
        this.api_mode(copy.api_mode());
        this.main_version_sw(copy.main_version_sw());
        this.main_version_hw(copy.main_version_hw());
        this.main_id(copy.main_id());
        this.main_reference(copy.main_reference());
        this.key_version_sw(copy.key_version_sw());
        this.key_version_hw(copy.key_version_hw());
        this.key_version_stack(copy.key_version_stack());
        this.key_reference(copy.key_reference());
        this.boot_reference(copy.boot_reference());
        this.boot_version(copy.boot_version());
        this.url_mediation(copy.url_mediation());
        this.tydom_file_version(copy.tydom_file_version());
        this.config_file_version(copy.config_file_version());
        this.mom_file_version(copy.mom_file_version());
        this.gateway_file_version(copy.gateway_file_version());
        this.bdd_file_version(copy.bdd_file_version());
        this.collect_file_version(copy.collect_file_version());
        this.groups_file_version(copy.groups_file_version());
        this.mom_api_file_version(copy.mom_api_file_version());
        this.scenario_file_version(copy.scenario_file_version());
        this.site_file_version(copy.site_file_version());
        this.bdd_mig_file_version(copy.bdd_mig_file_version());
        this.info_mig_file_version(copy.info_mig_file_version());
        this.password_empty(copy.password_empty());
        this.update_available(copy.update_available());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal site_uid(long site_uid) {
      contentValues.put("site_uid", site_uid);
      return this;
    }

    /**
     * String setters pass the value straight to ContentValues, so a null argument stores SQL NULL
     * in that column.
     */
    public Marshal product_name(String product_name) {
      contentValues.put("product_name", product_name);
      return this;
    }

    public Marshal mac(String mac) {
      contentValues.put("mac", mac);
      return this;
    }

    public Marshal config(String config) {
      contentValues.put("config", config);
      return this;
    }

    /**
     * Stores true as 1 and false as 0, and null as SQL NULL, matching how Mapper decodes the
     * column: 1 reads as true, NULL as null.
     */
    public Marshal bdd_empty(Boolean bdd_empty) {
      if (bdd_empty == null) {
        contentValues.putNull("bdd_empty");
      } else {
        contentValues.put("bdd_empty", bdd_empty ? 1 : 0);
      }
      return this;
    }

    public Marshal x3d_empty(Boolean x3d_empty) {
      if (x3d_empty == null) {
        contentValues.putNull("x3d_empty");
      } else {
        contentValues.put("x3d_empty", x3d_empty ? 1 : 0);
      }
      return this;
    }

    /**
     * Always writes 1 or 0, since the column is NOT NULL.
     */
    public Marshal api_mode(boolean api_mode) {
      contentValues.put("api_mode", api_mode ? 1 : 0);
      return this;
    }

    public Marshal main_version_sw(String main_version_sw) {
      contentValues.put("main_version_sw", main_version_sw);
      return this;
    }

    public Marshal main_version_hw(String main_version_hw) {
      contentValues.put("main_version_hw", main_version_hw);
      return this;
    }

    public Marshal main_id(String main_id) {
      contentValues.put("main_id", main_id);
      return this;
    }

    public Marshal main_reference(String main_reference) {
      contentValues.put("main_reference", main_reference);
      return this;
    }

    public Marshal key_version_sw(String key_version_sw) {
      contentValues.put("key_version_sw", key_version_sw);
      return this;
    }

    public Marshal key_version_hw(String key_version_hw) {
      contentValues.put("key_version_hw", key_version_hw);
      return this;
    }

    public Marshal key_version_stack(String key_version_stack) {
      contentValues.put("key_version_stack", key_version_stack);
      return this;
    }

    public Marshal key_reference(String key_reference) {
      contentValues.put("key_reference", key_reference);
      return this;
    }

    public Marshal boot_reference(String boot_reference) {
      contentValues.put("boot_reference", boot_reference);
      return this;
    }

    public Marshal boot_version(String boot_version) {
      contentValues.put("boot_version", boot_version);
      return this;
    }

    public Marshal url_mediation(String url_mediation) {
      contentValues.put("url_mediation", url_mediation);
      return this;
    }

    /**
     * The file-version setters write the long unchanged; a column not set here falls back to its
     * default of 0 on insert.
     */
    public Marshal tydom_file_version(long tydom_file_version) {
      contentValues.put("tydom_file_version", tydom_file_version);
      return this;
    }

    public Marshal config_file_version(long config_file_version) {
      contentValues.put("config_file_version", config_file_version);
      return this;
    }

    public Marshal mom_file_version(long mom_file_version) {
      contentValues.put("mom_file_version", mom_file_version);
      return this;
    }

    public Marshal gateway_file_version(long gateway_file_version) {
      contentValues.put("gateway_file_version", gateway_file_version);
      return this;
    }

    public Marshal bdd_file_version(long bdd_file_version) {
      contentValues.put("bdd_file_version", bdd_file_version);
      return this;
    }

    public Marshal collect_file_version(long collect_file_version) {
      contentValues.put("collect_file_version", collect_file_version);
      return this;
    }

    public Marshal groups_file_version(long groups_file_version) {
      contentValues.put("groups_file_version", groups_file_version);
      return this;
    }

    public Marshal mom_api_file_version(long mom_api_file_version) {
      contentValues.put("mom_api_file_version", mom_api_file_version);
      return this;
    }

    public Marshal scenario_file_version(long scenario_file_version) {
      contentValues.put("scenario_file_version", scenario_file_version);
      return this;
    }

    public Marshal site_file_version(long site_file_version) {
      contentValues.put("site_file_version", site_file_version);
      return this;
    }

    public Marshal bdd_mig_file_version(long bdd_mig_file_version) {
      contentValues.put("bdd_mig_file_version", bdd_mig_file_version);
      return this;
    }

    public Marshal info_mig_file_version(long info_mig_file_version) {
      contentValues.put("info_mig_file_version", info_mig_file_version);
      return this;
    }

    /**
     * Same three-state encoding as bdd_empty; Remove_password_and_update_information resets this
     * column to NULL for every row.
     */
    public Marshal password_empty(Boolean password_empty) {
      if (password_empty == null) {
        contentValues.putNull("password_empty");
      } else {
        contentValues.put("password_empty", password_empty ? 1 : 0);
      }
      return this;
    }

    public Marshal update_available(Boolean update_available) {
      if (update_available == null) {
        contentValues.putNull("update_available");
      } else {
        contentValues.put("update_available", update_available ? 1 : 0);
      }
      return this;
    }
  }

  /**
   * Converts one cursor row into T through the factory's Creator; holds no state besides that
   * factory, so one instance can map any number of rows.
   */
  final class Mapper<T extends SiteInfoModel> implements RowMapper<T> {
    private final Factory<T> siteInfoModelFactory;

    public Mapper(Factory<T> siteInfoModelFactory) {
      this.siteInfoModelFactory = siteInfoModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return siteInfoModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getInt(5) == 1,
          cursor.isNull(6) ? null : cursor.getInt(6) == 1,
          cursor.getInt(7) == 1,
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getString(9),
          cursor.isNull(10) ? null : cursor.getString(10),
          cursor.isNull(11) ? null : cursor.getString(11),
          cursor.isNull(12) ? null : cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getString(13),
          cursor.isNull(14) ? null : cursor.getString(14),
          cursor.isNull(15) ? null : cursor.getString(15),
          cursor.isNull(16) ? null : cursor.getString(16),
          cursor.isNull(17) ? null : cursor.getString(17),
          cursor.isNull(18) ? null : cursor.getString(18),
          cursor.getLong(19),
          cursor.getLong(20),
          cursor.getLong(21),
          cursor.getLong(22),
          cursor.getLong(23),
          cursor.getLong(24),
          cursor.getLong(25),
          cursor.getLong(26),
          cursor.getLong(27),
          cursor.getLong(28),
          cursor.getLong(29),
          cursor.getLong(30),
          cursor.isNull(31) ? null : cursor.getInt(31) == 1,
          cursor.isNull(32) ? null : cursor.getInt(32) == 1
      );
    }
  }

  /**
   * Compiles DELETE_ALL once in the constructor; the instance can be run repeatedly without
   * compiling again.
   */
  final class Delete_all extends SqlDelightCompiledStatement.Delete {
    public Delete_all(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(DELETE_ALL));
    }
  }

  /**
   * The id is supplied through bind; if bind is not called, SQLite treats the ? as NULL, which
   * matches no row, so nothing is deleted.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement("delete\n"
          + "from site_info\n"
          + "where site_info._id=?"));
    }

    public void bind( long _id) {
      // Index 1 is the only placeholder, the _id in the where clause.
      program.bindLong(1, _id);
    }
  }

  /**
   * Same shape as Delete_by_id, with site_uid in the where clause; every row sharing that site_uid
   * is removed.
   */
  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement("delete\n"
          + "from site_info\n"
          + "where site_info.site_uid=?"));
    }

    public void bind( long site_uid) {
      program.bindLong(1, site_uid);
    }
  }

  final class Update_url_mediation extends SqlDelightCompiledStatement.Update {
    public Update_url_mediation(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement("update site_info\n"
          + "set url_mediation=?\n"
          + "where site_info._id=?"));
    }

    /**
     * A null url is bound with bindNull, because Android's bindString rejects a null value; this
     * keeps SQL NULL reachable through this statement.
     */
    public void bind( @Nullable String url_mediation, long _id) {
      if (url_mediation == null) {
        program.bindNull(1);
      } else {
        program.bindString(1, url_mediation);
      }
      // Index 2 is the _id placeholder in the where clause; index 1 is the new url.
      program.bindLong(2, _id);
    }
  }

  /**
   * Needs no bind because its SQL has no placeholders; each run clears the two flags on every row.
   */
  final class Remove_password_and_update_information extends SqlDelightCompiledStatement.Update {
    public Remove_password_and_update_information(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(REMOVE_PASSWORD_AND_UPDATE_INFORMATION));
    }
  }
}
