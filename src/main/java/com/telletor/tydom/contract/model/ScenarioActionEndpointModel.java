/*
 * Describes the scenario_action_endpoint table, whose rows link a scenario, an endpoint and an
 * action by their ids, and produces its SQL and row mapping. Factory wraps a Creator and hands out
 * SqlDelightStatement queries plus Mappers that read cursor columns by position into Creator-built
 * rows, while Marshal fills ContentValues for writes. select_by_scenario_id joins four other
 * tables, and Select_by_scenario_idMapper splits each result row into scenario, action and
 * scenario_user objects built by their own factories. Each compiled Delete class prepares one
 * parameterized statement against a given database, and bind must fill its ids before it runs.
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

@SuppressWarnings("unused")
public interface ScenarioActionEndpointModel {
  String TABLE_NAME = "scenario_action_endpoint";

  String _ID = "_id";

  String SCENARIO_UID = "scenario_uid";

  String ENDPOINT_UID = "endpoint_uid";

  String ACTION_UID = "action_uid";

  /**
   * Column order here fixes positions 0 to 3 that Mapper.map reads from select * results, so
   * reordering columns would silently shift values between fields.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE scenario_action_endpoint (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  scenario_uid INTEGER NOT NULL,\n"
      + "  endpoint_uid INTEGER NOT NULL,\n"
      + "  action_uid INTEGER NOT NULL\n"
      + ")";

  long _id();

  long scenario_uid();

  long endpoint_uid();

  long action_uid();

  /**
   * Supplied by the concrete row class so this code can build rows without knowing their type;
   * Factory holds it and both mappers call it.
   */
  interface Creator<T extends ScenarioActionEndpointModel> {
    T create(long _id, long scenario_uid, long endpoint_uid, long action_uid);
  }

  final class Mapper<T extends ScenarioActionEndpointModel> implements RowMapper<T> {
    private final Factory<T> scenarioActionEndpointModelFactory;

    public Mapper(Factory<T> scenarioActionEndpointModelFactory) {
      this.scenarioActionEndpointModelFactory = scenarioActionEndpointModelFactory;
    }

    /**
     * Reads by position, not name, so it only fits cursors whose first four columns are _id,
     * scenario_uid, endpoint_uid and action_uid in that order, as select_by_id and select_all
     * return.
     */
    @Override public T map(@NonNull Cursor cursor) {
      return scenarioActionEndpointModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getLong(2),
          cursor.getLong(3)
      );
    }
  }

  /**
   * Builder over one ContentValues instance; each setter overwrites its own key and returns this
   * for chaining.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With null the values start empty and only later setter calls fill them; with a row, all four
     * columns, _id included, are copied.
     */
    Marshal(@Nullable ScenarioActionEndpointModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.scenario_uid(copy.scenario_uid());
        this.endpoint_uid(copy.endpoint_uid());
        this.action_uid(copy.action_uid());
      }
    }

    /**
     * Returns the field itself, not a copy, so setter calls made afterwards still change what the
     * caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal scenario_uid(long scenario_uid) {
      contentValues.put("scenario_uid", scenario_uid);
      return this;
    }

    public Marshal endpoint_uid(long endpoint_uid) {
      contentValues.put("endpoint_uid", endpoint_uid);
      return this;
    }

    public Marshal action_uid(long action_uid) {
      contentValues.put("action_uid", action_uid);
      return this;
    }
  }

  final class Factory<T extends ScenarioActionEndpointModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    /**
     * @return a marshalling filled with the given value.
     */
    @Deprecated
    public Marshal marshal(ScenarioActionEndpointModel copy) {
      return new Marshal(copy);
    }

    /**
     * The id is written into the SQL text and the argument array stays empty; for _id 5 the query
     * ends in where scenario_action_endpoint._id=5.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("select *\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint._id="+_id, args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }

    /**
     * Same plain Mapper as select_allMapper, since select * on this one table yields its four
     * columns in table order.
     */
    public Mapper<T> select_by_idMapper() {
      return new Mapper<>(this);
    }

    public SqlDelightStatement select_by_scenario_id(long scenario_uid) {
      // Returns the given scenario's rows only. Inner joins drop any link row whose scenario has
      // no scenario_user row, or whose endpoint or action row is missing. endpoint is joined only
      // for that check; none of its columns are selected.
      return new SqlDelightStatement("select scenario.*, scenario_action_endpoint.endpoint_uid, action_.*, scenario_user.*\nfrom scenario\njoin scenario_user\non scenario._id = scenario_user.scenario_uid\njoin scenario_action_endpoint\non scenario_action_endpoint.scenario_uid = scenario._id\njoin endpoint\non scenario_action_endpoint.endpoint_uid = endpoint._id\njoin action_\non scenario_action_endpoint.action_uid = action_._id\nwhere scenario._id=?", new String[] { String.valueOf(scenario_uid) }, Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("scenario", "scenario_user", "scenario_action_endpoint", "endpoint", "action_"))));
    }

    /**
     * Takes a factory for each joined table whose columns are mapped; endpoint needs none because
     * only its id, taken from the link table, is selected.
     */
    public <T1 extends ScenarioModel, T3 extends ActionModel, T4 extends ScenarioUserModel, R extends Select_by_scenario_idModel<T1, T3, T4>> Select_by_scenario_idMapper<T1, T3, T4, R> select_by_scenario_idMapper(Select_by_scenario_idCreator<T1, T3, T4, R> creator, ScenarioModel.Factory<T1> scenarioModelFactory, ActionModel.Factory<T3> actionModelFactory, ScenarioUserModel.Factory<T4> scenarioUserModelFactory) {
      return new Select_by_scenario_idMapper<>(creator, scenarioModelFactory, actionModelFactory, scenarioUserModelFactory);
    }

    /**
     * No filter and no arguments, so every link row comes back; the table set names only this
     * table.
     */
    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\nfrom scenario_action_endpoint", new String[0], Collections.singleton("scenario_action_endpoint"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<>(this);
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_id(long scenario_id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.scenario_uid="+scenario_id, args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_endpoint_id(long endpoint_id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.endpoint_uid="+endpoint_id, args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_action_id(long action_id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.action_uid="+action_id, args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_endpoint_id(long scenario_id, long endpoint_id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.scenario_uid="+scenario_id+" and scenario_action_endpoint.endpoint_uid="+endpoint_id, args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_site_room_endpoint_uid(long scenario$site_uid,
        long scenario_action_endpoint$endpoint_uid) {
      List<String> args = new ArrayList<>();
      // The subquery can only return the given endpoint id, so this deletes every row with that
      // endpoint_uid, across all scenarios, as soon as one scenario of the site links it; for site
      // 3 and endpoint 7, if a site-3 scenario links endpoint 7, all endpoint 7 rows go, otherwise
      // none.
      return new SqlDelightStatement("delete from scenario_action_endpoint where scenario_action_endpoint.endpoint_uid in (select scenario_action_endpoint.endpoint_uid\nfrom scenario join scenario_action_endpoint on scenario_action_endpoint.scenario_uid=scenario._id\nwhere scenario.site_uid="+scenario$site_uid+" and scenario_action_endpoint.endpoint_uid="+scenario_action_endpoint$endpoint_uid+")", args.toArray(new String[args.size()]), Collections.singleton("scenario_action_endpoint"));
    }
  }

  final class Select_by_scenario_idMapper<T1 extends ScenarioModel, T3 extends ActionModel, T4 extends ScenarioUserModel, T extends Select_by_scenario_idModel<T1, T3, T4>> implements RowMapper<T> {
    private final Select_by_scenario_idCreator<T1, T3, T4, T> creator;

    private final ScenarioModel.Factory<T1> scenarioModelFactory;

    private final ActionModel.Factory<T3> actionModelFactory;

    private final ScenarioUserModel.Factory<T4> scenarioUserModelFactory;

    public Select_by_scenario_idMapper(Select_by_scenario_idCreator<T1, T3, T4, T> creator,
        ScenarioModel.Factory<T1> scenarioModelFactory,
        ActionModel.Factory<T3> actionModelFactory,
        ScenarioUserModel.Factory<T4> scenarioUserModelFactory) {
      this.creator = creator;
      this.scenarioModelFactory = scenarioModelFactory;
      this.actionModelFactory = actionModelFactory;
      this.scenarioUserModelFactory = scenarioUserModelFactory;
    }

    @Override @NonNull
    public T map(@NonNull Cursor cursor) {
      // Positions follow the select list: 0 to 3 come from scenario.*, 4 is the link's
      // endpoint_uid, 5 to 7 from action_.*, whose two text columns may be NULL, and 8 to 10 from
      // scenario_user.*. Adding or removing a column in any of those tables shifts every later
      // index.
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
          cursor.isNull(7) ? null : cursor.getString(7)
        ),
        scenarioUserModelFactory.creator.create(
          cursor.getLong(8),
          cursor.getLong(9),
          cursor.getLong(10)
        )
      );
    }
  }

  /**
   * One instance per joined row; since the joins are inner, a scenario with two scenario_user rows
   * and three links yields six rows, each repeating the same scenario.
   */
  interface Select_by_scenario_idModel<T1 extends ScenarioModel, T3 extends ActionModel, T4 extends ScenarioUserModel> {
    @NonNull
    T1 scenario();

    long endpoint_uid();

    @NonNull
    T3 action_();

    @NonNull
    T4 scenario_user();
  }

  interface Select_by_scenario_idCreator<T1 extends ScenarioModel, T3 extends ActionModel, T4 extends ScenarioUserModel, T extends Select_by_scenario_idModel<T1, T3, T4>> {
    T create(@NonNull T1 scenario, long endpoint_uid, @NonNull T3 action_,
        @NonNull T4 scenario_user);
  }

  final class Delete_by_scenario_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_id(SQLiteDatabase database) {
      // Compiled once against this database; the single ? is filled by bind, so the same object
      // can run again after a new bind.
      super("scenario_action_endpoint", database.compileStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.scenario_uid=?"));
    }

    public void bind(long scenario_id) {
      // SQLite parameter indices start at 1, and binding again replaces the earlier value.
      program.bindLong(1, scenario_id);
    }
  }

  final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_endpoint_id(SQLiteDatabase database) {
      super("scenario_action_endpoint", database.compileStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.endpoint_uid=?"));
    }

    public void bind(long endpoint_id) {
      program.bindLong(1, endpoint_id);
    }
  }

  final class Delete_by_action_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_action_id(SQLiteDatabase database) {
      super("scenario_action_endpoint", database.compileStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.action_uid=?"));
    }

    public void bind(long action_id) {
      program.bindLong(1, action_id);
    }
  }

  final class Delete_by_scenario_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_endpoint_id(SQLiteDatabase database) {
      // Placeholders are filled in order: index 1 takes the scenario id and index 2 the endpoint
      // id.
      super("scenario_action_endpoint", database.compileStatement("delete\nfrom scenario_action_endpoint\nwhere scenario_action_endpoint.scenario_uid=? and scenario_action_endpoint.endpoint_uid=?"));
    }

    public void bind(long scenario_id, long endpoint_id) {
      program.bindLong(1, scenario_id);
      program.bindLong(2, endpoint_id);
    }
  }

  final class Delete_by_site_room_endpoint_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_room_endpoint_uid(SQLiteDatabase database) {
      // Same rule as the inlined version: when any scenario of the site links the endpoint, every
      // link row for that endpoint is deleted, whatever its scenario.
      super("scenario_action_endpoint", database.compileStatement("delete from scenario_action_endpoint where scenario_action_endpoint.endpoint_uid in (select scenario_action_endpoint.endpoint_uid\nfrom scenario join scenario_action_endpoint on scenario_action_endpoint.scenario_uid=scenario._id\nwhere scenario.site_uid=? and scenario_action_endpoint.endpoint_uid=?)"));
    }

    public void bind(long scenario$site_uid, long scenario_action_endpoint$endpoint_uid) {
      program.bindLong(1, scenario$site_uid);
      // Index 2 must be the endpoint id, the value the subquery both filters on and returns.
      program.bindLong(2, scenario_action_endpoint$endpoint_uid);
    }
  }
}
