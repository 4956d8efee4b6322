/*
 * Defines the scenario_user table, which links a scenario uid to a position, along with the SQLite
 * and SQLDelight helpers that read and write it. Factory wraps a Creator supplied by the
 * implementing class, and its Mapper turns each cursor row into a model through that Creator.
 * Marshal fills ContentValues for writes. Queries come either as SqlDelightStatement holders (SQL
 * text plus the set of tables touched) or as precompiled Delete classes whose placeholder must be
 * bound before they run.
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

import java.util.Collections;

public interface ScenarioUserModel {
  public static final String TABLE_NAME = "scenario_user";

  public interface Creator<T extends ScenarioUserModel> {
    /**
     * Argument order matches the CREATE_TABLE column order, which Mapper relies on when it reads
     * columns by index.
     */
    T create(long _id, long scenario_uid, long position);
  }

  public static final class Factory<T extends ScenarioUserModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(ScenarioUserModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement select_all() {
      String sql = "select *\n"
          + "from scenario_user";
      String[] args = new String[0];
      // No bind arguments are needed, and the singleton set names the only table the query reads.
      return new SqlDelightStatement(sql, args, Collections.<String> singleton("scenario_user"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      String sql = "delete\n"
          + "from scenario_user\n"
          + "where scenario_user._id="
          + _id;
      String[] args = new String[0];
      return new SqlDelightStatement(sql, args, Collections.<String> singleton("scenario_user"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_uid(long scenario_uid) {
      String sql = "delete\n"
          + "from scenario_user\n"
          + "where scenario_user.scenario_uid="
          + scenario_uid;
      String[] args = new String[0];
      return new SqlDelightStatement(sql, args, Collections.<String> singleton("scenario_user"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }
  }

  public static final String _ID = "_id";

  public static final String SCENARIO_UID = "scenario_uid";

  public static final String POSITION = "position";

  /**
   * position falls back to 0 when an insert leaves it out, but scenario_uid has no default and
   * must be supplied. As an INTEGER PRIMARY KEY, _id is assigned by SQLite if omitted.
   */
  public static final String CREATE_TABLE = "CREATE TABLE scenario_user (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  scenario_uid INTEGER NOT NULL,\n"
      + "  position INTEGER NOT NULL DEFAULT 0\n"
      + ")";

  public static final String DELETE_ALL = "delete\n"
      + "from scenario_user";

  public abstract long _id();

  public abstract long scenario_uid();

  public abstract long position();

  public static final class Mapper<T extends ScenarioUserModel> implements RowMapper<T> {
    private final Factory<T> scenarioUserModelFactory;

    public Mapper(Factory<T> scenarioUserModelFactory) {
      this.scenarioUserModelFactory = scenarioUserModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns are read by position 0, 1 and 2, so the cursor must come from a query whose
      // columns follow table order, as select * on this table does.
      return scenarioUserModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2)
      );
    }
  }

  public static final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a null copy the ContentValues start empty; otherwise all three columns are copied, and
     * later setter calls only override them.
     */
    Marshal(@Nullable ScenarioUserModel copy) {
      if (copy != null) {
        _id(copy._id());
        scenario_uid(copy.scenario_uid());
        position(copy.position());
      }
    }

    public ContentValues asContentValues() {
      // Returns the live instance, so setter calls made afterwards still show up in it.
      return contentValues;
    }

    public Marshal _id(long _id) {
      // Putting the same key twice keeps only the last value.
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal scenario_uid(long scenario_uid) {
      contentValues.put(SCENARIO_UID, scenario_uid);
      return this;
    }

    public Marshal position(long position) {
      contentValues.put(POSITION, position);
      return this;
    }
  }

  public static final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("scenario_user", database.compileStatement(""
          + "delete\n"
          + "from scenario_user\n"
          + "where scenario_user._id=?"));
    }

    public void bind(long _id) {
      // SQLite numbers placeholders from 1, so index 1 is the single ? in the where clause; bind
      // must be called before the statement executes.
      program.bindLong(1, _id);
    }
  }

  public static final class Delete_by_scenario_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_uid(SQLiteDatabase database) {
      super("scenario_user", database.compileStatement(""
          + "delete\n"
          + "from scenario_user\n"
          + "where scenario_user.scenario_uid=?"));
    }

    public void bind(long scenario_uid) {
      program.bindLong(1, scenario_uid);
    }
  }

  public static final class Delete_all extends SqlDelightCompiledStatement.Delete {
    public Delete_all(SQLiteDatabase database) {
      // Reuses DELETE_ALL, which has no where clause and therefore empties the whole table.
      super("scenario_user", database.compileStatement(DELETE_ALL));
    }
  }
}
