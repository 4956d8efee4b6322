/*
 * Describes the group_ table and builds the SQL that reads and deletes its rows. Each row carries
 * a site id, display fields, an all-group flag, a usage and type, and an optional widget behavior.
 * Factory wraps a Creator and returns mappers that rebuild model objects from cursor columns by
 * position; with_userMapper extends this to rows of group_ joined with group_user. Query methods
 * return SqlDelightStatement objects, writing numeric values into the SQL text and passing the
 * usage string as a bound argument, while the Delete classes compile once and bind values per run.
 * Marshal fills ContentValues for writes.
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

public interface GroupModel {
  String TABLE_NAME = "group_";

  String _ID = "_id";

  String SITE_UID = "site_uid";

  String NAME = "name";

  String PICTO = "picto";

  String GROUP_ALL = "group_all";

  String USAGE = "usage";

  String TYPE = "type";

  String WIDGET_BEHAVIOR = "widget_behavior";

  /**
   * The mappers read columns 0–7 in exactly this order, so any column change here must be mirrored
   * in Mapper.map and With_userMapper.map. group_all defaults to 0 when an insert leaves it out.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE group_ (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  name TEXT NOT NULL,\n"
      + "  picto TEXT NOT NULL,\n"
      + "  group_all INTEGER NOT NULL DEFAULT 0,\n"
      + "  usage TEXT NOT NULL,\n"
      + "  type TEXT NOT NULL,\n"
      + "  widget_behavior TEXT\n"
      + ")";

  long _id();

  long site_uid();

  @NonNull
  String name();

  @NonNull
  String picto();

  boolean group_all();

  @NonNull String usage();

  @NonNull
  String type();

  @Nullable
  String widget_behavior();

  interface Creator<T extends GroupModel> {
    T create(long _id, long site_uid, @NonNull String name, @NonNull String picto,
        boolean group_all, @NonNull String usage, @NonNull String type, @Nullable String widget);
  }

  /**
   * Accumulates column values for an insert or update. Each setter returns this for chaining, and
   * columns never set are left out of the ContentValues.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable GroupModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.site_uid(copy.site_uid());
        this.name(copy.name());
        this.picto(copy.picto());
        this.group_all(copy.group_all());
        this.usage(copy.usage());
        this.type(copy.type());
        this.widget_behavior(copy.widget_behavior());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(GroupModel._ID, _id);
      return this;
    }

    public Marshal site_uid(long site_uid) {
      contentValues.put(GroupModel.SITE_UID, site_uid);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(GroupModel.NAME, name);
      return this;
    }

    public Marshal picto(String picto) {
        contentValues.put(GroupModel.PICTO, picto);
        return this;
    }

    /**
     * Stored as 1 or 0 because SQLite has no boolean type; the mappers turn only a 1 back into
     * true.
     */
    public Marshal group_all(boolean group_all) {
        contentValues.put(GroupModel.GROUP_ALL, group_all ? Integer.valueOf(1) : Integer.valueOf(0));
        return this;
    }

    public Marshal usage(String usage) {
        contentValues.put(GroupModel.USAGE, usage);
        return this;
    }

    public Marshal type(String type) {
      contentValues.put(GroupModel.TYPE, type);
      return this;
    }

    /**
     * A null argument is stored as SQL NULL, which the nullable widget_behavior column accepts.
     */
    public Marshal widget_behavior(String widget) {
      contentValues.put(GroupModel.WIDGET_BEHAVIOR, widget);
      return this;
    }
  }

  final class Mapper<T extends GroupModel> implements RowMapper<T> {
    private final Factory<T> groupModelFactory;

    public Mapper(Factory<T> groupModelFactory) {
      this.groupModelFactory = groupModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Positional read matching CREATE_TABLE. Index 4 is true only when it equals 1, and index 7
      // is checked for NULL because widget_behavior may be absent.
      return groupModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.getInt(4) == 1,
          cursor.getString(5),
          cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7)
      );
    }
  }

  final class Factory<T extends GroupModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * The id goes into the SQL as decimal text, so no arguments are bound; for _id 5 the query
     * ends in group_._id=5.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_\n"
          + "where group_._id=");
      query.append(_id);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_"));
    }

    /**
     * Passes this factory as the group half, so both halves of a joined row are built by creators
     * the caller supplies.
     */
    public <T2 extends GroupUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R> with_userMapper(With_userCreator<T, T2, R> creator, GroupUserModel.Factory<T2> groupUserFactory) {
        return new With_userMapper<T, T2, R>(creator, this, groupUserFactory);
    }

    /**
     * select * over the join returns the eight group_ columns followed by the group_user columns,
     * one row per matching group_user row. Groups with no group_user row are left out, since this
     * is an inner join.
     */
    public SqlDelightStatement with_user() {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
              + "from group_\n"
              + "join group_user\n"
              + "on group_._id = group_user.group_uid");
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
              Collections.unmodifiableSet(new LinkedHashSet<>(
                      Arrays.asList("group_", "group_user"))));
    }

    /**
     * The site id is embedded as text while usage is bound through ?1. For site 3 and usage
     * "light", the SQL ends in site_uid=3 and group_.group_all=1 AND group_.usage=?1, and args
     * holds that one string. Only groups flagged group_all are returned.
     */
    public SqlDelightStatement select_all_grp_by_usage(long site_uid, @NonNull String usage) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_\n"
          + "where group_.site_uid=");
      query.append(site_uid);
      query.append(" and group_.group_all=1 AND group_.usage=?1");
      args.add(usage);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_"));
    }

    public SqlDelightStatement select_all() {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_");
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_"));
    }

    /**
     * Same delete as Delete_by_id, with the id embedded in the text instead of bound.
     */
    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete\n"
          + "from group_\n"
          + "where group_._id=");
      query.append(_id);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete\n"
          + "from group_\n"
          + "where group_.site_uid=");
      query.append(site_uid);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_"));
    }

    /**
     * All three queries select every group_ column in table order, so they share the one Mapper
     * type.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_all_grp_by_usageMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(GroupModel copy) {
      return new Marshal(copy);
    }
  }

    interface With_userModel<T1 extends GroupModel, T3 extends GroupUserModel> {
        @NonNull
        T1 group_();
        @NonNull
        T3 group_user();
    }

    /**
     * Reads indexes 0–7 as the group and 8–11 as the group_user values. Any change to either
     * table's column count moves these indexes.
     */
    final class With_userMapper<T1 extends GroupModel, T2 extends GroupUserModel, T extends With_userModel<T1, T2>> implements RowMapper<T> {
        private final With_userCreator<T1, T2, T> creator;

        private final Factory<T1> groupModelFactory;
        private final GroupUserModel.Factory<T2> groupUserModelFactory;

        public With_userMapper(With_userCreator<T1, T2, T> creator, Factory<T1> groupModelFactory, GroupUserModel.Factory<T2> groupUserModelFactory) {
            this.creator = creator;

            this.groupModelFactory = groupModelFactory;
            this.groupUserModelFactory = groupUserModelFactory;
        }

        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            // group_all at index 4 counts as true only for 1, and widget_behavior at index 7
            // becomes null when the column is NULL.
            return creator.create(
                    groupModelFactory.creator.create(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getInt(4) == 1,
                            cursor.getString(5),
                            cursor.getString(6),
                            cursor.isNull(7) ? null : cursor.getString(7)
                    ),
                    groupUserModelFactory.creator.create(
                            cursor.getLong(8),
                            cursor.getLong(9),
                            cursor.getInt(10) == 1,
                            cursor.getLong(11)
                    )
            );
        }
    }

    interface With_userCreator<T1 extends GroupModel, T2 extends GroupUserModel, T extends With_userModel<T1,T2>> {
        T create(@NonNull T1 group_, @NonNull T2 group_user);
    }

  /**
   * Compiled once per database; bind sets placeholder 1, which is 1-based, and must come before
   * each execution.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super(GroupModel.TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from group_\n"
          + "where group_._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Deletes all groups of one site at once; bind supplies the site id for placeholder 1.
   */
  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super(GroupModel.TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from group_\n"
          + "where group_.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }
}
