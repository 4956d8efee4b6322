/*
 * Defines the group_user table, in which each row ties a group_uid to a favorite flag and a
 * position, along with the SQLite code that reads, writes and deletes these rows. A caller passes
 * a Creator to Factory. Factory shares that Creator with Mapper, which builds one model object per
 * cursor row of select_all, reading the columns by their position. Marshal collects column values
 * into a ContentValues for inserts and updates. The Delete_* classes hold precompiled delete
 * statements whose arguments are supplied through bind before each run.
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

@SuppressWarnings("all")
public interface GroupUserModel {
  String TABLE_NAME = "group_user";

  String _ID = "_id";

  String GROUP_UID = "group_uid";

  String FAVORITE = "favorite";

  String POSITION = "position";

  /**
   * favorite and position default to 0 when an insert leaves them out, but group_uid has no
   * default and is NOT NULL, so every insert must supply group_uid.
   */
  String CREATE_TABLE = "CREATE TABLE group_user (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  group_uid INTEGER NOT NULL,\n"
      + "  favorite INTEGER NOT NULL DEFAULT 0,\n"
      + "  position INTEGER NOT NULL DEFAULT 0\n"
      + ")";

  /**
   * Empties the whole table with no WHERE clause; Delete_all compiles the same SQL.
   */
  String DELETE_ALL = "delete\n"
      + "from group_user";

  long _id();

  long group_uid();

  boolean favorite();

  long position();

  /**
   * Builds a model object from one row's values; Mapper calls it, and callers plug in their own
   * implementation through Factory.
   */
  interface Creator<T extends GroupUserModel> {
    T create(long _id, long group_uid, boolean favorite, long position);
  }

  final class Mapper<T extends GroupUserModel> implements RowMapper<T> {
    private final GroupUserModel.Factory<T> groupUserModelFactory;

    public Mapper(GroupUserModel.Factory<T> groupUserModelFactory) {
      this.groupUserModelFactory = groupUserModelFactory;
    }

    /**
     * Reads columns by index rather than by name, so the cursor must list _id, group_uid, favorite
     * and position in the CREATE_TABLE order, as select * does. favorite is true only when the
     * stored integer is exactly 1; a stored 2, for example, maps to false.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return groupUserModelFactory.creator.create(
          cursor.getLong(0), 
          cursor.getLong(1), 
          cursor.getInt(2) == 1, 
          cursor.getLong(3));
    }
  }

  final class Marshal {
    /**
     * Every setter writes into this one map, and setting a column twice keeps the later value.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy fills in all four columns, _id included, so inserting the result as-is
     * reuses the copied id. With null the map starts empty, and any column left unset takes its
     * table default on insert.
     */
    Marshal(@Nullable GroupUserModel copy) {
      if (copy != null) {
        _id(copy._id());
        group_uid(copy.group_uid());
        favorite(copy.favorite());
        position(copy.position());
      }
    }

    /**
     * Returns the same instance the setters write to, not a copy, so later setter calls still
     * change what the caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public GroupUserModel.Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public GroupUserModel.Marshal group_uid(long group_uid) {
      contentValues.put("group_uid", group_uid);
      return this;
    }

    public GroupUserModel.Marshal favorite(boolean favorite) {
      // Stores the flag as 1 or 0, the two values that Mapper reads back as true and false.
      contentValues.put("favorite", favorite ? 1 : 0);
      return this;
    }

    public GroupUserModel.Marshal position(long position) {
      contentValues.put("position", position);
      return this;
    }
  }

  final class Factory<T extends GroupUserModel> {
    public final GroupUserModel.Creator<T> creator;

    public Factory(GroupUserModel.Creator<T> creator) {
      this.creator = creator;
    }

    public GroupUserModel.Mapper<T> select_allMapper() {
      return new GroupUserModel.Mapper<T>(this);
    }

    /**
     * Takes no parameters, so the argument array is empty. The table set names only group_user.
     */
    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\n"
        + "from group_user", 
          new String[0],
        Collections.<String>singleton("group_user")
      );
    }

    @Deprecated
    public GroupUserModel.Marshal marshal() {
      return new GroupUserModel.Marshal(null);
    }

    @Deprecated
    public GroupUserModel.Marshal marshal(GroupUserModel copy) {
      return new GroupUserModel.Marshal(copy);
    }

    /**
     * The id is written into the SQL text as decimal digits (for example _id 42 gives "where
     * group_user._id=42"), so the argument list is created empty and stays empty.
     */
    @Deprecated
    public SqlDelightStatement delete_by_id(
        long _id) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from group_user\n"
        + "where group_user._id=" + _id, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("group_user")
      );
    }

    @Deprecated
    public SqlDelightStatement delete_by_group_uid(
        long group_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from group_user\n"
        + "where group_user.group_uid=" + group_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("group_user")
      );
    }
  }

  /**
   * Compiles the statement once, when constructed against a database. bind fills parameter 1 and
   * must be called before each run; a later bind replaces the earlier value.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("group_user", database.compileStatement("delete\n"
        + "from group_user\n"
        + "where group_user._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class Delete_by_group_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_uid(SQLiteDatabase database) {
      super("group_user", database.compileStatement("delete\n"
        + "from group_user\n"
        + "where group_user.group_uid=?"));
    }

    public void bind(long group_uid) {
      program.bindLong(1, group_uid);
    }
  }

  /**
   * Has no placeholders, so there is no bind and the statement can run as soon as it is built.
   */
  final class Delete_all extends SqlDelightCompiledStatement.Delete {
    public Delete_all(SQLiteDatabase database) {
      super("group_user", database.compileStatement("delete\n"
        + "from group_user"));
    }
  }
}
