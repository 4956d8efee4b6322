/*
 * Describes the moment_action_endpoint link table, in which each row ties one moment to one
 * endpoint and one action, and supplies the SQL that creates, reads and deletes those rows. A
 * Factory wraps a caller's Creator. Its statement methods return SQL together with bind arguments,
 * and the mappers it hands out turn each Cursor row back into objects through that same Creator.
 * Marshal collects ContentValues for writes. The nested Delete classes compile parameterized
 * deletes once against a database and are bound each time they are used. Every row mapper reads
 * columns by position, so it depends on the column order fixed by CREATE_TABLE and by the joined
 * query.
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
public interface MomentActionEndpointModel {

    public static final String TABLE_NAME = "moment_action_endpoint";

    public static final String _ID = "_id";

    public static final String MOMENT_UID = "moment_uid";

    public static final String ENDPOINT_UID = "endpoint_uid";

    public static final String ACTION_UID = "action_uid";

    /**
     * Every column is INTEGER NOT NULL. Because _id is INTEGER PRIMARY KEY, it is SQLite's rowid
     * alias, so an insert that leaves out _id has one assigned. Mapper reads these columns by
     * position 0 to 3 in exactly this order, so reordering them here changes which Creator
     * argument receives which value.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + MOMENT_UID + " INTEGER NOT NULL,\n"
            + "  " + ENDPOINT_UID + " INTEGER NOT NULL,\n"
            + "  " + ACTION_UID + " INTEGER NOT NULL\n"
            + ")";

    public abstract long _id();

    public abstract long moment_uid();

    public abstract long endpoint_uid();

    public abstract long action_uid();

    @SuppressWarnings("deprecation")
    public static final class Factory<T extends MomentActionEndpointModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * The id is written straight into the SQL text, so the argument array passed along is
         * empty. The singleton set names the one table the statement reads.
         */
        public SqlDelightStatement select_by_id(long _id) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("select *\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        /**
         * Returns the same row layout as select_allMapper, since both queries are select * on this
         * one table.
         */
        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        /**
         * Unlike the plain Mapper, this one also needs the moment and action factories. Each
         * joined row carries a full moment row and a full action row next to the endpoint id, and
         * those factories' creators build the two nested objects.
         */
        public <T1 extends MomentModel, T3 extends ActionModel, R extends Select_by_moment_idModel<T1, T3>> Select_by_moment_idMapper<T1, T3, R> select_by_moment_idMapper(Select_by_moment_idCreator<T1, T3, R> creator,
                 MomentModel.Factory<T1> momentFactory, ActionModel.Factory<T3> actionModelFactory) {
            return new Select_by_moment_idMapper<>(creator, momentFactory, actionModelFactory);
        }

        /**
         * The inner joins drop any link whose endpoint or action row is missing, so the result can
         * hold fewer rows than the links stored for the moment. An unknown moment id yields no
         * rows. The id is bound as a string to the single ?, and the table set lists all four
         * joined tables. The column order here, moment.* then endpoint_uid then action_.*, is what
         * Select_by_moment_idMapper indexes into.
         */
        public SqlDelightStatement select_by_moment_id(long moment_uid) {
            return new SqlDelightStatement("select moment.*, moment_action_endpoint.endpoint_uid, action_.*\n" +
                    "from moment\n" +
                    "join moment_action_endpoint\n" +
                    "on moment_action_endpoint.moment_uid = moment._id\n" +
                    "join endpoint\n" +
                    "on moment_action_endpoint.endpoint_uid = endpoint._id\n" +
                    "join action_\n" +
                    "on moment_action_endpoint.action_uid = action_._id\n" +
                    "where moment._id=?",
                    new String[] { String.valueOf(moment_uid) },
                    Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("moment", "moment_action_endpoint", "endpoint", "action_")))
            );
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        public SqlDelightStatement select_all() {
            return new SqlDelightStatement("select *\n" +
                    "from moment_action_endpoint",
                    new String[0],
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        /**
         * Starts an empty Marshal, so only the setters called afterwards end up in its
         * ContentValues.
         */
        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        /**
         * Prefills the Marshal with all four columns of copy; single setters called afterwards
         * overwrite individual values.
         */
        @Deprecated
        public Marshal marshal(MomentActionEndpointModel copy) {
            return new Marshal(copy);
        }

        @Deprecated
        public SqlDelightStatement delete_by_moment_id(long moment_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.moment_uid=" + moment_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_endpoint_id(long endpoint_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.endpoint_uid=" + endpoint_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_action_id(long action_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.action_uid=" + action_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        /**
         * Removes only the links where both ids match, leaving the moment's other endpoints in
         * place.
         */
        @Deprecated
        public SqlDelightStatement delete_by_moment_endpoint_id(long moment_uid, long endpoint_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.moment_uid="+moment_uid + " and moment_action_endpoint.endpoint_uid="+endpoint_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }

        /**
         * The subquery can only yield endpoint_uid itself, and it does so only when some moment
         * with the given site_uid links to it. The outer delete therefore removes either every row
         * with that endpoint_uid, across all moments, or none. For example, with site 3 and
         * endpoint 7, a single link from a site-3 moment to endpoint 7 deletes all rows whose
         * endpoint_uid is 7.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_moment_endpoint_uid(long site_uid, long endpoint_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete from moment_action_endpoint where moment_action_endpoint.endpoint_uid in (select moment_action_endpoint.endpoint_uid\n" +
                    "from moment join moment_action_endpoint on moment_action_endpoint.moment_uid=moment._id\n" +
                    "where moment.site_uid="+site_uid+" and moment_action_endpoint.endpoint_uid="+endpoint_uid +")",
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_endpoint")
            );
        }
    }

    /**
     * Receives the four column values in CREATE_TABLE order; the implementation decides the
     * concrete row type.
     */
    public interface Creator<T extends MomentActionEndpointModel> {
        T create(long _id, long moment_uid, long endpoint_uid, long action_uid);
    }

    /**
     * Shape of one row from select_by_moment_id: the whole moment, the endpoint id taken from the
     * link, and the whole action.
     */
    public interface Select_by_moment_idModel<T1 extends MomentModel, T3 extends ActionModel> {
        @NonNull
        T1 moment();

        long endpoint_uid();

        @NonNull
        T3 action_();
    }

    public interface Select_by_moment_idCreator<T1 extends MomentModel, T3 extends ActionModel, T extends Select_by_moment_idModel<T1, T3>> {
        T create(@NonNull T1 moment, long endpoint_uid, @NonNull T3 action);
    }

    public static final class Select_by_moment_idMapper<T1 extends MomentModel, T3 extends ActionModel, T extends Select_by_moment_idModel<T1, T3>> implements RowMapper<T> {
        private final Select_by_moment_idCreator<T1, T3, T> creator;

        private final MomentModel.Factory<T1> momentModelFactory;

        private final ActionModel.Factory<T3> actionModelFactory;

        public Select_by_moment_idMapper(Select_by_moment_idCreator<T1, T3, T> creator, MomentModel.Factory<T1> momentModelFactory, ActionModel.Factory<T3> actionModelFactory) {
            this.creator = creator;
            this.momentModelFactory = momentModelFactory;
            this.actionModelFactory = actionModelFactory;
        }

        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            // Columns 0 to 10 come from moment.*, column 11 is the link's endpoint_uid and columns
            // 12 to 14 come from action_.*, so any column added to the moment table shifts every
            // later index. Moment columns 0, 1 and 3 are read as longs and column 2 as a string
            // without a null check. Columns 4 to 10 and the action's columns 13 and 14 become null
            // when the cursor holds SQL NULL, rather than a default value.
            return creator.create(momentModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.isNull(4) ? null : cursor.getLong(4), cursor.isNull(5) ? null : cursor.getLong(5), cursor.isNull(6) ? null : cursor.getLong(6), cursor.isNull(7) ? null : cursor.getLong(7), cursor.isNull(8) ? null : cursor.getLong(8), cursor.isNull(9) ? null : cursor.getLong(9), cursor.isNull(10) ? null : cursor.getLong(10)), cursor.getLong(11), actionModelFactory.creator.create(cursor.getLong(12), cursor.isNull(13) ? null : cursor.getString(13), cursor.isNull(14) ? null : cursor.getString(14)));
        }
    }

    public static final class Mapper<T extends MomentActionEndpointModel> implements RowMapper<T> {
        private final Factory<T> momentActionEndpointModelFactory;

        public Mapper(Factory<T> momentActionEndpointModelFactory) {
            this.momentActionEndpointModelFactory = momentActionEndpointModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Positions 0 to 3 are _id, moment_uid, endpoint_uid and action_uid as declared in
            // CREATE_TABLE, which is the order select * returns on this table.
            return momentActionEndpointModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3));
        }
    }

    public static final class Marshal {
        /**
         * Accumulates column values. asContentValues returns this same instance, so setters called
         * after it still change the map the caller already holds.
         */
        protected final ContentValues contentValues = new ContentValues();

        /**
         * Package-private, so code outside this package reaches it only through the Factory's
         * marshal methods. A null copy leaves the values empty.
         */
        Marshal(@Nullable MomentActionEndpointModel copy) {
            if (copy != null) {
                this._id(copy._id());
                this.moment_uid(copy.moment_uid());
                this.endpoint_uid(copy.endpoint_uid());
                this.action_uid(copy.action_uid());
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

        public Marshal endpoint_uid(long endpoint_uid) {
            contentValues.put(ENDPOINT_UID, endpoint_uid);
            return this;
        }

        public Marshal action_uid(long action_uid) {
            contentValues.put(ACTION_UID, action_uid);
            return this;
        }
    }

    public static final class Delete_by_moment_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_id(SQLiteDatabase database) {
            // The SQL is compiled once at construction, so one instance can be bound and run
            // repeatedly against that database. The table name passed up names the table the
            // delete changes.
            super("moment_action_endpoint", database.compileStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.moment_uid=?"));
        }

        /**
         * SQLite parameters are 1-based, so index 1 is the single ? in the where clause.
         */
        public void bind(long moment_uid) {
            program.bindLong(1, moment_uid);
        }
    }

    public static final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_endpoint_id(SQLiteDatabase database) {
            super("moment_action_endpoint", database.compileStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.endpoint_uid=?"));
        }

        public void bind(long endpoint_uid) {
            program.bindLong(1, endpoint_uid);
        }
    }

    public static final class Delete_by_action_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_action_id(SQLiteDatabase database) {
            super("moment_action_endpoint", database.compileStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.action_uid=?"));
        }

        public void bind(long action_uid) {
            program.bindLong(1, action_uid);
        }
    }

    public static final class Delete_by_moment_endpoint_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_endpoint_id(SQLiteDatabase database) {
            super("moment_action_endpoint", database.compileStatement("delete\n" +
                    "from moment_action_endpoint\n" +
                    "where moment_action_endpoint.moment_uid=? and moment_action_endpoint.endpoint_uid=?"));
        }

        /**
         * Index 1 fills the moment_uid ? and index 2 the endpoint_uid ?, so swapping the arguments
         * would match different rows.
         */
        public void bind(long moment_uid, long endpoint_uid) {
            program.bindLong(1, moment_uid);
            program.bindLong(2, endpoint_uid);
        }
    }

    public static final class Delete_by_site_moment_endpoint_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_moment_endpoint_uid(SQLiteDatabase database) {
            // Same subquery logic as delete_by_site_moment_endpoint_uid, with site_uid bound to
            // the first ? and endpoint_uid to the second.
            super("moment_action_endpoint", database.compileStatement("delete from moment_action_endpoint where moment_action_endpoint.endpoint_uid in (select moment_action_endpoint.endpoint_uid\n" +
                    "from moment join moment_action_endpoint on moment_action_endpoint.moment_uid=moment._id\n" +
                    "where moment.site_uid=? and moment_action_endpoint.endpoint_uid=?)"));
        }

        public void bind(long site_uid, long endpoint_uid) {
            program.bindLong(1, site_uid);
            program.bindLong(2, endpoint_uid);
        }
    }
}
