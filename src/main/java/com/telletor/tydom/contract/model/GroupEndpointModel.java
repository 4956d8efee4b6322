/*
 * Describes the group_endpoint link table, which pairs a group id with an endpoint id, and builds
 * the SQL that reads and deletes those links. Factory holds a Creator and hands out Mapper
 * instances that turn cursor rows into model objects by column position, so each query must return
 * columns in table order. The query methods return SqlDelightStatement objects with the id values
 * written straight into the SQL text. The nested Delete classes instead compile a statement once
 * per database and take their values through bind before each run. Marshal collects column values
 * into ContentValues for writes.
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

public interface GroupEndpointModel {
  String TABLE_NAME = "group_endpoint";

  String _ID = "_id";

  String GROUP_UID = "group_uid";

  String ENDPOINT_UID = "endpoint_uid";

  /**
   * select * returns columns in this order, and Mapper reads positions 0, 1 and 2 as _id,
   * group_uid and endpoint_uid. Adding or reordering columns means changing Mapper.map as well.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE group_endpoint (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  group_uid INTEGER NOT NULL,\n"
      + "  endpoint_uid INTEGER NOT NULL\n"
      + ")";

  long _id();

  long group_uid();

  long endpoint_uid();

  interface Creator<T extends GroupEndpointModel> {
    T create(long _id, long group_uid, long endpoint_uid);
  }

  /**
   * Builds ContentValues one column at a time. Each setter returns this so calls can be chained,
   * and a column that is never set is simply absent from the result.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a model to copy, all three columns are prefilled; with null, the ContentValues starts
     * empty. The constructor is package-private, so outside code reaches it through
     * Factory.marshal.
     */
    Marshal(@Nullable GroupEndpointModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.group_uid(copy.group_uid());
        this.endpoint_uid(copy.endpoint_uid());
      }
    }

    /**
     * Returns the same ContentValues object the setters write to, so later setter calls still
     * change what the caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(GroupEndpointModel._ID, _id);
      return this;
    }

    public Marshal group_uid(long group_uid) {
      contentValues.put(GroupEndpointModel.GROUP_UID, group_uid);
      return this;
    }

    public Marshal endpoint_uid(long endpoint_uid) {
      contentValues.put(GroupEndpointModel.ENDPOINT_UID, endpoint_uid);
      return this;
    }
  }

  final class Mapper<T extends GroupEndpointModel> implements RowMapper<T> {
    private final Factory<T> groupEndpointModelFactory;

    public Mapper(Factory<T> groupEndpointModelFactory) {
      this.groupEndpointModelFactory = groupEndpointModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads by index, so the statement must yield _id, group_uid and endpoint_uid as its first
      // three columns, as select * on this table does.
      return groupEndpointModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2)
      );
    }
  }

  final class Factory<T extends GroupEndpointModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * The id is appended as decimal text, so args stays empty; for _id 42 the SQL ends in
     * group_endpoint._id=42. The singleton set names the only table the statement reads.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_endpoint\n"
          + "where group_endpoint._id=");
      query.append(_id);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    public <T1 extends GroupModel, T3 extends GroupUserModel, R extends Select_by_group_idModel<T1, T3>> Select_by_group_idMapper<T1, T3, R> select_by_group_idMapper(Select_by_group_idCreator<T1,T3, R> creator, GroupModel.Factory<T1> groupModelFactory, GroupUserModel.Factory<T3> groupUserModelFactory) {
        return new Select_by_group_idMapper<T1,T3, R>(creator, groupModelFactory, groupUserModelFactory);
    }

    /**
     * Has no where clause. It returns one row for every pairing of a group's group_user rows with
     * its group_endpoint rows, so a group with 2 user rows and 3 endpoint rows yields 6 rows.
     * Columns come out as the group_ columns, then group_endpoint.group_uid, then the group_user
     * columns, which is the layout Select_by_group_idMapper reads.
     */
    public SqlDelightStatement select_by_group_id() {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select group_.*, group_endpoint.group_uid, group_user.*\n"
              + "from group_\n"
              + "join group_user\n"
              + "on group_._id = group_user.group_uid\n"
              + "join group_endpoint\n"
              + "on group_endpoint.group_uid = group_._id");
      // The LinkedHashSet keeps the three table names in insertion order, and the unmodifiable
      // wrapper stops callers from changing them.
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
              Collections.unmodifiableSet(new LinkedHashSet<>(
                      Arrays.asList("group_", "group_user", TABLE_NAME))));
    }

    public SqlDelightStatement select_by_endpoint_uid(long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_endpoint\n"
          + "where group_endpoint.endpoint_uid=");
      query.append(endpoint_uid);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    public SqlDelightStatement select_all() {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("select *\n"
          + "from group_endpoint");
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    /**
     * Builds the same delete as Delete_by_group_id, but with the value embedded in the text rather
     * than bound.
     */
    @Deprecated
    public SqlDelightStatement delete_by_group_id(long group_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.group_uid=");
      query.append(group_uid);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_endpoint_id(long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.endpoint_uid=");
      query.append(endpoint_uid);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_group_endpoint_id(long group_uid,
        long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.group_uid=");
      query.append(group_uid);
      query.append(" and group_endpoint.endpoint_uid=");
      query.append(endpoint_uid);
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    /**
     * The subquery returns endpoint_uid only when some group of the given site links to that
     * endpoint. The outer delete then removes every link row with that endpoint_uid, whatever
     * group it belongs to. For example, for site 10 and endpoint 7, with endpoint 7 in a site 10
     * group and also in a site 20 group, both rows are removed. If no site 10 group has endpoint
     * 7, nothing is removed.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_group_endpoint_uid(long site_uid,
        long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder query = new StringBuilder("delete from group_endpoint where group_endpoint.endpoint_uid in (select group_endpoint.endpoint_uid\n"
          + "from group_ join group_endpoint on group_endpoint.group_uid=group_._id\n"
          + "where group_.site_uid = ");
      query.append(site_uid);
      query.append(" and group_endpoint.endpoint_uid=");
      query.append(endpoint_uid);
      query.append(")");
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton("group_endpoint"));
    }

    /**
     * These three mapper methods return the same Mapper type, since each of those queries selects
     * every group_endpoint column in table order.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_by_endpoint_uidMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Gives an empty Marshal; only columns set on it afterwards appear in its ContentValues.
     */
    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(GroupEndpointModel copy) {
      return new Marshal(copy);
    }
  }

  interface Select_by_group_idModel<T1 extends GroupModel, T3 extends GroupUserModel> {
      @NonNull
      T1 group_();
      long group_uid();
      @NonNull
      T3 group_user();
  }

  /**
   * Maps the flat row of select_by_group_id. Indexes 0–7 build the group through the group
   * factory, index 8 is the group_endpoint.group_uid value, and indexes 9–12 go to the group-user
   * creator. A change in the column count of group_ shifts every later index.
   */
  final class Select_by_group_idMapper<T1 extends GroupModel, T3 extends GroupUserModel, T extends Select_by_group_idModel<T1, T3>> implements RowMapper<T> {
      private final Select_by_group_idCreator<T1, T3, T> creator;

      private final GroupModel.Factory<T1> groupModelFactory;
      private final GroupUserModel.Factory<T3> groupUserModelFactory;

      public Select_by_group_idMapper(Select_by_group_idCreator<T1, T3, T> creator, GroupModel.Factory<T1> groupModelFactory, GroupUserModel.Factory<T3> groupUserModelFactory) {
          this.creator = creator;

          this.groupModelFactory = groupModelFactory;
          this.groupUserModelFactory = groupUserModelFactory;
      }

      @Override
      @NonNull
      public T map(@NonNull Cursor cursor) {
          // group_all is true only when the stored integer equals 1, so a stored 2 or 0 both read
          // as false. Index 7 is checked for NULL first because widget_behavior is the one
          // nullable group column.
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
                  cursor.getLong(8),
                  groupUserModelFactory.creator.create(
                          cursor.getLong(9),
                          cursor.getLong(10),
                          cursor.getInt(11) == 1,
                          cursor.getLong(12)
                  )
          );
      }
  }

  interface Select_by_group_idCreator<T1 extends GroupModel, T3 extends GroupUserModel, T extends Select_by_group_idModel<T1, T3>> {
      T create(@NonNull T1 group, long group_uid, @NonNull T3 group_user);
  }

  /**
   * Compiled once against the given database. bind must be called before each execution to set the
   * single placeholder, whose index is 1-based.
   */
  final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_id(SQLiteDatabase database) {
      super(GroupEndpointModel.TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.group_uid=?"));
    }

    public void bind(long group_uid) {
      program.bindLong(1, group_uid);
    }
  }

  final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_endpoint_id(SQLiteDatabase database) {
      super(GroupEndpointModel.TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.endpoint_uid=?"));
    }

    public void bind(long endpoint_uid) {
      program.bindLong(1, endpoint_uid);
    }
  }

  /**
   * Placeholder 1 takes the group id and placeholder 2 the endpoint id, so bind's argument order
   * must match the where clause.
   */
  final class Delete_by_group_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_endpoint_id(SQLiteDatabase database) {
      super(GroupEndpointModel.TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from group_endpoint\n"
          + "where group_endpoint.group_uid=? and group_endpoint.endpoint_uid=?"));
    }

    public void bind(long group_uid, long endpoint_uid) {
      program.bindLong(1, group_uid);
      program.bindLong(2, endpoint_uid);
    }
  }

  /**
   * Same delete as delete_by_site_group_endpoint_uid. The site id binds the first placeholder
   * inside the subquery and the endpoint id the second.
   */
  final class Delete_by_site_group_endpoint_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_group_endpoint_uid(SQLiteDatabase database) {
      super(GroupEndpointModel.TABLE_NAME, database.compileStatement(""
          + "delete from group_endpoint where group_endpoint.endpoint_uid in (select group_endpoint.endpoint_uid\n"
          + "from group_ join group_endpoint on group_endpoint.group_uid=group_._id\n"
          + "where group_.site_uid = ? and group_endpoint.endpoint_uid=?)"));
    }

    public void bind(long site_uid, long endpoint_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, endpoint_uid);
    }
  }
}
