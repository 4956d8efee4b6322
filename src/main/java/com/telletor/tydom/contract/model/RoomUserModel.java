/*
 * Describes the room_user table, whose rows tie an _id to a room_uid and a position, and converts
 * between those rows and Java objects. Factory wraps a caller-supplied Creator and returns query
 * statements plus a Mapper that reads the three columns by index through that Creator. Marshal
 * builds ContentValues for writes. Delete_all, Delete_by_id and Delete_by_room_uid are compiled
 * delete statements, and the last two need bind before each run.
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
import java.util.List;

public interface RoomUserModel {
    public static final String TABLE_NAME = "room_user";

    long _id();

    long room_uid();

    long position();

    public static final String _ID = "_id";
    public static final String ROOM_UID = "room_uid";
    public static final String POSITION = "position";

    /**
     * Shared SQL text: Delete_all compiles it to clear every row, with no parameter to bind.
     */
    public static final String DELETE_ALL = "delete\n"
            + "from " + TABLE_NAME;

    /**
     * position defaults to 0, so an insert whose ContentValues lack it stores 0; _id and room_uid
     * must be supplied.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + ROOM_UID + " INTEGER NOT NULL,\n"
            + "  " + POSITION + " INTEGER NOT NULL DEFAULT 0\n"
            + ")";

    public interface Creator<T extends RoomUserModel> {
        T create(long _id_, long room_uid_, long position_);
    }

    /**
     * Values are keyed by column name. A non-null copy pre-fills all three columns, and repeated
     * setter calls overwrite earlier values.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        Marshal(@Nullable RoomUserModel copy) {

            if (copy != null) {
                this._id(copy._id());
                this.room_uid(copy.room_uid());
                this.position(copy.position());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long value) {
            contentValues.put(_ID, value);

            return this;
        }

        public Marshal room_uid(long value) {
            contentValues.put(ROOM_UID, value);

            return this;
        }

        public Marshal position(long value) {
            contentValues.put(POSITION, value);

            return this;
        }
    }

    public static final class Mapper<T extends RoomUserModel> implements RowMapper<T> {
        private final Factory<T> roomUserModelFactory;

        public Mapper(Factory<T> roomUserModelFactory) {
            this.roomUserModelFactory = roomUserModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            return roomUserModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2)
            );
        }
    }

    public static final class Factory<T extends RoomUserModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal(RoomUserModel copy) {
            return new Marshal(copy);
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        /**
         * Takes no arguments and returns whole rows, which matches the layout select_allMapper
         * expects.
         */
        public SqlDelightStatement select_all() {
            return new SqlDelightStatement(""
                    + "select *\n"
                    + "from " + TABLE_NAME,
                    new String[0],
                    Collections.singleton(TABLE_NAME));
        }

        /**
         * Writes the id into the SQL text, so args stays empty; delete_by_id(7) ends in
         * room_user._id=7.
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + _ID + '=' + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton(TABLE_NAME));
        }

        @Deprecated
        public SqlDelightStatement delete_by_room_uid(long room_uid) {
            List<String> args = new ArrayList<>();

            return new SqlDelightStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + ROOM_UID + '=' + room_uid,
                    args.toArray(new String[args.size()]),
                    Collections.singleton(TABLE_NAME));
        }
    }

    /**
     * Compiled once with one placeholder; bind fills parameter 1, so the same instance can be
     * rebound for another id.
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

    public static final class Delete_all extends SqlDelightCompiledStatement.Delete {
        public Delete_all(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(DELETE_ALL));
        }
    }

    /**
     * Removes every room_user row that points at the given room.
     */
    public static final class Delete_by_room_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_room_uid(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(""
                    + "delete\n"
                    + "from " + TABLE_NAME + "\n"
                    + "where " + TABLE_NAME + '.' + ROOM_UID + "=?"));
        }

        public void bind(long room_uid) {
            program.bindLong(1, room_uid);
        }
    }
}
