/*
 * Defines a link table joining moment rows to scenario rows by id, together with its CREATE
 * statement, column keys, accessors and a Marshal for ContentValues. Factory wraps a
 * caller-supplied Creator: its Mapper reads the three NOT NULL columns by position, and
 * select_by_moment_id returns moment columns plus a scenario id for Select_by_moment_idMapper.
 * Delete statements either carry their values as literals in the SQL text or come as compiled
 * classes whose bind fills the placeholders in order before execution. Nothing in the schema stops
 * the same moment and scenario pair from being stored twice.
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

/**
 * MomentScenario's data model.
 * Intended to be mapped into a class that implements it.
 */
public interface MomentScenarioModel {

    /**
     * The table name for the model
     */
    String TABLE_NAME = "moment_scenario";

    /**
     * The base model's table creation statement
     */
    String CREATE_TABLE = "CREATE TABLE moment_scenario (\n"
            + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
            + "  moment_uid INTEGER NOT NULL,\n"
            + "  scenario_uid INTEGER NOT NULL\n"
            + ")";

    /**
     * Keys used by Marshal; each must match its column name in CREATE_TABLE.
     */
    String _ID = "_id";

    String MOMENT_UID = "moment_uid";

    String SCENARIO_UID = "scenario_uid";

    long _id();

    long moment_uid();

    long scenario_uid();

    /**
     * Collects link columns under the column keys, and setters chain by returning this.
     * asContentValues returns the live map, not a snapshot.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * Copying includes _id, so the values point at the copied row; a null copy starts empty.
         */
        Marshal(@Nullable MomentScenarioModel copy) {
            if (copy != null) {
                _id(copy._id());
                moment_uid(copy.moment_uid());
                scenario_uid(copy.scenario_uid());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public Marshal moment_uid(long moment_uid) {
            contentValues.put(MOMENT_UID, moment_uid);
            return this;
        }

        public Marshal scenario_uid(long scenario_uid) {
            contentValues.put(SCENARIO_UID, scenario_uid);
            return this;
        }
    }

    /**
     * Callers decide the concrete link type; the parameters follow table column order.
     */
    interface Creator<T extends MomentScenarioModel> {
        T create(long _id, long moment_uid, long scenario_uid);
    }

    /**
     * Reads the current row's positions 0 to 2 directly, since all three columns are NOT NULL.
     */
    final class Mapper<T extends MomentScenarioModel> implements RowMapper<T> {
        private final Factory<T> momentScenarioModelFactory;

        public Mapper(Factory<T> momentScenarioModelFactory) {
            this.momentScenarioModelFactory = momentScenarioModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            return momentScenarioModelFactory.creator.create(cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2)
            );
        }
    }

    /**
     * Holds the Creator that the mappers it builds share.
     */
    final class Factory<T extends MomentScenarioModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * Prepare a MomentScenarioModel marshal
         * @return A MomentScenarioModel marshal for this MomentScenario Factory
         */
        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        /**
         * Prepare a MomentScenarioModel marshal with an initial model to copy from
         * @return A MomentScenarioModel marshal for this MomentScenario Factory
         */
        @Deprecated
        public Marshal marshal(MomentScenarioModel copy) {
            return new Marshal(copy);
        }

        /**
         * Unordered; rows come back in whatever order SQLite returns.
         */
        public SqlDelightStatement select_all() {
            return new SqlDelightStatement("select *\nfrom moment_scenario",
                    new String[0], Collections.singleton("moment_scenario"));
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        /**
         * The id is embedded in the SQL text, so the argument array is empty; _id 3 gives "where
         * moment_scenario._id=3".
         */
        public SqlDelightStatement select_by_id(long _id) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("select *");
            builder.append("\nfrom moment_scenario");
            builder.append("\nwhere moment_scenario._id=");
            builder.append(_id);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment_scenario"));
        }

        /**
         * Reuses the plain Mapper because select * from this table alone has the same layout as
         * select_all.
         */
        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        /**
         * Returns the moment once per linked scenario, and only where that scenario's row exists
         * in the scenario table.
         */
        public SqlDelightStatement select_by_moment_id(long moment_uid) {
            // Unlike the other queries, the id is bound through a placeholder: moment_uid 7 is
            // passed as args {"7"}. The result holds moment's 11 columns and then scenario_uid at
            // position 11; the scenario table is joined only to filter and adds no columns.
            StringBuilder builder = new StringBuilder();

            builder.append("select moment.*, moment_scenario.scenario_uid");
            builder.append("\nfrom moment");
            builder.append("\njoin moment_scenario");
            builder.append("\non moment_scenario.moment_uid = moment._id");
            builder.append("\njoin scenario");
            builder.append("\non moment_scenario.scenario_uid = scenario._id");
            builder.append("\nwhere moment._id=?");

            // The table set includes scenario because the join reads it, even though none of its
            // columns are returned.
            return new SqlDelightStatement(builder.toString(),
                    new String[] { String.valueOf(moment_uid) }, Collections.unmodifiableSet(new LinkedHashSet<String>(
                    Arrays.asList("moment",
                            "moment_scenario",
                            "scenario"))));
        }

        /**
         * Needs a moment factory because each row carries a full moment, which this factory's
         * Creator cannot build.
         */
        public <T1 extends MomentModel, R extends Select_by_moment_idModel<T1>> Select_by_moment_idMapper<T1, R> select_by_moment_idMapper(
                Select_by_moment_idCreator<T1, R> creator,
                MomentModel.Factory<T1> momentModelFactory) {
            return new Select_by_moment_idMapper<>(creator, momentModelFactory);
        }

        /**
         * Removes every link for the moment; the moment and scenario rows themselves stay.
         */
        @Deprecated
        public SqlDelightStatement delete_by_moment_id(long moment_uid) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("delete");
            builder.append("\nfrom moment_scenario");
            builder.append("\nwhere moment_scenario.moment_uid=");
            builder.append(moment_uid);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment_scenario"));
        }

        /**
         * Removes every link to the scenario, across all moments.
         */
        @Deprecated
        public SqlDelightStatement delete_by_scenario_id(long scenario_uid) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("delete");
            builder.append("\nfrom moment_scenario");
            builder.append("\nwhere moment_scenario.scenario_uid=");
            builder.append(scenario_uid);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment_scenario"));
        }

        /**
         * Both conditions must hold, so only that pair's rows go, and duplicates of the pair are
         * all removed.
         */
        @Deprecated
        public SqlDelightStatement delete_by_moment_scenario_id(long moment_uid, long scenario_uid) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("delete");
            builder.append("\nfrom moment_scenario");
            builder.append("\nwhere moment_scenario.moment_uid=");
            builder.append(moment_uid);
            builder.append(" and moment_scenario.scenario_uid=");
            builder.append(scenario_uid);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment_scenario"));
        }

        @Deprecated
        public SqlDelightStatement delete_by_site_moment_scenario_uid(long site_uid, long scenario_uid) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            // The subquery yields the given scenario_uid only if some moment of the site links to
            // it, and nothing otherwise. When it matches, the outer delete removes every link row
            // for that scenario. For example, with scenario 5 linked from moments on sites 1 and
            // 2, a call with site 1 and scenario 5 deletes both links.
            builder.append("delete from moment_scenario where moment_scenario.scenario_uid in (select moment_scenario.scenario_uid");
            builder.append("\nfrom moment join moment_scenario on moment_scenario.moment_uid=moment._id");
            builder.append("\nwhere moment.site_uid = ");
            builder.append(site_uid);
            builder.append(" and moment_scenario.scenario_uid=");
            builder.append(scenario_uid);
            builder.append(")");

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment_scenario"));
        }
    }

    /**
     * Two placeholders bound in order: moment first, then scenario.
     */
    final class Delete_by_moment_scenario_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_scenario_id(SQLiteDatabase database) {
            super("moment_scenario", database.compileStatement("delete\nfrom moment_scenario\nwhere moment_scenario.moment_uid=? and moment_scenario.scenario_uid=?"));
        }

        public void bind(long moment_uid, long scenario_uid) {
            program.bindLong(1, moment_uid);
            program.bindLong(2, scenario_uid);
        }
    }

    /**
     * A single placeholder for the scenario id; bind before each execution.
     */
    final class Delete_by_scenario_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_scenario_id(SQLiteDatabase database) {
            super("moment_scenario", database.compileStatement("delete\nfrom moment_scenario\nwhere moment_scenario.scenario_uid=?"));
        }

        public void bind(long scenario_uid) {
            program.bindLong(1, scenario_uid);
        }
    }

    /**
     * A single placeholder for the moment id; bind before each execution.
     */
    final class Delete_by_moment_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_id(SQLiteDatabase database) {
            super("moment_scenario", database.compileStatement("delete\nfrom moment_scenario\nwhere moment_scenario.moment_uid=?"));
        }

        public void bind(long moment_uid) {
            program.bindLong(1, moment_uid);
        }
    }

    /**
     * The same SQL as delete_by_site_moment_scenario_uid, with site_uid bound at 1 and
     * scenario_uid at 2.
     */
    final class Delete_by_site_moment_scenario_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_moment_scenario_uid(SQLiteDatabase database) {
            super("moment_scenario", database.compileStatement("delete from moment_scenario where moment_scenario.scenario_uid in (select moment_scenario.scenario_uid\nfrom moment join moment_scenario on moment_scenario.moment_uid=moment._id\nwhere moment.site_uid = ? and moment_scenario.scenario_uid=?)"));
        }

        public void bind(long site_uid, long scenario_uid) {
            program.bindLong(1, site_uid);
            program.bindLong(2, scenario_uid);
        }
    }

    /**
     * One row of select_by_moment_id: the full moment plus one linked scenario id.
     */
    interface Select_by_moment_idModel<T1 extends MomentModel> {
        @NonNull
        T1 moment();

        long scenario_uid();
    }

    /**
     * Callers combine the rebuilt moment and the scenario id into their own row type.
     */
    interface Select_by_moment_idCreator<T1 extends MomentModel, T extends Select_by_moment_idModel<T1>> {
        T create(@NonNull T1 moment, long scenario_uid);
    }

    /**
     * Rebuilds the moment with the given moment factory, then adds the trailing scenario id.
     */
    final class Select_by_moment_idMapper<T1 extends MomentModel, T extends Select_by_moment_idModel<T1>> implements RowMapper<T> {
        private final Select_by_moment_idCreator<T1, T> creator;

        private final MomentModel.Factory<T1> momentModelFactory;

        public Select_by_moment_idMapper(Select_by_moment_idCreator<T1, T> creator,
                                         MomentModel.Factory<T1> momentModelFactory) {
            this.creator = creator;
            this.momentModelFactory = momentModelFactory;
        }

        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            // Reads the moment the same way as the moment mapper. Position 11 is scenario_uid,
            // read directly because the link column is NOT NULL.
            return creator.create(momentModelFactory.creator.create(cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4),
                    cursor.isNull(5) ? null : cursor.getLong(5),
                    cursor.isNull(6) ? null : cursor.getLong(6),
                    cursor.isNull(7) ? null : cursor.getLong(7),
                    cursor.isNull(8) ? null : cursor.getLong(8),
                    cursor.isNull(9) ? null : cursor.getLong(9),
                    cursor.isNull(10) ? null : cursor.getLong(10)),
                    cursor.getLong(11)
            );
        }
    }
}
