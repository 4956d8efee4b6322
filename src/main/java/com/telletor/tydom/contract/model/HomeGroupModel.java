/*
 * Defines the home_group link table, which pairs a home_uid with a group_uid, and the SQLite code
 * around it. Factory stores the caller's Creator and returns SQL statements and mappers. Mapper
 * builds plain link objects from select rows by column position, while Select_by_home_idMapper
 * builds a home object from the first three joined columns and pairs it with group_uid. Marshal
 * collects values for inserts and updates, and the compiled Delete_* classes take their arguments
 * through bind before each run. The table allows duplicate pairs, so a delete can remove more than
 * one row.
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

@SuppressWarnings("all")
public interface HomeGroupModel {
  String TABLE_NAME = "home_group";

  String _ID = "_id";

  String HOME_UID = "home_uid";

  String GROUP_UID = "group_uid";

  /**
   * Both link columns are NOT NULL without defaults, so an insert must set home_uid and group_uid.
   */
  String CREATE_TABLE = "CREATE TABLE home_group (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  home_uid INTEGER NOT NULL,\n"
      + "  group_uid INTEGER NOT NULL\n"
      + ")";

  long _id();

  long home_uid();

  long group_uid();

  interface Creator<T extends HomeGroupModel> {
    T create(long _id, long home_uid, long group_uid);
  }

  final class Mapper<T extends HomeGroupModel> implements RowMapper<T> {
    private final HomeGroupModel.Factory<T> homeGroupModelFactory;

    public Mapper(HomeGroupModel.Factory<T> homeGroupModelFactory) {
      this.homeGroupModelFactory = homeGroupModelFactory;
    }

    /**
     * Reads columns 0 to 2 by position, so the cursor must return _id, home_uid and group_uid in
     * the CREATE_TABLE order.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return homeGroupModelFactory.creator.create(
          cursor.getLong(0), 
          cursor.getLong(1), 
          cursor.getLong(2));
    }
  }

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy fills in all three columns, _id included; with null nothing is set.
     */
    Marshal(@Nullable HomeGroupModel copy) {
      if (copy != null) {
        _id(copy._id());
        home_uid(copy.home_uid());
        group_uid(copy.group_uid());
      }
    }

    /**
     * Returns the live map rather than a copy, so later setter calls still affect it.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public HomeGroupModel.Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public HomeGroupModel.Marshal home_uid(long home_uid) {
      contentValues.put("home_uid", home_uid);
      return this;
    }

    public HomeGroupModel.Marshal group_uid(long group_uid) {
      contentValues.put("group_uid", group_uid);
      return this;
    }
  }

  final class Factory<T extends HomeGroupModel> {
    public final HomeGroupModel.Creator<T> creator;

    public Factory(HomeGroupModel.Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Same positional Mapper as select_allMapper, since select_by_id returns full home_group rows.
     */
    public HomeGroupModel.Mapper<T> select_by_idMapper() {
      return new HomeGroupModel.Mapper<T>(this);
    }

    public HomeGroupModel.Mapper<T> select_allMapper() {
      return new HomeGroupModel.Mapper<T>(this);
    }

    /**
     * The id is written into the SQL as decimal text, so the argument array is empty; at most one
     * row matches, because _id is the primary key.
     */
    public SqlDelightStatement select_by_id(
        long _id) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("select *\n"
        + "from home_group\n"
        + "where home_group._id=" + _id, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_group")
      );
    }

    /**
     * The mapper uses homeModelFactory's creator for the home columns and the given creator for
     * the combined row.
     */
    public <T1 extends HomeModel, R extends Select_by_home_idModel<T1>> HomeGroupModel.Select_by_home_idMapper<T1, R> select_by_home_idMapper(
        HomeGroupModel.Select_by_home_idCreator<T1, R> creator, HomeModel.Factory<T1> homeModelFactory) {
      return new HomeGroupModel.Select_by_home_idMapper<T1, R>(creator, homeModelFactory);
    }

    /**
     * Takes no home id and returns every home/group pairing. The inner joins drop links whose home
     * row or group_ row is absent, and a home with several groups appears once per group.
     */
    public SqlDelightStatement select_by_home_id() {
      return new SqlDelightStatement("select home.*, home_group.group_uid\n"
        + "from home\n"
        + "join home_group\n"
        + "on home_group.home_uid = home._id\n"
        + "join group_\n"
        + "on home_group.group_uid = group_._id", 
          new String[0],
        Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("home", "home_group", "group_")))
      );
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\n"
        + "from home_group", 
          new String[0],
        Collections.<String>singleton("home_group")
      );
    }

    @Deprecated
    public HomeGroupModel.Marshal marshal() {
      return new HomeGroupModel.Marshal(null);
    }

    @Deprecated
    public HomeGroupModel.Marshal marshal(HomeGroupModel copy) {
      return new HomeGroupModel.Marshal(copy);
    }

    /**
     * Deletes every group link of one home; for example, home_uid 3 becomes "where
     * home_group.home_uid=3".
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_id(
        long home_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_group\n"
        + "where home_group.home_uid=" + home_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_group")
      );
    }

    @Deprecated
    public SqlDelightStatement delete_by_group_id(
        long group_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_group\n"
        + "where home_group.group_uid=" + group_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_group")
      );
    }

    /**
     * Removes only the rows that match both ids, including any duplicates of that pair.
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_group_id(
        long home_uid, long group_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_group\n"
        + "where home_group.home_uid=" + home_uid + " "
        + "and home_group.group_uid=" + group_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_group")
      );
    }

    /**
     * The subquery returns group_uid only if some home in site_uid links to it, and the outer
     * delete then removes that group's links from every home, whatever its site. Example: with
     * site 2 and group 8, where home 4 (site 2) and home 6 (site 3) both link group 8, both rows
     * are deleted; if no home in site 2 links group 8, nothing is deleted.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_home_group_uid(
        long site_uid, long group_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete from home_group where home_group.group_uid in (select home_group.group_uid\n"
        + "from home join home_group on home_group.home_uid=home._id\n"
        + "where home.site_uid=" + site_uid + " "
        + "and home_group.group_uid=" + group_uid + ")", 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_group")
      );
    }
  }

  /**
   * bind sets parameter 1 to home_uid and parameter 2 to group_uid, matching the order of the ?
   * marks.
   */
  final class Delete_by_home_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_group_id(SQLiteDatabase database) {
      super("home_group", database.compileStatement("delete\n"
        + "from home_group\n"
        + "where home_group.home_uid=? and home_group.group_uid=?"));
    }

    public void bind(long home_uid, long group_uid) {
      program.bindLong(1, home_uid);
      program.bindLong(2, group_uid);
    }
  }

  final class Delete_by_home_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_id(SQLiteDatabase database) {
      super("home_group", database.compileStatement("delete\n"
        + "from home_group\n"
        + "where home_group.home_uid=?"));
    }

    public void bind(long home_uid) {
      program.bindLong(1, home_uid);
    }
  }

  final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_id(SQLiteDatabase database) {
      super("home_group", database.compileStatement("delete\n"
        + "from home_group\n"
        + "where home_group.group_uid=?"));
    }

    public void bind(long group_uid) {
      program.bindLong(1, group_uid);
    }
  }

  /**
   * Compiled form of delete_by_site_home_group_uid, with the same outcome across sites. Parameter
   * 1 is site_uid and parameter 2 is group_uid.
   */
  final class Delete_by_site_home_group_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_home_group_uid(SQLiteDatabase database) {
      super("home_group", database.compileStatement("delete from home_group where home_group.group_uid in (select home_group.group_uid\n"
        + "from home join home_group on home_group.home_uid=home._id\n"
        + "where home.site_uid=? and home_group.group_uid=?)"));
    }

    public void bind(long site_uid, long group_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, group_uid);
    }
  }

  /**
   * Shape of one select_by_home_id row: the full home record plus the linked group_uid.
   */
  interface Select_by_home_idModel<T1 extends HomeModel> {
    @NonNull
    T1 home();

    long group_uid();
  }

  final class Select_by_home_idMapper<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> implements RowMapper<T> {
    private final HomeGroupModel.Select_by_home_idCreator<T1, T> creator;

    private final HomeModel.Factory<T1> homeModelFactory;

    public Select_by_home_idMapper(HomeGroupModel.Select_by_home_idCreator<T1, T> creator, HomeModel.Factory<T1> homeModelFactory) {
      this.creator = creator;
      this.homeModelFactory = homeModelFactory;
    }

    /**
     * Columns 0 to 2 are the three home.* values, passed to the home creator in order, and column
     * 3 is group_uid. A wider home table would shift group_uid past index 3.
     */
    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      return creator.create(
          homeModelFactory.creator.create(
          cursor.getLong(0), 
          cursor.getLong(1), 
          cursor.getLong(2)), 
          cursor.getLong(3)
      );
    }
  }

  /**
   * Builds one result row from an already-mapped home and its group_uid.
   */
  interface Select_by_home_idCreator<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> {
    T create(@NonNull T1 home, long group_uid);
  }
}
