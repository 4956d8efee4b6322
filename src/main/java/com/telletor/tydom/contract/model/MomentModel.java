/*
 * Defines the SQLite moment table for SQLDelight: the CREATE statement, the column-name keys, and
 * the accessors a concrete model implements. Marshal fills ContentValues for inserts and updates.
 * Factory holds a caller-supplied Creator, builds query statements that pair SQL text with the
 * tables they touch, and hands itself to Mapper or With_allMapper, which rebuild models from
 * cursor columns read by position. Every mapper relies on the CREATE_TABLE column order (_id at 0
 * through active at 10), so reordering or inserting a column shifts every index. The compiled
 * delete classes bind one long to the single placeholder before each run.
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
 * Moment's data model.
 */
public interface MomentModel {

    /**
     * The table name for the model
     */
    String TABLE_NAME = "moment";

    /**
     * The base model's table creation statement
     */
    String CREATE_TABLE = "CREATE TABLE moment (\n"
            + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
            + "  site_uid INTEGER NOT NULL,\n"
            + "  name TEXT NOT NULL,\n"
            + "  color INTEGER NOT NULL,\n"
            + "  hour INTEGER,\n"
            + "  minute INTEGER,\n"
            + "  sunrise INTEGER,\n"
            + "  shift INTEGER,\n"
            + "  limite_hour INTEGER,\n"
            + "  limite_minute INTEGER,\n"
            + "  active INTEGER DEFAULT 1\n"
            + ")";

    /**
     * Column-name keys that Marshal uses in ContentValues; each must match its name in
     * CREATE_TABLE exactly, or writes fail on an unknown column.
     */
    String _ID = "_id";

    String SITE_UID = "site_uid";

    String NAME = "name";

    String COLOR = "color";

    String HOUR = "hour";

    String MINUTE = "minute";

    String SUNRISE = "sunrise";

    String SHIFT = "shift";

    String LIMITE_HOUR = "limite_hour";

    String LIMITE_MINUTE = "limite_minute";

    String ACTIVE = "active";

    long _id();

    long site_uid();

    @NonNull
    String name();

    long color();

    /**
     * Nullable because hour has no NOT NULL constraint; the mappers turn SQL NULL into null here
     * rather than into a number.
     */
    @Nullable
    Long hour();

    @Nullable
    Long minute();

    @Nullable
    Long sunrise();

    @Nullable
    Long shift();

    @Nullable
    Long limite_hour();

    @Nullable
    Long limite_minute();

    /**
     * The column defaults to 1 only when an insert leaves the key out entirely; putting a null
     * through Marshal stores NULL, which reads back as null.
     */
    @Nullable
    Long active();

    /**
     * Collects column values under the column-name keys, and each setter returns this so calls
     * chain. asContentValues returns the same live map, so setter calls made after it still change
     * what the caller holds.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With a copy, every column including _id is written, so the values target the copied
         * row's primary key. With null, the map starts empty and only columns set later are
         * written.
         */
        Marshal(@Nullable MomentModel copy) {
            if (copy != null) {
                _id(copy._id());
                site_uid(copy.site_uid());
                name(copy.name());
                color(copy.color());
                hour(copy.hour());
                minute(copy.minute());
                sunrise(copy.sunrise());
                shift(copy.shift());
                limite_hour(copy.limite_hour());
                limite_minute(copy.limite_minute());
                active(copy.active());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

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

        public Marshal color(long color) {
            contentValues.put(COLOR, color);
            return this;
        }

        /**
         * A null Long is put as a null entry, so the column is written as NULL rather than left
         * out.
         */
        public Marshal hour(Long hour) {
            contentValues.put(HOUR, hour);
            return this;
        }

        public Marshal minute(Long minute) {
            contentValues.put(MINUTE, minute);
            return this;
        }

        public Marshal sunrise(Long sunrise) {
            contentValues.put(SUNRISE, sunrise);
            return this;
        }

        public Marshal shift(Long shift) {
            contentValues.put(SHIFT, shift);
            return this;
        }

        public Marshal limite_hour(Long limite_hour) {
            contentValues.put(LIMITE_HOUR, limite_hour);
            return this;
        }

        public Marshal limite_minute(Long limite_minute) {
            contentValues.put(LIMITE_MINUTE, limite_minute);
            return this;
        }

        public Marshal active(Long active) {
            contentValues.put(ACTIVE, active);
            return this;
        }
    }

    /**
     * Callers supply how a concrete model is built; the parameter order is the column order the
     * mappers read, _id first and active last.
     */
    interface Creator<T extends MomentModel> {
        T create(long _id, long site_uid, @NonNull String name, long color, @Nullable Long hour,
                 @Nullable Long minute, @Nullable Long sunrise, @Nullable Long shift,
                 @Nullable Long limite_hour, @Nullable Long limite_minute, @Nullable Long active);
    }

    /**
     * Builds one model from the cursor's current row; the cursor must come from a query whose
     * first 11 columns are the moment columns in table order.
     */
    final class Mapper<T extends MomentModel> implements RowMapper<T> {
        private final Factory<T> momentModelFactory;

        public Mapper(Factory<T> momentModelFactory) {
            this.momentModelFactory = momentModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Positions 0 to 3 are NOT NULL columns and are read directly. Positions 4 to 10 are
            // checked with isNull first so SQL NULL becomes null rather than whatever getLong
            // returns. For example, a moment stored without an hour gives hour() == null.
            return momentModelFactory.creator.create(cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getLong(4),
                    cursor.isNull(5) ? null : cursor.getLong(5),
                    cursor.isNull(6) ? null : cursor.getLong(6),
                    cursor.isNull(7) ? null : cursor.getLong(7),
                    cursor.isNull(8) ? null : cursor.getLong(8),
                    cursor.isNull(9) ? null : cursor.getLong(9),
                    cursor.isNull(10) ? null : cursor.getLong(10)
            );
        }
    }

    /**
     * Holds the Creator that every mapper built by this factory shares, so all rows become the
     * same concrete type.
     */
    final class Factory<T extends MomentModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * Prepare a MomentModel marshal
         * @return A MomentModel marshal for this Moment Factory
         */
        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        /**
         * Prepare a MomentModel marshal with an initial model to copy from
         * @return A MomentModel marshal for this Moment Factory
         */
        @Deprecated
        public Marshal marshal(MomentModel copy) {
            return new Marshal(copy);
        }

        /**
         * Inner joins mean a moment appears once per pair of its endpoint-link and group-link
         * rows: 2 endpoint links and 3 group links give 6 rows. A moment lacking either kind of
         * link is absent. The column order, moment's 11 columns and then action_'s, is what
         * With_allMapper reads.
         */
        public SqlDelightStatement with_all() {
            StringBuilder builder = new StringBuilder();

            builder.append("select moment.*, action_.*");
            builder.append("\nfrom moment");
            builder.append("\njoin moment_action_endpoint");
            builder.append("\non moment_action_endpoint.moment_uid = moment._id");
            builder.append("\njoin moment_action_group");
            builder.append("\non moment_action_group.moment_uid = moment._id");
            builder.append("\njoin action_");
            builder.append("\non moment_action_endpoint.action_uid = action_._id");

            // No arguments are bound; the set names every table the query reads.
            return new SqlDelightStatement(builder.toString(),
                    new String[0], Collections.unmodifiableSet(new LinkedHashSet<String>(
                    Arrays.asList("moment",
                            "moment_action_endpoint",
                            "moment_action_group",
                            "action_"))));
        }

        /**
         * Passes this factory as the moment half so both parts of a joined row are built with the
         * caller's creators.
         */
        public <T2 extends ActionModel, R extends With_allModel<T, T2>> With_allMapper<T, T2, R> with_allMapper(
                With_allCreator<T, T2, R> creator,
                ActionModel.Factory<T2> actionModelFactory) {
            return new With_allMapper<>(creator, this, actionModelFactory);
        }

        /**
         * The id is written into the SQL text rather than bound, so the argument array is empty;
         * _id 42 gives "where moment._id=42".
         */
        public SqlDelightStatement select_by_id(long _id) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("select *");
            builder.append("\nfrom moment");
            builder.append("\nwhere moment._id=");
            builder.append(_id);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment"));
        }

        /**
         * The same Mapper as select_allMapper, since both queries select * from moment alone and
         * so share its column layout.
         */
        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        /**
         * There is no order-by clause, so row order is whatever SQLite returns.
         */
        public SqlDelightStatement select_all() {
            return new SqlDelightStatement("select *\nfrom moment",
                    new String[0], Collections.singleton("moment"));
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        /**
         * Only builds the statement; the caller must execute it. It removes a single row by
         * primary key.
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("delete");
            builder.append("\nfrom moment");
            builder.append("\nwhere moment._id=");
            builder.append(_id);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment"));
        }

        /**
         * Removes every moment belonging to the site; rows in other tables that refer to those
         * moments are not touched by this statement.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_uid(long site_uid) {
            StringBuilder builder = new StringBuilder();
            List<String> args = new ArrayList<String>();

            builder.append("delete");
            builder.append("\nfrom moment");
            builder.append("\nwhere moment.site_uid=");
            builder.append(site_uid);

            return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("moment"));
        }
    }

    /**
     * Compiled once against the database and reusable. bind fills the single placeholder, index 1
     * because SQLite numbers placeholders from 1, and it must be called before each execution.
     */
    final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_uid(SQLiteDatabase database) {
            super("moment", database.compileStatement("delete\nfrom moment\nwhere moment.site_uid=?"));
        }

        public void bind(long site_uid) {
            program.bindLong(1, site_uid);
        }
    }

    /**
     * Same pattern as Delete_by_site_uid, but matching the primary key, so at most one row is
     * removed per run.
     */
    final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super("moment", database.compileStatement("delete\nfrom moment\nwhere moment._id=?"));
        }

        public void bind(long _id) {
            program.bindLong(1, _id);
        }
    }

    /**
     * Pairs one moment with one joined action for a row of with_all.
     */
    interface With_allModel<T1 extends MomentModel, T2 extends ActionModel> {
        @NonNull
        T1 moment();

        @NonNull
        T2 action_();
    }

    interface With_allCreator<T1 extends MomentModel, T2 extends ActionModel, T extends With_allModel<T1, T2>> {
        T create(@NonNull T1 moment, @NonNull T2 action_);
    }

    /**
     * Splits a with_all row into a moment and an action using two factories, then combines them
     * with the caller's creator.
     */
    final class With_allMapper<T1 extends MomentModel, T2 extends ActionModel, T extends With_allModel<T1, T2>> implements RowMapper<T> {
        private final With_allCreator<T1, T2, T> creator;

        private final Factory<T1> momentModelFactory;

        private final ActionModel.Factory<T2> actionModelFactory;

        public With_allMapper(With_allCreator<T1, T2, T> creator,
                              Factory<T1> momentModelFactory,
                              ActionModel.Factory<T2> actionModelFactory) {
            this.creator = creator;
            this.momentModelFactory = momentModelFactory;
            this.actionModelFactory = actionModelFactory;
        }

        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            // Columns 0-10 hold the moment, columns 11-13 the joined action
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
                    actionModelFactory.creator.create(cursor.getLong(11),
                            cursor.isNull(12) ? null : cursor.getString(12),
                            cursor.isNull(13) ? null : cursor.getString(13))
            );
        }
    }
}
