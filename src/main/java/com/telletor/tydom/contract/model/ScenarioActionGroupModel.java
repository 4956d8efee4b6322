/*
 * Describes the scenario_action_group table and builds the SQL used against it; each row links a
 * scenario, a group and an action by their ids. Factory holds the Creator that turns raw column
 * values into model objects. Its select methods return statements whose rows go through the Mapper
 * it hands out, which reads columns by position in CREATE_TABLE order. Marshal collects values
 * into ContentValues for writes, and the compiled Delete classes hold parameterized deletes that
 * are bound before each run. select_by_scenario_id joins four other tables and pairs with
 * Select_by_scenario_idMapper, which builds a scenario, action and scenario user per row through
 * their own factories.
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

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface ScenarioActionGroupModel {
  String TABLE_NAME = "scenario_action_group";

  String _ID = "_id";

  String SCENARIO_UID = "scenario_uid";

  String GROUP_UID = "group_uid";

  String ACTION_UID = "action_uid";

  // Column order here fixes the cursor positions Mapper reads: _id 0, scenario_uid 1, group_uid 2,
  // action_uid 3, since select * returns columns in declaration order. All four are NOT NULL,
  // which is why they are read with getLong and no null check; adding or reordering a column means
  // updating those indices.
  String CREATE_TABLE = ""
      + "CREATE TABLE scenario_action_group (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  scenario_uid INTEGER NOT NULL,\n"
      + "  group_uid INTEGER NOT NULL,\n"
      + "  action_uid INTEGER NOT NULL\n"
      + ")";

  long _id();

  long scenario_uid();

  long group_uid();

  long action_uid();

  final class Factory<T extends ScenarioActionGroupModel> {
    /**
     * Every mapper this factory hands out builds its rows through this creator, so it decides the
     * concrete model type T.
     */
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      // With a null copy the ContentValues start empty, so only the columns later set through the
      // chained setters get written.
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(ScenarioActionGroupModel copy) {
      return new Marshal(copy);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    /**
     * The third argument names the tables the statement touches, here only this one; no arguments
     * are bound.
     */
    public SqlDelightStatement select_all() {
      String sql = ""
          + "select *\n"
          + "from scenario_action_group";

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    /**
     * The returned mapper fits only select_by_scenario_id, because it reads that query's column
     * positions; each sub-factory's creator builds one part of a row.
     */
    public <T1 extends ScenarioModel, T3 extends ActionModel, T4 extends ScenarioUserModel,
        R extends Select_by_scenario_idModel<T1, T3, T4>> Select_by_scenario_idMapper<
        T1, T3, T4, R> select_by_scenario_idMapper(
        Select_by_scenario_idCreator<T1, T3, T4, R> creator,
        ScenarioModel.Factory<T1> scenarioModelFactory,
        ActionModel.Factory<T3> actionModelFactory,
        ScenarioUserModel.Factory<T4> scenarioUserModelFactory) {
      return new Select_by_scenario_idMapper<T1, T3, T4, R>(creator, scenarioModelFactory,
          actionModelFactory, scenarioUserModelFactory);
    }

    /**
     * Every join is an inner join. Rows lack a result unless the matching scenario_user, group_
     * and action_ rows all exist. The group_ table contributes no columns and only filters. Only
     * the given scenario's rows are returned.
     */
    public SqlDelightStatement select_by_scenario_id(long scenario_uid) {
      // The select list order sets the cursor layout: scenario's four columns at 0 to 3, group_uid
      // at 4, action_'s three columns at 5 to 7, then scenario_user's three at 8 to 10. Each link
      // row appears once per matching scenario_user row.
      String sql = ""
          + "select scenario.*, scenario_action_group.group_uid, action_.*, scenario_user.*\n"
          + "from scenario\n"
          + "join scenario_user\n"
          + "on scenario._id = scenario_user.scenario_uid\n"
          + "join scenario_action_group\n"
          + "on scenario_action_group.scenario_uid = scenario._id\n"
          + "join group_\n"
          + "on scenario_action_group.group_uid = group_._id\n"
          + "join action_\n"
          + "on scenario_action_group.action_uid = action_._id\n"
          + "where scenario._id=?";

      // The id travels as a bound string argument for the single ? placeholder, and the table set
      // lists every joined table in join order.
      return new SqlDelightStatement(sql,
          new String[] { String.valueOf(scenario_uid) },
          Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("scenario",
              "scenario_user", TABLE_NAME, "group_", "action_"))));
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement select_by_id(long _id) {
      // The long is appended to the SQL text, so the statement carries no bound arguments.
      String sql = ""
          + "select *\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group._id=" + _id;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_id(long scenario_uid) {
      // Same delete as the compiled Delete_by_scenario_id, but with the id written into the SQL
      // text.
      String sql = ""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.scenario_uid=" + scenario_uid;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_group_id(long group_uid) {
      String sql = ""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.group_uid=" + group_uid;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_action_id(long action_uid) {
      String sql = ""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.action_uid=" + action_uid;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_group_id(long scenario_uid, long group_uid) {
      String sql = ""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.scenario_uid=" + scenario_uid + " and "
          + "scenario_action_group.group_uid=" + group_uid;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_scenario_group_uid(long site_uid, long group_uid) {
      // The subquery yields the given group_uid once per link row whose scenario has that site_uid
      // and that group, so it holds either that one value or nothing. The outer delete then
      // removes every row with that group_uid in any scenario, not only the site's. Example: group
      // 3 linked in scenario 10 (site 5) and scenario 20 (site 6), called with site 5 and group 3:
      // both rows go; with no site-5 link for group 3, nothing goes.
      String sql = "delete from scenario_action_group where scenario_action_"
          + "group.group_uid in (select scenario_action_group.group_uid\n"
          + "from scenario join scenario_action_group on scenario_action_group.scenario_uid="
          + "scenario._id\n"
          + "where scenario.site_uid = " + site_uid + " and "
          + "scenario_action_group.group_uid=" + group_uid + ")";

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }
  }

  // Reads the four columns by position, so it fits only queries that select this table's columns
  // in CREATE_TABLE order, such as select_all and select_by_id.
  final class Mapper<T extends ScenarioActionGroupModel> implements RowMapper<T> {
    private final Factory<T> scenarioActionGroupModelFactory;

    public Mapper(Factory<T> scenarioActionGroupModelFactory) {
      this.scenarioActionGroupModelFactory = scenarioActionGroupModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return scenarioActionGroupModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getLong(3)
      );
    }
  }

  final class Marshal {

    /**
     * Accumulates the column values; asContentValues returns this same instance, so later setter
     * calls still change a map already handed out.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * Package-private, so instances come from Factory.marshal; a non-null copy seeds all four
     * columns, _id included.
     */
    Marshal(@Nullable ScenarioActionGroupModel copy) {
      if (copy != null) {
        _id(copy._id());
        scenario_uid(copy.scenario_uid());
        group_uid(copy.group_uid());
        action_uid(copy.action_uid());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Each setter overwrites any earlier value for its column and returns this, so calls can be
     * chained.
     */
    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);

      return this;
    }

    public Marshal scenario_uid(long scenario_uid) {
      contentValues.put(SCENARIO_UID, scenario_uid);

      return this;
    }

    public Marshal group_uid(long group_uid) {
      contentValues.put(GROUP_UID, group_uid);

      return this;
    }

    public Marshal action_uid(long action_uid) {
      contentValues.put(ACTION_UID, action_uid);

      return this;
    }
  }

  // The statement is compiled once in the constructor. bind sets both placeholders by 1-based
  // position, scenario first and then group, before each run.
  final class Delete_by_scenario_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_group_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.scenario_uid=? and "
          + "scenario_action_group.group_uid=?"));
    }

    public void bind(long scenario_uid, long group_uid) {
      program.bindLong(1, scenario_uid);
      program.bindLong(2, group_uid);
    }
  }

  // Runs the same delete as delete_by_site_scenario_group_uid, with site_uid bound at position 1
  // and group_uid at 2, so it removes the same rows.
  final class Delete_by_site_scenario_group_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_scenario_group_uid(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete from scenario_action_group where scenario_action_"
          + "group.group_uid in (select scenario_action_group.group_uid\n"
          + "from scenario join scenario_action_group on scenario_action_group.scenario_uid="
          + "scenario._id\n"
          + "where scenario.site_uid = ? and "
          + "scenario_action_group.group_uid=?)"));
    }

    public void bind(long site_uid, long group_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, group_uid);
    }
  }

  final class Delete_by_scenario_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.scenario_uid=?"));
    }

    /**
     * Binding again replaces the value left from a previous run of the same compiled statement.
     */
    public void bind(long scenario_uid) {
      program.bindLong(1, scenario_uid);
    }
  }

  final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_group_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.group_uid=?"));
    }

    public void bind(long group_uid) {
      program.bindLong(1, group_uid);
    }
  }

  final class Delete_by_action_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_action_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario_action_group\n"
          + "where scenario_action_group.action_uid=?"));
    }

    public void bind(long action_uid) {
      program.bindLong(1, action_uid);
    }
  }

  // Mapper calls this with the four column values in CREATE_TABLE order.
  interface Creator<T extends ScenarioActionGroupModel> {
    T create(long _id, long scenario_uid, long group_uid, long action_uid);
  }

  // Receives the three part models already built from the row, plus the raw group_uid read from
  // column 4.
  interface Select_by_scenario_idCreator<T1 extends ScenarioModel, T3 extends
      ActionModel, T4 extends ScenarioUserModel, T extends Select_by_scenario_idModel<
      T1, T3, T4>> {
    T create(@NonNull T1 scenario, long group_uid, @NonNull T3 action_, @NonNull T4 scenario_user);
  }

  interface Select_by_scenario_idModel<T1 extends ScenarioModel, T3 extends ActionModel,
      T4 extends ScenarioUserModel> {
    @NonNull
    T1 scenario();

    long group_uid();

    @NonNull
    T3 action_();

    @NonNull
    T4 scenario_user();
  }

  final class Select_by_scenario_idMapper<T1 extends ScenarioModel, T3 extends ActionModel, T4
      extends ScenarioUserModel, T extends Select_by_scenario_idModel<T1, T3, T4>> implements
      RowMapper<T> {
    private final Select_by_scenario_idCreator<T1, T3, T4, T> creator;

    private final ScenarioModel.Factory<T1> scenarioModelFactory;

    private final ActionModel.Factory<T3> actionModelFactory;

    private final ScenarioUserModel.Factory<T4> scenarioUserModelFactory;

    public Select_by_scenario_idMapper(
        Select_by_scenario_idCreator<T1, T3, T4, T> creator,
        ScenarioModel.Factory<T1> scenarioModelFactory,
        ActionModel.Factory<T3> actionModelFactory,
        ScenarioUserModel.Factory<T4> scenarioUserModelFactory) {
      this.creator = creator;
      this.scenarioModelFactory = scenarioModelFactory;
      this.actionModelFactory = actionModelFactory;
      this.scenarioUserModelFactory = scenarioUserModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      // Columns 6 and 7 are checked with isNull so a SQL NULL becomes a Java null; every other
      // column is read without a check. A change to the select list in select_by_scenario_id
      // shifts these indices.
      return creator.create(
          scenarioModelFactory.creator.create(
              cursor.getLong(0),
              cursor.getLong(1),
              cursor.getString(2),
              cursor.getString(3)
          ),
          cursor.getLong(4),
          actionModelFactory.creator.create(
              cursor.getLong(5),
              cursor.isNull(6) ? null : cursor.getString(6),
              !cursor.isNull(7) ? cursor.getString(7) : null
          ),
          scenarioUserModelFactory.creator.create(
              cursor.getLong(8),
              cursor.getLong(9),
              cursor.getLong(10)
          )
      );
    }
  }
}
