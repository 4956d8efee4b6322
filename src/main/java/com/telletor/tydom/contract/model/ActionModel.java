/*
 * Describes the action_ table (an integer key plus nullable name and value text) and the helpers
 * that move its rows to and from SQLite. Factory holds the Creator that builds model objects, and
 * it produces select and delete statements together with a Mapper for their cursors. Marshal
 * gathers column values into ContentValues for inserts or updates. Delete_by_id is a precompiled
 * delete whose key is bound before each run.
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

public interface ActionModel {
  String TABLE_NAME = "action_";

  String _ID = "_id";

  String NAME = "name";

  String VALUE = "value";

  String CREATE_TABLE = ""
      + "CREATE TABLE action_ (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  name TEXT ,\n"
      + "  value TEXT\n"
      + ")";

  long _id();

  @Nullable
  String name();

  @Nullable
  String value();

  interface Creator<T extends ActionModel> {
    T create(long _id, @Nullable String name, @Nullable String value);
  }

  final class Mapper<T extends ActionModel> implements RowMapper<T> {
    private final Factory<T> actionModelFactory;

    public Mapper(Factory<T> actionModelFactory) {
      this.actionModelFactory = actionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns are read by position, so this relies on select * returning _id, name and value in
      // the order CREATE_TABLE declares. A reordered schema would put values in the wrong fields.
      // SQL NULL in the text columns becomes Java null.
      return actionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2)
      );
    }
  }

  final class Marshal {
    protected final ContentValues contentValues;

    /**
     * Copying from a model puts all three keys, including null name or value. With null, the
     * ContentValues starts empty and only the keys later set through the chained setters are
     * present.
     */
    Marshal(@Nullable ActionModel copyFrom) {
      contentValues = new ContentValues();

      if (copyFrom != null) {
        _id(copyFrom._id());
        name(copyFrom.name());
        value(copyFrom.value());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Each setter returns this, so calls chain, for example
     * marshal()._id(5).name("x").asContentValues().
     */
    public Marshal _id(long _id) {
      contentValues.put(ActionModel._ID, _id);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(ActionModel.NAME, name);
      return this;
    }

    public Marshal value(String value) {
      contentValues.put(ActionModel.VALUE, value);
      return this;
    }
  }

  final class Factory<T extends ActionModel> {
    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public final Creator<T> creator;

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(ActionModel copyFrom) {
      return new Marshal(copyFrom);
    }

    /**
     * The id is written into the SQL text as a decimal number, so the argument array is empty. For
     * id 12 the query ends with "action_._id=12". The single table name tells listeners which
     * table the statement reads.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "select *\n"
          + "from action_\n"
          + "where action_._id=" + _id;
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("action_"));
    }

    /**
     * Returns the same kind of positional Mapper as select_allMapper, because both queries select
     * every column.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement select_all() {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "select *\n"
          + "from action_";
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("action_"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<Object> _argsList = new ArrayList<Object>();
      String _computedSQL = ""
          + "delete\n"
          + "from action_\n"
          + "where action_._id=" + _id;
      return new SqlDelightStatement(_computedSQL, _argsList.toArray(new String[_argsList.size()]), Collections.<String>singleton("action_"));
    }
  }

  /**
   * The statement is compiled once with a ? placeholder. bind must run before each execution,
   * setting parameter 1 (SQLite's first index) to the key.
   */
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from action_\n"
          + "where action_._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }
}
