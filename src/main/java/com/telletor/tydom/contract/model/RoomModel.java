/*
 * Describes the room table for SQLite and converts between its rows and Java objects. CREATE_TABLE
 * fixes the column order _id, site_uid, name, picto, and every mapper here depends on it because
 * each reads cursor columns by index. Factory wraps a caller-supplied Creator and hands out query
 * statements plus the matching RowMapper, and each mapper turns a cursor row into a T through that
 * same Creator. Marshal builds ContentValues for writes, and the Delete_ classes are compiled
 * deletes that need bind before each run. The join queries pair a room with a room_user row, which
 * the mappers read as columns 4 to 6 after the four room columns.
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

public interface RoomModel {
    public static final String TABLE_NAME = "room";

    public static final String _ID = "_id";
    public static final String SITE_UID = "site_uid";
    public static final String NAME = "name";
    public static final String PICTO = "picto";

    /**
     * All four columns are NOT NULL, so an insert must supply name and picto as non-null values;
     * _id, as an INTEGER PRIMARY KEY, is SQLite's rowid alias.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + SITE_UID + " INTEGER NOT NULL,\n"
            + "  " + NAME + " TEXT NOT NULL,\n"
            + "  " + PICTO + " TEXT NOT NULL\n"
            + ")";

    long _id();

    @NonNull
    String name();

    @NonNull
    String picto();

    long site_uid();

    /**
     * Compiles the delete once with a placeholder; bind(site_uid) fills it, so one instance can be
     * rebound and rerun to remove every room of another site.
     */
    public static final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_uid(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + SITE_UID + "=?"));
        }

        public void bind(long site_uid) {
            // SQLite numbers parameters from 1, matching the single ? in the statement.
            program.bindLong(1, site_uid);
        }
    }

    /**
     * Same pattern as Delete_by_site_uid, but it matches a single row by primary key.
     */
    public static final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + _ID + "=?"));
        }

        public void bind(long _id) {
            program.bindLong(1, _id);
        }
    }

    /**
     * Holds the Creator that every mapper made here uses, so all rows read through this factory
     * become the same concrete T.
     */
    public static final class Factory<T extends RoomModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(RoomModel copy) {
            return new Marshal(copy);
        }

        /**
         * Inner joins keep only rooms that have at least one room_user, room_endpoint and
         * room_group row, and they repeat a room once per combination: a room with 2 users, 3
         * endpoints and 1 group yields 6 rows. Only room.* and room_user.* are selected, so each
         * row has 7 columns.
         */
        public SqlDelightStatement with_all() {
            return new SqlDelightStatement(""
                    + "select room.*, room_user.*\n"
                    + "from room\n"
                    + "join room_user\n"
                    + "on room._id = room_user.room_uid\n"
                    + "join room_endpoint\n"
                    + "on room_endpoint.room_uid = room._id\n"
                    + "join room_group\n"
                    + "on room_group.room_uid = room._id",
                    new String[0],
                    Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("room", "room_user", "room_endpoint", "room_group")))
            );
        }

        /**
         * The id is written into the SQL text rather than bound, so the argument array stays
         * empty; for _id 5 the query ends in room._id=5.
         */
        public SqlDelightStatement select_by_id(long _id) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement(""
                    + "select *\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + _ID + '=' + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton(TABLE_NAME)
            );
        }

        public SqlDelightStatement select_all() {
            return new SqlDelightStatement(""
                    + "select *\n"
                    + "from room",
                    new String[0],
                    Collections.<String>singleton(RoomModel.TABLE_NAME)
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + _ID + '=' + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton(TABLE_NAME)
            );
        }

        /**
         * Same join as with_all without the endpoint and group tables: a room with no room_user
         * row is left out, and a room with two such rows appears twice.
         */
        public SqlDelightStatement with_user() {
            return new SqlDelightStatement(""
                    + "select room.*, room_user.*\n"
                    + "from room\n"
                    + "join room_user\n"
                    + "on room._id = room_user.room_uid",
                    new String[0],
                    Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("room", "room_user")))
            );
        }

        @Deprecated
        public SqlDelightStatement delete_by_site_uid(long site_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + SITE_UID + '=' + site_uid,
                    args.toArray(new String[args.size()]),
                    Collections.singleton(TABLE_NAME)
            );
        }

        /**
         * The mapper needs both factories because each joined row builds a room and a room_user
         * before the creator combines them.
         */
        public <T2 extends RoomUserModel, R extends With_allModel<T, T2>> With_allMapper<T, T2, R> with_allMapper(With_allCreator<T, T2, R> creator, RoomUserModel.Factory<T2> roomUserModelFactory) {
            return new With_allMapper<>(creator, this, roomUserModelFactory);
        }

        /**
         * select_by_id and select_all both return whole room rows, so each uses the plain
         * four-column Mapper.
         */
        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        public <T2 extends RoomUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R> with_userMapper(With_userCreator<T, T2, R> creator, RoomUserModel.Factory<T2> roomUserModelFactory) {
            return new With_userMapper<>(creator, this, roomUserModelFactory);
        }
    }

    /**
     * Collects column values for an insert or update. Each setter puts its value under the column
     * name and returns this for chaining, and setting a column twice keeps the last value. Columns
     * that are never set are absent from the ContentValues.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * Package-private, so outside callers reach it through Factory.marshal; a non-null copy
         * pre-fills all four columns, and later setter calls can override them.
         */
        Marshal(@Nullable RoomModel copy) {

            if (copy != null) {
                this._id(copy._id());
                this.site_uid(copy.site_uid());
                this.name(copy.name());
                this.picto(copy.picto());
            }
        }

        /**
         * Returns the field itself, so later setter calls still change what the caller holds.
         */
        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long value) {
            contentValues.put(_ID, value);

            return this;
        }

        public Marshal site_uid(long value) {
            contentValues.put(SITE_UID, value);

            return this;
        }

        public Marshal name(String value) {
            contentValues.put(NAME, value);

            return this;
        }

        public Marshal picto(String value) {
            contentValues.put(PICTO, value);

            return this;
        }
    }

    public static final class Mapper<T extends RoomModel> implements RowMapper<T> {
        private final Factory<T> roomModelFactory;

        public Mapper(Factory<T> roomModelFactory) {
            this.roomModelFactory = roomModelFactory;
        }

        /**
         * Reads by position, so the cursor must list _id, site_uid, name and picto first and in
         * that order, as select * on this table does.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return roomModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getString(2),
                    cursor.getString(3)
            );
        }
    }

    public interface Creator<T extends RoomModel> {
        T create(long _id_, long site_uid_, @NonNull String name_, @NonNull String picto_);
    }

    public static final class With_userMapper<T1 extends RoomModel, T2 extends RoomUserModel, T extends With_userModel<T1, T2>> implements RowMapper<T> {
        private final With_userCreator<T1, T2, T> creator;
        private final Factory<T1> roomModelFactory;
        private final RoomUserModel.Factory<T2> roomUserModelFactory;

        public With_userMapper(With_userCreator<T1, T2, T> creator, Factory<T1> roomModelFactory, RoomUserModel.Factory<T2> roomUserModelFactory) {
            this.creator = creator;
            this.roomModelFactory = roomModelFactory;
            this.roomUserModelFactory = roomUserModelFactory;
        }

        @NonNull
        @Override
        public T map(@NonNull Cursor cursor) {
            // Columns 0 to 3 come from room.* and columns 4 to 6 from room_user.* (_id, room_uid,
            // position). If the select list or either table's column order changes, fields are
            // read from the wrong columns.
            return creator.create(
                    roomModelFactory.creator.create(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    ),
                    roomUserModelFactory.creator.create(
                            cursor.getLong(4),
                            cursor.getLong(5),
                            cursor.getLong(6)
                    )
            );
        }
    }

    /**
     * Lets the caller choose the concrete pair type that With_userMapper returns.
     */
    public interface With_userCreator<T1 extends RoomModel, T2 extends RoomUserModel, T extends With_userModel<T1, T2>> {
        T create(@NonNull T1 room, @NonNull T2 room_user);
    }

    public interface With_userModel<T1 extends RoomModel, T2 extends RoomUserModel> {
        @NonNull T1 room();
        @NonNull T2 room_user();
    }

    /**
     * Uses the same column layout as With_userMapper, since with_all selects only room.* and
     * room_user.* despite its extra joins.
     */
    public static final class With_allMapper<T1 extends RoomModel, T2 extends RoomUserModel, T extends With_allModel<T1, T2>> implements RowMapper<T> {
        private final With_allCreator<T1, T2, T> creator;
        private final Factory<T1> roomModelFactory;
        private final RoomUserModel.Factory<T2> roomUserModelFactory;

        public With_allMapper(With_allCreator<T1, T2, T> creator, Factory<T1> roomModelFactory, RoomUserModel.Factory<T2> roomUserModelFactory) {
            this.creator = creator;
            this.roomModelFactory = roomModelFactory;
            this.roomUserModelFactory = roomUserModelFactory;
        }

        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            return creator.create(
                    roomModelFactory.creator.create(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getString(3)
                    ),
                    roomUserModelFactory.creator.create(
                            cursor.getLong(4),
                            cursor.getLong(5),
                            cursor.getLong(6)
                    )
            );
        }
    }

    public interface With_allCreator<T1 extends RoomModel, T2 extends RoomUserModel, T extends With_allModel<T1, T2>> {
        T create(@NonNull T1 room, @NonNull T2 room_user);
    }

    public interface With_allModel<T1 extends RoomModel, T2 extends RoomUserModel> {
        @NonNull T1 room();
        @NonNull T2 room_user();
    }
}
