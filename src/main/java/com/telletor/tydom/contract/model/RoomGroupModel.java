/*
 * Describes the room_group link table, where each row ties a room_uid to a group_uid, together
 * with the SQLDelight helpers that read and delete those links. Factory wraps a Creator and builds
 * SqlDelightStatement objects; the row mappers it returns feed Cursor columns back through that
 * Creator, or through the room and room_user factories for the joined select. Marshal collects
 * values into ContentValues for writes. Each compiled Delete_* class prepares its SQL once for a
 * database and takes its parameters through bind.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Table room_group
 */
public interface RoomGroupModel {
    String TABLE_NAME = "room_group";

    String _ID = "_id";

    String ROOM_UID = "room_uid";

    String GROUP_UID = "group_uid";

    /**
     * Mapper relies on this column order after select *: index 0 is _id, 1 room_uid, 2 group_uid.
     * Nothing makes a room and group pair unique, so the same pair may appear in several rows.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + ROOM_UID + " INTEGER NOT NULL,\n"
            + "  " + GROUP_UID + " INTEGER NOT NULL\n"
            + ")";

    long _id();

    long room_uid();

    long group_uid();

    /**
     * Builds one ContentValues through chained setters, each of which overwrites its own key.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * A null copy leaves the values empty so that only explicitly set columns are written; a
         * non-null copy fills all three, the primary key included.
         */
        Marshal(@Nullable RoomGroupModel copy) {
            if (copy != null) {
                this._id(copy._id());
                this.room_uid(copy.room_uid());
                this.group_uid(copy.group_uid());
            }
        }

        /**
         * Hands out the internal ContentValues directly, so it reflects any setter called
         * afterwards.
         */
        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public Marshal room_uid(long room_uid) {
            contentValues.put(ROOM_UID, room_uid);
            return this;
        }

        public Marshal group_uid(long group_uid) {
            contentValues.put(GROUP_UID, group_uid);
            return this;
        }
    }

    /**
     * Maps by fixed position 0, 1, 2, which matches select * on room_group but no query with a
     * different column order.
     */
    final class Mapper<T extends RoomGroupModel> implements RowMapper<T> {
        private final Factory<T> roomGroupModelFactory;

        public Mapper(Factory<T> roomGroupModelFactory) {
            this.roomGroupModelFactory = roomGroupModelFactory;
        }

        @Override public T map(@NonNull Cursor cursor) {
            return roomGroupModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2)
            );
        }
    }
    interface Creator<T extends RoomGroupModel> {
        T create(long _id, long room_uid, long group_uid);
    }

    /**
     * Keeps the Creator that every Mapper it returns uses to build rows; statements list the
     * tables they read or write.
     */
    final class Factory<T extends RoomGroupModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(RoomGroupModel copy) {
            return new Marshal(copy);
        }

        /**
         * _id is concatenated into the query, leaving args empty; a missing id gives no rows.
         */
        public SqlDelightStatement select_by_id(long _id) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select *\nfrom room_group\nwhere room_group._id=" + _id;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        public Mapper<T> select_by_idMapper() {
            return new Mapper<T>(this);
        }

        /**
         * Without an order by clause, the row order is whatever SQLite chooses.
         */
        public SqlDelightStatement select_all() {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select *\nfrom room_group";
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<T>(this);
        }

        /**
         * Combines the result creator with the room and room_user factories; the mapper splits
         * each joined row among them.
         */
        public <T1 extends RoomModel,T3 extends RoomUserModel,R extends Select_by_room_idModel<T1,T3>> Select_by_room_idMapper<T1,T3,R> select_by_room_idMapper(Select_by_room_idCreator<T1,T3,R> creator, RoomModel.Factory<T1> roomModelFactory, RoomUserModel.Factory<T3> roomUserModelFactory) {
            return new Select_by_room_idMapper<T1,T3,R>(creator, roomModelFactory, roomUserModelFactory);
        }

        /**
         * Returns rows for the given room only. Inner joins keep it only if it has at least one
         * room_user row and one group link whose group_ row exists. Users and groups multiply: 3
         * users and 2 groups give 6 rows for that room.
         */
        public SqlDelightStatement select_by_room_id(long room_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select room.*, room_group.group_uid, room_user.*\n"
                    + "from room\n"
                    + "join room_user\n"
                    + "on room._id = room_user.room_uid\n"
                    + "join room_group\n"
                    + "on room_group.room_uid = room._id\n"
                    + "join group_\n"
                    + "on room_group.group_uid = group_._id\n"
                    + "where room._id=?";
            // The only bound argument, converted to text for the args array, fills the single ? in
            // the where clause.
            args.add(String.valueOf(room_uid));
            tables.add("room");
            tables.add("room_user");
            tables.add("room_group");
            // group_ is included because its join filters rows, even though none of its columns
            // are selected.
            tables.add("group_");
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]),
                    Collections.unmodifiableSet(tables));
        }

        /**
         * Deletes all group links of one room; an unknown room simply deletes zero rows.
         */
        @Deprecated
        public SqlDelightStatement delete_by_room_id(long room_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_group\n"
                    + "where room_group.room_uid=" + room_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        /**
         * Deletes the links of one group across every room.
         */
        @Deprecated
        public SqlDelightStatement delete_by_group_id(long group_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_group\n"
                    + "where room_group.group_uid=" + group_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        /**
         * Requires both ids to match, so only that room and group pair is removed, duplicates of
         * the pair included.
         */
        @Deprecated
        public SqlDelightStatement delete_by_room_group_id(long room_uid, long group_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_group\n"
                    + "where room_group.room_uid=" + room_uid + " and room_group.group_uid=" + group_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        /**
         * The subquery returns room_group_uid only if some room of site_uid links that group; the
         * outer delete then removes the group's links in all rooms. Example: group 4 is linked to
         * room 1 in site 10 and room 2 in site 20; arguments 10 and 4 remove both rows, while 20
         * and 5 remove none if group 5 has no link there.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_room_group_uid(long site_uid, long room_group_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete from room_group where room_group.group_uid in (select room_group.group_uid\n"
                    + "from room join room_group on room_group.room_uid=room._id\n"
                    + "where room.site_uid = " + site_uid + " and room_group.group_uid=" + room_group_uid + ")";
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }
    }

    /**
     * Prepares the pair delete on construction and reports room_group as the changed table; bind
     * must supply both values.
     */
    final class Delete_by_room_group_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_room_group_id(SQLiteDatabase database) {
            super("room_group", database.compileStatement("delete\nfrom room_group\nwhere room_group.room_uid=? and room_group.group_uid=?"));
        }

        /**
         * Positions are 1-based and match the ? order: 1 is room_uid and 2 group_uid.
         */
        public void bind(long room_uid, long group_uid) {
            program.bindLong(1, room_uid);
            program.bindLong(2, group_uid);
        }
    }

    /**
     * Prepared version of delete_by_room_id, with the room id bound at position 1.
     */
    final class Delete_by_room_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_room_id(SQLiteDatabase database) {
            super("room_group", database.compileStatement("delete\nfrom room_group\nwhere room_group.room_uid=?"));
        }

        public void bind(long room_uid) {
            program.bindLong(1, room_uid);
        }
    }

    final class Delete_by_group_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_group_id(SQLiteDatabase database) {
            super("room_group", database.compileStatement("delete\nfrom room_group\nwhere room_group.group_uid=?"));
        }

        public void bind(long group_uid) {
            program.bindLong(1, group_uid);
        }
    }

    /**
     * Prepared version of the site-scoped delete, with the same reach into rooms of other sites
     * once the site check matches.
     */
    final class Delete_by_site_room_group_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_room_group_uid(SQLiteDatabase database) {
            super("room_group", database.compileStatement("delete from room_group where room_group.group_uid in (select room_group.group_uid\n"
                    + "from room join room_group on room_group.room_uid=room._id\n"
                    + "where room.site_uid = ? and room_group.group_uid=?)"));
        }

        /**
         * Position 1 takes the site id and position 2 the group id, following their order in the
         * subquery.
         */
        public void bind(long site_uid, long room_group_uid) {
            program.bindLong(1, site_uid);
            program.bindLong(2, room_group_uid);
        }
    }

    public interface Select_by_room_idModel<T1 extends RoomModel, T3 extends RoomUserModel> {
        @NonNull T1 room();

        long group_uid();

        @NonNull T3 room_user();
    }
    public interface Select_by_room_idCreator<T1 extends RoomModel, T3 extends RoomUserModel, R extends Select_by_room_idModel<T1, T3>> {
        R create(@NonNull T1 room,
                    long group_uid,
                    @NonNull T3 room_user);
    }

    /**
     * Assembles each result from three parts: a room from roomModelFactory, the group_uid, and a
     * room_user from roomUserModelFactory.
     */
    public final class Select_by_room_idMapper<T1 extends RoomModel, T3 extends RoomUserModel, R extends Select_by_room_idModel<T1, T3>> implements RowMapper<R> {
        private final Select_by_room_idCreator<T1, T3, R> creator;

        private final RoomModel.Factory<T1> roomModelFactory;

        private final RoomUserModel.Factory<T3> roomUserModelFactory;

        public Select_by_room_idMapper(Select_by_room_idCreator<T1, T3, R> creator,
                RoomModel.Factory<T1> roomModelFactory, RoomUserModel.Factory<T3> roomUserModelFactory) {
            this.creator = creator;
            this.roomModelFactory = roomModelFactory;
            this.roomUserModelFactory = roomUserModelFactory;
        }

        /**
         * Column positions are fixed: 0 to 3 for the room, 4 for group_uid, and 5 to 7 for
         * room_user. This works only while room has four columns and room_user three, in table
         * order.
         */
        @Override public @NonNull R map(@NonNull Cursor cursor) {
            return creator.create(
                    roomModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3)),
                    cursor.getLong(4),
                    roomUserModelFactory.creator.create(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7))
            );
        }
    }
}
