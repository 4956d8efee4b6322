/*
 * Describes the scenario table, one row per scenario with its site, name and picto, and builds the
 * SQL that reads, joins and deletes it. Factory holds the Creator that turns column values into
 * models and hands out mappers. Mapper reads the four columns by position for select_all and
 * select_by_id. with_user and with_all join scenario_user and, in with_all, action_ through link
 * tables. Their mappers split each joined row by column position, build each part through its own
 * factory, then combine the parts with a caller's creator. Marshal fills ContentValues for writes,
 * and the compiled Delete classes bind ids into precompiled deletes.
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
public interface ScenarioModel {
  String TABLE_NAME = "scenario";

  String _ID = "_id";

  String SITE_UID = "site_uid";

  String NAME = "name";

  String PICTO = "picto";

  // In select * results the columns sit at _id 0, site_uid 1, name 2, picto 3. All are NOT NULL,
  // which is why every mapper reads name and picto with getString and no null check, matching the
  // @NonNull on Creator.
  String CREATE_TABLE = ""
      + "CREATE TABLE scenario (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  name TEXT NOT NULL,\n"
      + "  picto TEXT NOT NULL\n"
      + ")";

  long _id();

  long site_uid();

  @NonNull
  String name();

  @NonNull
  String picto();

  final class Factory<T extends ScenarioModel> {
    /**
     * Builds each scenario model for Mapper and, since this factory is passed along, for the
     * scenario part of the join mappers too.
     */
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(ScenarioModel copy) {
      return new Marshal(copy);
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement select_all() {
      String sql = ""
          + "select *\n"
          + "from scenario";

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement select_by_id(long _id) {
      // _id is appended to the SQL text as a number, so no arguments are bound.
      String sql = ""
          + "select *\n"
          + "from scenario\n"
          + "where scenario._id=" + _id;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      String sql = ""
          + "delete\n"
          + "from scenario\n"
          + "where scenario._id=" + _id;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }

    public <T2 extends ScenarioUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R>
        with_userMapper(With_userCreator<T, T2, R> creator,
        ScenarioUserModel.Factory<T2> scenarioUserFactory) {
      // Passes this factory as the scenario factory, so this factory's creator builds the scenario
      // part of each joined row.
      return new With_userMapper<T, T2, R>(creator, this, scenarioUserFactory);
    }

    public SqlDelightStatement with_user() {
      // Inner join: a scenario without a scenario_user row is left out, and one with several such
      // rows appears once per row. The cursor holds scenario at 0 to 3 and scenario_user at 4 to
      // 6, the layout With_userMapper reads.
      String sql = ""
          + "select scenario.*, scenario_user.*\n"
          + "from scenario\n"
          + "join scenario_user\n"
          + "on scenario._id = scenario_user.scenario_uid";

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.unmodifiableSet(
              new LinkedHashSet<String>(Arrays.asList(TABLE_NAME, "scenario_user"))));
    }

    public <T2 extends ScenarioUserModel, T3 extends ActionModel, R extends
        With_allModel<T, T2, T3>> With_allMapper<T, T2, T3, R> with_allMapper(
        With_allCreator<T, T2, T3, R> creator, ScenarioUserModel.Factory<T2> scenarioUserFactory,
        ActionModel.Factory<T3> actionFactory) {
      return new With_allMapper<T, T2, T3, R>(creator, this, scenarioUserFactory, actionFactory);
    }

    public SqlDelightStatement with_all() {
      // The action comes through scenario_action_endpoint.action_uid. scenario_action_group joins
      // only on scenario id and adds no columns, so each row repeats once per group link of the
      // scenario, and a scenario without one yields nothing. Example: one user, 2 endpoint rows
      // and 3 group rows give 6 rows. Columns: scenario 0 to 3, scenario_user 4 to 6, action_ 7 to
      // 9.
      String sql = ""
          + "select scenario.*, scenario_user.*, action_.*\n"
          + "from scenario\n"
          + "join scenario_user\n"
          + "on scenario._id = scenario_user.scenario_uid\n"
          + "join scenario_action_endpoint\n"
          + "on scenario_action_endpoint.scenario_uid = scenario._id\n"
          + "join scenario_action_group\n"
          + "on scenario_action_group.scenario_uid = scenario._id\n"
          + "join action_\n"
          + "on scenario_action_endpoint.action_uid = action_._id";

      // The table set lists all five tables, including the two link tables that add no columns.
      return new SqlDelightStatement(sql,
          new String[0],
          Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(TABLE_NAME,
              "scenario_user", "scenario_action_endpoint", "scenario_action_group", "action_"))));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_uid(long site_uid) {
      // Same delete as the compiled Delete_by_site_uid, with the site id written into the SQL
      // text.
      String sql = ""
          + "delete\n"
          + "from scenario\n"
          + "where scenario.site_uid=" + site_uid;

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.singleton(TABLE_NAME));
    }
  }

  // Fits only queries whose first four columns are this table's, in CREATE_TABLE order.
  final class Mapper<T extends ScenarioModel> implements RowMapper<T> {
    private final Factory<T> scenarioModelFactory;

    public Mapper(Factory<T> scenarioModelFactory) {
      this.scenarioModelFactory = scenarioModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return scenarioModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3)
      );
    }
  }

  final class Marshal {

    /**
     * asContentValues hands out this same instance, so later setter calls still change it.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy seeds all four columns, _id included; a null copy leaves the map empty.
     */
    Marshal(@Nullable ScenarioModel copy) {
      if (copy != null) {
        _id(copy._id());
        site_uid(copy.site_uid());
        name(copy.name());
        picto(copy.picto());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * Each setter overwrites any earlier value for its column and returns this for chaining.
     */
    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);

      return this;
    }

    public Marshal site_uid(long site_uid) {
      contentValues.put(SITE_UID, site_uid);

      return this;
    }

    public Marshal name(String name) {
      contentValues.put(NAME, name);

      return this;
    }

    public Marshal picto(String picto) {
      contentValues.put(PICTO, picto);

      return this;
    }
  }

  // Compiled once in the constructor; bind sets the single placeholder at position 1 before each
  // run.
  final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario\n"
          + "where scenario._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_uid(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "delete\n"
          + "from scenario\n"
          + "where scenario.site_uid=?"));
    }

    public void bind(long site_uid) {
      program.bindLong(1, site_uid);
    }
  }

  // Receives the columns in CREATE_TABLE order; name and picto come from NOT NULL columns.
  interface Creator<T extends ScenarioModel> {
    T create(long _id, long site_uid, @NonNull String name, @NonNull String picto);
  }

  // Combines the scenario and scenario_user models built from one with_user row into the caller's
  // result type.
  interface With_userCreator<T1 extends ScenarioModel, T2 extends ScenarioUserModel,
      T extends With_userModel<T1, T2>> {
    T create(@NonNull T1 scenario, @NonNull T2 scenario_user);
  }

  interface With_userModel<T1 extends ScenarioModel, T2 extends ScenarioUserModel> {
    @NonNull
    T1 scenario();

    @NonNull
    T2 scenario_user();
  }

  // Combines the three part models built from one with_all row into the caller's result type.
  interface With_allCreator<T1 extends ScenarioModel, T2 extends ScenarioUserModel, T3 extends
      ActionModel, T extends With_allModel<T1, T2, T3>> {
    T create(@NonNull T1 scenario, @NonNull T2 scenario_user, @NonNull T3 action_);
  }

  interface With_allModel<T1 extends ScenarioModel, T2 extends ScenarioUserModel, T3 extends
      ActionModel> {
    @NonNull
    T1 scenario();

    @NonNull
    T2 scenario_user();

    @NonNull
    T3 action_();
  }

  final class With_userMapper<T1 extends ScenarioModel, T2 extends ScenarioUserModel, T extends
      With_userModel<T1, T2>> implements RowMapper<T> {
    private final With_userCreator<T1, T2, T> creator;

    private final Factory<T1> scenarioModelFactory;

    private final ScenarioUserModel.Factory<T2> scenarioUserModelFactory;

    public With_userMapper(
        With_userCreator<T1, T2, T> creator,
        Factory<T1> scenarioModelFactory,
        ScenarioUserModel.Factory<T2> scenarioUserModelFactory) {
      this.creator = creator;
      this.scenarioModelFactory = scenarioModelFactory;
      this.scenarioUserModelFactory = scenarioUserModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      // The first four columns build the scenario and columns 4 to 6 the scenario user; both
      // factories must fit the with_user column order.
      return creator.create(
          scenarioModelFactory.creator.create(
              cursor.getLong(0),
              cursor.getLong(1),
              cursor.getString(2),
              cursor.getString(3)
          ),
          scenarioUserModelFactory.creator.create(
              cursor.getLong(4),
              cursor.getLong(5),
              cursor.getLong(6)
          )
      );
    }
  }

  final class With_allMapper<T1 extends ScenarioModel, T2 extends ScenarioUserModel, T3 extends
      ActionModel, T extends With_allModel<T1, T2, T3>> implements RowMapper<T> {
    private final With_allCreator<T1, T2, T3, T> creator;

    private final Factory<T1> scenarioModelFactory;

    private final ScenarioUserModel.Factory<T2> scenarioUserModelFactory;

    private final ActionModel.Factory<T3> actionModelFactory;

    public With_allMapper(
        With_allCreator<T1, T2, T3, T> creator,
        Factory<T1> scenarioModelFactory,
        ScenarioUserModel.Factory<T2> scenarioUserModelFactory,
        ActionModel.Factory<T3> actionModelFactory) {
      this.creator = creator;
      this.scenarioModelFactory = scenarioModelFactory;
      this.scenarioUserModelFactory = scenarioUserModelFactory;
      this.actionModelFactory = actionModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      // Columns 8 and 9 are checked with isNull so a SQL NULL becomes a Java null; every other
      // column is read without a check.
      return creator.create(
          scenarioModelFactory.creator.create(
              cursor.getLong(0),
              cursor.getLong(1),
              cursor.getString(2),
              cursor.getString(3)
          ),
          scenarioUserModelFactory.creator.create(
              cursor.getLong(4),
              cursor.getLong(5),
              cursor.getLong(6)
          ),
          actionModelFactory.creator.create(
              cursor.getLong(7),
              cursor.isNull(8) ? null : cursor.getString(8),
              !cursor.isNull(9) ? cursor.getString(9) : null
          )
      );
    }
  }
}
