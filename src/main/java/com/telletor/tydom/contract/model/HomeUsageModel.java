/*
 * Describes the home_usage table, which links a home by home_uid to a usage string. It supplies
 * the same pieces as the home model: column constants and a create statement, a Factory that
 * builds query statements and mappers from one Creator, a Marshal that fills ContentValues, and
 * prepared delete statements bound on each call. The select_by_home_id query reads from both
 * tables, so its mapper also needs the home model's factory to build the home half of each row.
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

public interface HomeUsageModel {
  String TABLE_NAME = "home_usage";

  String _ID = "_id";

  String HOME_UID = "home_uid";

  String USAGE = "usage";

  /**
   * Mapper reads columns 0, 1 and 2 as _id, home_uid and usage, so this column order must match.
   */
  String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
      + "    " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
      + "    " + HOME_UID + " INTEGER NOT NULL,\n"
      + "    " + USAGE + " TEXT NOT NULL\n"
      + "  )";

  long _id();

  long home_uid();

  @NonNull
  String usage();

  interface Creator<T extends HomeUsageModel> {
    T create(long _id, long home_uid, @NonNull String usage);
  }

  final class Factory<T extends HomeUsageModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public final Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public final Marshal marshal(HomeUsageModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement select_by_id(long id) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select *\n"
          + "from home_usage\n"
          + "where home_usage._id=");
      query.append(id);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * No filter is applied. Every home is returned once per usage row that points to it, and homes
     * with no usage are left out by the inner join. Each row holds the three home columns followed
     * by usage.
     */
    public SqlDelightStatement select_by_home_id() {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select home.*, home_usage.usage\n"
          + "from home\n"
          + "join home_usage\n"
          + "on home_usage.home_uid = home._id");
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("home", "home_usage"))));
    }

    public SqlDelightStatement select_all() {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "select *\n"
          + "from home_usage");
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * home_uid goes into the SQL as literal digits, whereas the usage-based methods below pass the
     * text through the argument array.
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_id(long home_uid) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "delete\n"
          + "from home_usage\n"
          + "where home_usage.home_uid=");
      query.append(home_uid);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * The usage text is not put in the SQL. The query ends in ?1, and the string is the first and
     * only entry in the argument array, which that placeholder refers to.
     */
    @Deprecated
    public SqlDelightStatement delete_by_usage_id(@NonNull String usage) {
      List<String> argList = new ArrayList<String>();
      StringBuilder query = new StringBuilder(
          "delete\n"
          + "from home_usage\n"
          + "where home_usage.usage=");
      query.append('?').append(1);
      argList.add(usage);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    /**
     * Mixes both styles: home_uid 4 with usage "x" gives "home_uid=4 and home_usage.usage=?1" with
     * arguments ["x"]. Adding the argument before building the text works because there is only
     * one.
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_usage_id(long home_uid, @NonNull String usage) {
      List<String> argList = new ArrayList<String>();
      argList.add(usage);
      StringBuilder query = new StringBuilder(
          "delete\n"
          + "from home_usage\n"
          + "where home_usage.home_uid=");
      query.append(home_uid).append(" and home_usage.usage=").append('?').append(1);
      return new SqlDelightStatement(query.toString(), argList.toArray(new String[argList.size()]),
          Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Takes the home model's factory because select_by_home_id rows begin with home columns, which
     * that factory's Creator must turn into a home object.
     */
    public <T1 extends HomeModel, R extends Select_by_home_idModel<T1>>
    Select_by_home_idMapper<T1, R> select_by_home_idMapper(Select_by_home_idCreator<T1, R> creator,
        HomeModel.Factory<T1> homeModelFactory) {
      return new Select_by_home_idMapper<T1, R>(creator, homeModelFactory);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }
  }

  final class Mapper<T extends HomeUsageModel> implements RowMapper<T> {
    private final Factory<T> homeUsageModelFactory;

    public Mapper(Factory<T> homeUsageModelFactory) {
      this.homeUsageModelFactory = homeUsageModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return homeUsageModelFactory.creator.create(
        cursor.getLong(0),
        cursor.getLong(1),
        cursor.getString(2)
      );
    }
  }

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable HomeUsageModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.home_uid(copy.home_uid());
        this.usage(copy.usage());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal home_uid(long home_uid) {
      contentValues.put("home_uid", home_uid);
      return this;
    }

    public Marshal usage(String usage) {
      contentValues.put("usage", usage);
      return this;
    }
  }

  /**
   * The two ? placeholders are numbered 1 and 2 from left to right, so bind sets home_uid at 1 and
   * usage at 2. Bind before each run.
   */
  final class Delete_by_home_usage_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_usage_id(SQLiteDatabase database) {
      super("home_usage", database.compileStatement("delete\n"
          + "from home_usage\n"
          + "where home_usage.home_uid=? and home_usage.usage=?"));
    }

    public void bind(long home_uid, @NonNull String usage) {
      program.bindLong(1, home_uid);
      program.bindString(2, usage);
    }
  }

  final class Delete_by_usage_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_usage_id(SQLiteDatabase database) {
      super("home_usage", database.compileStatement("delete\n"
          + "from home_usage\n"
          + "where home_usage.usage=?"));
    }

    public void bind(@NonNull String usage) {
      program.bindString(1, usage);
    }
  }

  final class Delete_by_home_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_id(SQLiteDatabase database) {
      super("home_usage", database.compileStatement("delete\n"
          + "from home_usage\n"
          + "where home_usage.home_uid=?"));
    }

    public void bind(long home_uid) {
      program.bindLong(1, home_uid);
    }
  }

  /**
   * The first parameter receives the home object built from columns 0 to 2.
   */
  interface Select_by_home_idCreator<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> {
    T create(@NonNull T1 home_usage_HOME_UID_home_model_HOME_ID, @NonNull String usage);
  }

  final class Select_by_home_idMapper<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> implements RowMapper<T> {
    private final Select_by_home_idCreator<T1, T> creator;

    private final HomeModel.Factory<T1> homeModelFactory;

    public Select_by_home_idMapper(Select_by_home_idCreator<T1, T> creator,
        HomeModel.Factory<T1> homeModelFactory) {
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
        cursor.getString(3));
    }
  }

  public interface Select_by_home_idModel<T1 extends HomeModel> {
    @NonNull
    T1 home();

    @NonNull
    String usage();
  }
}
