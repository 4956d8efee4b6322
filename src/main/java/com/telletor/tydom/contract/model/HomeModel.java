/*
 * Describes the home table in SQLite: its column names and create statement, the accessors a row
 * type must supply, and helpers that build queries, turn cursor rows into objects and turn objects
 * into insert values. A caller gives Factory a Creator. Factory then produces statements and
 * mappers, and each mapper calls that same Creator for every cursor row. Marshal works the other
 * way, filling ContentValues keyed by column name. The compiled delete classes hold a prepared
 * statement that is bound on each call, while Factory's delete methods write the value straight
 * into the SQL text.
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

public interface HomeModel {
  String TABLE_NAME = "home";

  String _ID = "_id";

  String SITE_UID = "site_uid";

  String POSITION = "position";

  /**
   * Column order (_id, site_uid, position) is the order Mapper and With_allMapper rely on when
   * they read a select * or home.* row by index. Position defaults to 0 when an insert omits it.
   */
  String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
      + "    " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
      + "    " + SITE_UID + " INTEGER NOT NULL,\n"
      + "    " + POSITION + " INTEGER NOT NULL DEFAULT 0\n"
      + ")";

  long _id();

  long site_uid();

  long position();

  interface Creator<T extends HomeModel> {
    T create(long _id, long site_uid, long position);
  }

  /**
   * Holds the single Creator that every mapper built here uses, so rows from all these queries
   * become the same T.
   */
  final class Factory<T extends HomeModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(HomeModel copy) {
      return new Marshal(copy);
    }

    /**
     * The joins are inner joins, so a home appears once per matching combination of usage,
     * endpoint and group rows. For example, a home with 2 usages, 1 endpoint and 3 groups yields 6
     * rows, and a home lacking any one of them yields none. The table set lists all four tables
     * the query reads.
     */
    public SqlDelightStatement with_all() {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select home.*, home_usage.usage, home_endpoint.endpoint_uid, home_group.group_uid\n"
          + "from home\n"
          + "join home_usage\n"
          + "on home_usage.home_uid = home._id\n"
          + "join home_endpoint\n"
          + "on home_endpoint.home_uid = home._id\n"
          + "join home_group\n"
          + "on home_group.home_uid = home._id");
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("home", "home_usage",
              "home_endpoint", "home_group"))));
    }

    public SqlDelightStatement with_user() {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select home.*\n"
          + "from home");
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * The id is written into the SQL text as a number, so the argument array stays empty. For
     * example, id 7 gives "where home._id=7".
     */
    public SqlDelightStatement select_by_id(long id) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select *\n"
          + "from home\n"
          + "where home._id=");
      query.append(id);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    public SqlDelightStatement select_all() {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select *\n"
          + "from home");
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long id) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "delete\n"
          + "from home\n"
          + "where home._id=");
      query.append(id);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "delete\n"
          + "from home\n"
          + "where home.site_uid=");
      query.append(site_uid);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * The returned mapper builds the home part with this factory's Creator and the joined columns
     * with the creator passed in.
     */
    public <R extends With_allModel<T>> With_allMapper<T, R> with_allMapper(With_allCreator<T, R> creator) {
      return new With_allMapper<T, R>(creator, this);
    }

    public Mapper<T> with_userMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }
  }

  final class Mapper<T extends HomeModel> implements RowMapper<T> {
    private final Factory<T> homeModelFactory;

    public Mapper(Factory<T> homeModelFactory) {
      this.homeModelFactory = homeModelFactory;
    }

    /**
     * Reads by position, not by name. Columns 0, 1 and 2 must be _id, site_uid and position, which
     * holds for select * and home.* on this table.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return homeModelFactory.creator.create(
        cursor.getLong(0),
        cursor.getLong(1),
        cursor.getLong(2)
      );
    }
  }

  /**
   * Collects column values for an insert or update. A column is present only if its setter was
   * called, and each setter returns this so calls can be chained.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a null copy the values start empty. Otherwise all three columns, including _id, are
     * taken from the copy.
     */
    Marshal(@Nullable HomeModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.site_uid(copy.site_uid());
        this.position(copy.position());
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

    public Marshal position(long position) {
      contentValues.put("position", position);
      return this;
    }
  }

  /**
   * Prepares the delete once per database. Call bind with the site id before each run, since index
   * 1 is the only ? in the SQL.
   */
  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super("home", database.compileStatement("delete\n"
          + "from home\n"
          + "where home.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }

  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("home", database.compileStatement("delete\n"
          + "from home\n"
          + "where home._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  interface With_allCreator<T1 extends HomeModel, T extends With_allModel<T1>> {
    T create(@NonNull T1 home, @NonNull String usage, long endpoint_uid, long group_uid);
  }

  final class With_allMapper<T1 extends HomeModel, T extends With_allModel<T1>> implements RowMapper<T> {
    private final With_allCreator<T1, T> creator;

    private final Factory<T1> homeModelFactory;

    public With_allMapper(With_allCreator<T1, T> creator, Factory<T1> homeModelFactory) {
      this.creator = creator;
      this.homeModelFactory = homeModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      return creator.create(
        homeModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2)
        ),
        cursor.getString(3),
        cursor.getLong(4),
        cursor.getLong(5));
    }
  }

  interface With_allModel<T1 extends HomeModel> {
    @NonNull
    T1 home();

    @NonNull
    String usage();

    long endpoint_uid();

    long group_uid();
  }
}
