/*
 * Describes the moment_action_group link table, in which each row joins one moment, one group and
 * one action, and supplies the SQL to create, query and delete those rows. Factory keeps the
 * caller's Creator, returns SqlDelightStatement queries, and hands out mappers that rebuild Cursor
 * rows through that creator. Marshal gathers column values into ContentValues for writes. The
 * nested Delete classes hold statements compiled once per database and bound before use. Row
 * mapping is positional throughout, so it depends on the column order in CREATE_TABLE and in the
 * joined query.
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

public interface MomentActionGroupModel {
    String TABLE_NAME = "moment_action_group";

    String _ID = "_id";

    String MOMENT_UID = "moment_uid";

    String GROUP_UID = "group_uid";

    String ACTION_UID = "action_uid";

    /**
     * _id is SQLite's rowid alias because it is INTEGER PRIMARY KEY, so an insert that leaves it
     * out gets an id assigned. Mapper reads _id, moment_uid, group_uid and action_uid at positions
     * 0 to 3, so this declaration order must stay in step with it.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + MOMENT_UID + " INTEGER NOT NULL,\n"
            + "  " + GROUP_UID + " INTEGER NOT NULL,\n"
            + "  " + ACTION_UID + " INTEGER NOT NULL\n"
            + ")";

    long _id();

    long moment_uid();

    long group_uid();

    long action_uid();

    /**
     * Every Mapper returned here builds rows through the public creator field, so the Creator
     * passed in decides the concrete row type.
     */
    final class Factory<T extends MomentActionGroupModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * The id goes directly into the SQL text, leaving the argument array empty. The table set
         * names the one table read.
         */
        public SqlDelightStatement select_by_id(long _id) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("select *\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }

        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        /**
         * Also takes the moment and action factories, because each joined row holds a complete
         * moment row and a complete action row around the group id.
         */
        public <T1 extends MomentModel, T3 extends ActionModel, R extends Select_by_moment_idModel<T1, T3>> Select_by_moment_idMapper<T1, T3, R> select_by_moment_idMapper(Select_by_moment_idCreator<T1, T3, R> creator, MomentModel.Factory<T1> momentFactory, ActionModel.Factory<T3> actionModelFactory) {
            return new Select_by_moment_idMapper<>(creator, momentFactory, actionModelFactory);
        }

        /**
         * Inner joins leave out links whose group or action row does not exist, and a moment id
         * with no links returns no rows. The single ? is bound to the moment id as a string.
         * Select_by_moment_idMapper relies on the select order: moment.*, then group_uid, then
         * action_.*.
         */
        public SqlDelightStatement select_by_moment_id(long moment_uid) {
            return new SqlDelightStatement("select moment.*, moment_action_group.group_uid, action_.*\n" +
                    "from moment\n" +
                    "join moment_action_group\n" +
                    "on moment_action_group.moment_uid = moment._id\n" +
                    "join group_\n" +
                    "on moment_action_group.group_uid = group_._id\n" +
                    "join action_\n" +
                    "on moment_action_group.action_uid = action_._id\n" +
                    "where moment._id=?",
                    new String[] { String.valueOf(moment_uid) },
                    Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("moment", "moment_action_group", "group_", "action_")))
            );
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        public SqlDelightStatement select_all() {
            return new SqlDelightStatement("select *\n" +
                    "from moment_action_group",
                    new String[0],
                    Collections.<String>singleton("moment_action_group")
            );
        }

        /**
         * Gives an empty Marshal, so only columns set afterwards are written.
         */
        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        /**
         * Copies all four columns from copy first; later setters replace individual values.
         */
        @Deprecated
        public Marshal marshal(MomentActionGroupModel copy) {
            return new Marshal(copy);
        }

        @Deprecated
        public SqlDelightStatement delete_by_moment_id(long moment_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.moment_uid="+moment_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_group_id(long group_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.group_uid="+group_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_action_id(long action_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.action_uid="+action_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }

        /**
         * Deletes only the rows matching both the moment and the group, so the moment's other
         * groups keep their links.
         */
        @Deprecated
        public SqlDelightStatement delete_by_moment_group_id(long moment_uid, long group_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.moment_uid="+moment_uid + " and moment_action_group.group_uid="+group_uid,
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }

        /**
         * The subquery returns group_uid only when some moment on the given site links to that
         * group, so the outer delete removes either all rows with that group_uid, whatever their
         * moment, or none. For example, with site 2 and group 5, one link from a site-2 moment to
         * group 5 deletes every row whose group_uid is 5.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_moment_group_uid(long site_uid, long group_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement("delete from moment_action_group where moment_action_group.group_uid in (select moment_action_group.group_uid\n" +
                    "from moment join moment_action_group on moment_action_group.moment_uid=moment._id\n" +
                    "where moment.site_uid = "+site_uid+" and moment_action_group.group_uid="+group_uid +")",
                    args.toArray(new String[args.size()]),
                    Collections.<String>singleton("moment_action_group")
            );
        }
    }

    /**
     * Called with the four column values in table order.
     */
    interface Creator<T extends MomentActionGroupModel> {
        T create(long _id, long moment_uid, long group_uid, long action_uid);
    }

    /**
     * One row of select_by_moment_id: the full moment, the group id from the link, and the full
     * action.
     */
    interface Select_by_moment_idModel<T1 extends MomentModel, T3 extends ActionModel> {
        @NonNull
        T1 moment();

        long group_uid();

        @NonNull
        T3 action_();
    }

    interface Select_by_moment_idCreator<T1 extends MomentModel, T3 extends ActionModel, T extends Select_by_moment_idModel<T1, T3>> {
        T create(@NonNull T1 moment, long group_uid, @NonNull T3 action);
    }

    final class Select_by_moment_idMapper<T1 extends MomentModel, T3 extends ActionModel, T extends Select_by_moment_idModel<T1, T3>> implements RowMapper<T> {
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
            // Columns 0 to 10 belong to moment.*, column 11 is group_uid and columns 12 to 14
            // belong to action_.*, so a new moment column shifts every later index. Columns 4 to
            // 10, 13 and 14 become null on SQL NULL, while 0, 1, 3, 11 and 12 are read as longs
            // and 2 as a string without a check.
            return creator.create(momentModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getLong(3), cursor.isNull(4) ? null : cursor.getLong(4), cursor.isNull(5) ? null : cursor.getLong(5), cursor.isNull(6) ? null : cursor.getLong(6), cursor.isNull(7) ? null : cursor.getLong(7), cursor.isNull(8) ? null : cursor.getLong(8), cursor.isNull(9) ? null : cursor.getLong(9), cursor.isNull(10) ? null : cursor.getLong(10)), cursor.getLong(11), actionModelFactory.creator.create(cursor.getLong(12), cursor.isNull(13) ? null : cursor.getString(13), cursor.isNull(14) ? null : cursor.getString(14)));
        }
    }

    final class Mapper<T extends MomentActionGroupModel> implements RowMapper<T> {
        private final Factory<T> momentActionGroupModelFactory;

        public Mapper(Factory<T> momentActionGroupModelFactory) {
            this.momentActionGroupModelFactory = momentActionGroupModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Positions follow CREATE_TABLE order, which select * on this table returns unchanged.
            return momentActionGroupModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3));
        }
    }

    final class Marshal {
        /**
         * asContentValues hands out this live instance, so further setter calls still alter what
         * the caller already holds.
         */
        protected final ContentValues contentValues = new ContentValues();

        /**
         * Package-private, so code outside the package obtains a Marshal through the Factory; a
         * null copy starts empty.
         */
        Marshal(@Nullable MomentActionGroupModel copy) {
            if (copy != null) {
                this._id(copy._id());
                this.moment_uid(copy.moment_uid());
                this.group_uid(copy.group_uid());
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

        public Marshal group_uid(long group_uid) {
            contentValues.put(GROUP_UID, group_uid);
            return this;
        }

        public Marshal action_uid(long action_uid) {
            contentValues.put(ACTION_UID, action_uid);
            return this;
        }
    }

    final class Delete_by_moment_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_id(SQLiteDatabase database) {
            // Compiled once when constructed, so the same instance can be bound and executed many
            // times against the database it was built with.
            super("moment_action_group", database.compileStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.moment_uid=?"));
        }

        /**
         * Parameter indexes start at 1, matching the single ? in the where clause.
         */
        public void bind(long moment_uid) {
            program.bindLong(1, moment_uid);
        }
    }

    final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_group_id(SQLiteDatabase database) {
            super("moment_action_group", database.compileStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.group_uid=?"));
        }

        public void bind(long group_uid) {
            program.bindLong(1, group_uid);
        }
    }

    final class Delete_by_action_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_action_id(SQLiteDatabase database) {
            super("moment_action_group", database.compileStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.action_uid=?"));
        }

        public void bind(long action_uid) {
            program.bindLong(1, action_uid);
        }
    }

    final class Delete_by_moment_group_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_group_id(SQLiteDatabase database) {
            super("moment_action_group", database.compileStatement("delete\n" +
                    "from moment_action_group\n" +
                    "where moment_action_group.moment_uid=? and moment_action_group.group_uid=?"));
        }

        /**
         * Index 1 is the moment_uid ? and index 2 the group_uid ?, so the argument order must
         * follow the SQL.
         */
        public void bind(long moment_uid, long group_uid) {
            program.bindLong(1, moment_uid);
            program.bindLong(2, group_uid);
        }
    }

    final class Delete_by_site_moment_group_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_moment_group_uid(SQLiteDatabase database) {
            // Same subquery logic as delete_by_site_moment_group_uid; site_uid fills the first ?
            // and group_uid the second.
            super("moment_action_group", database.compileStatement("delete from moment_action_group where moment_action_group.group_uid in (select moment_action_group.group_uid\n" +
                    "from moment join moment_action_group on moment_action_group.moment_uid=moment._id\n" +
                    "where moment.site_uid = ? and moment_action_group.group_uid=?)"));
        }

        public void bind(long site_uid, long group_uid) {
            program.bindLong(1, site_uid);
            program.bindLong(2, group_uid);
        }
    }
}
