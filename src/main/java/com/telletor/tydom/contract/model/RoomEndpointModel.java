/*
 * Describes the room_endpoint link table, where each row pairs a room_uid with an endpoint_uid,
 * and the SQLDelight helpers built around it. Factory wraps a Creator and turns requests into
 * SqlDelightStatement objects for selects and deletes. It also hands out Mapper or
 * Select_by_room_idMapper, which turn the resulting Cursor rows back into model objects through
 * that same Creator. Marshal gathers column values into ContentValues for writes. The compiled
 * Delete_* classes hold a prepared statement for one database, whose parameters are filled through
 * bind before it runs.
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
 * Table room_endpoint
 */
public interface RoomEndpointModel {
    String TABLE_NAME = "room_endpoint";

    String _ID = "_id";

    String ROOM_UID = "room_uid";

    String ENDPOINT_UID = "endpoint_uid";

    /**
     * Column order here fixes the indexes Mapper reads after select *: 0 is _id, 1 room_uid, 2
     * endpoint_uid. No unique constraint covers the room_uid and endpoint_uid pair, so one link
     * can be stored twice, and the pair deletes remove every copy.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + ROOM_UID + " INTEGER NOT NULL,\n"
            + "  " + ENDPOINT_UID + " INTEGER NOT NULL\n"
            + ")";

    long _id();

    long room_uid();

    long endpoint_uid();

    /**
     * Gathers column values into a single ContentValues; each setter replaces its key and returns
     * this, so calls can be chained.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With null the values start empty, so only columns set afterwards are written; with a
         * copy, all three columns, _id included, are filled from it.
         */
        Marshal(@Nullable RoomEndpointModel copy) {
            if (copy != null) {
                this._id(copy._id());
                this.room_uid(copy.room_uid());
                this.endpoint_uid(copy.endpoint_uid());
            }
        }

        /**
         * Returns the held ContentValues itself, not a copy, so setters called later still change
         * what the caller got.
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

        public Marshal endpoint_uid(long endpoint_uid) {
            contentValues.put(ENDPOINT_UID, endpoint_uid);
            return this;
        }
    }

    /**
     * Reads columns 0 to 2 by position, so it fits only queries whose first three columns are _id,
     * room_uid and endpoint_uid in that order, as select * on this table gives.
     */
    final class Mapper<T extends RoomEndpointModel> implements RowMapper<T> {
        private final Factory<T> roomEndpointModelFactory;

        public Mapper(Factory<T> roomEndpointModelFactory) {
            this.roomEndpointModelFactory = roomEndpointModelFactory;
        }

        @Override public T map(@NonNull Cursor cursor) {
            return roomEndpointModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2)
            );
        }
    }
    interface Creator<T extends RoomEndpointModel> {
        T create(long _id, long room_uid, long endpoint_uid);
    }

    /**
     * Holds the Creator and produces statements and row mappers; each statement carries its SQL,
     * its bound arguments and the set of tables it touches.
     */
    final class Factory<T extends RoomEndpointModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(RoomEndpointModel copy) {
            return new Marshal(copy);
        }

        /**
         * The id is written into the SQL text rather than bound, so the args array is empty; an id
         * with no row gives an empty result.
         */
        public SqlDelightStatement select_by_id(long _id) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select *\nfrom room_endpoint\nwhere room_endpoint._id=" + _id;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        public Mapper<T> select_by_idMapper() {
            return new Mapper<T>(this);
        }

        /**
         * There is no order by clause, so SQLite returns rows in an order of its own choosing.
         */
        public SqlDelightStatement select_all() {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select *\nfrom room_endpoint";
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<T>(this);
        }

        /**
         * Ties the row creator to the room and room_user factories, so each joined row becomes one
         * result built from three parts.
         */
        public <T1 extends RoomModel,T3 extends RoomUserModel,R extends Select_by_room_idModel<T1,T3>> Select_by_room_idMapper<T1,T3,R> select_by_room_idMapper(Select_by_room_idCreator<T1,T3,R> creator, RoomModel.Factory<T1> roomModelFactory, RoomUserModel.Factory<T3> roomUserModelFactory) {
            return new Select_by_room_idMapper<T1,T3,R>(creator, roomModelFactory, roomUserModelFactory);
        }

        /**
         * Returns rows for the given room only. Inner joins drop a room with no room_user row or
         * no endpoint link, and links whose endpoint row is absent. A room with 2 users and 3
         * endpoints yields 2 × 3 = 6 rows.
         */
        public SqlDelightStatement select_by_room_id(long room_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "select room.*, room_endpoint.endpoint_uid, room_user.*\n"
                    + "from room\n"
                    + "join room_user\n"
                    + "on room._id = room_user.room_uid\n"
                    + "join room_endpoint\n"
                    + "on room_endpoint.room_uid = room._id\n"
                    + "join endpoint\n"
                    + "on room_endpoint.endpoint_uid = endpoint._id\n"
                    + "where room._id=?";
            // The room id fills the single ? in the where clause and is passed as text because the
            // args array holds strings.
            args.add(String.valueOf(room_uid));
            tables.add("room");
            tables.add("room_user");
            tables.add("room_endpoint");
            // endpoint is listed although none of its columns are selected, since its join still
            // decides which rows come back.
            tables.add("endpoint");
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]),
                    Collections.unmodifiableSet(tables));
        }

        /**
         * Removes every link of one room; a room with no links deletes zero rows.
         */
        @Deprecated public SqlDelightStatement delete_by_room_id(long room_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_endpoint\n"
                    + "where room_endpoint.room_uid=" + room_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        @Deprecated public SqlDelightStatement delete_by_endpoint_id(long endpoint_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_endpoint\n"
                    + "where room_endpoint.endpoint_uid=" + endpoint_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        /**
         * Both conditions must hold, so only links between this room and this endpoint are
         * removed, every stored copy of that pair included.
         */
        @Deprecated public SqlDelightStatement delete_by_room_endpoint_id(long room_uid, long endpoint_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete\n"
                    + "from room_endpoint\n"
                    + "where room_endpoint.room_uid=" + room_uid + " and room_endpoint.endpoint_uid=" + endpoint_uid;
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }

        /**
         * The subquery yields room_endpoint_uid only when some room of site_uid links it; the
         * outer delete then removes that endpoint's links to every room. Example: endpoint 7 is
         * linked to room 1 in site 10 and room 2 in site 20; calling with 10 and 7 deletes both
         * links, while calling with 30 and 7 deletes none.
         */
        @Deprecated public SqlDelightStatement delete_by_site_room_endpoint_uid(long site_uid, long room_endpoint_uid) {
            List<String> args = new ArrayList<String>();
            Set<String> tables = new LinkedHashSet<String>();
            String query = "delete from room_endpoint where room_endpoint.endpoint_uid in (select room_endpoint.endpoint_uid\n"
                    + "from room join room_endpoint on room_endpoint.room_uid=room._id\n"
                    + "where room.site_uid=" + site_uid + " and room_endpoint.endpoint_uid=" + room_endpoint_uid + ")";
            tables.add(TABLE_NAME);
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.unmodifiableSet(tables));
        }
    }

    /**
     * Compiles the SQL against the given database when constructed and passes room_endpoint up as
     * the table it changes; bind fills the parameters.
     */
    final class Delete_by_room_endpoint_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_room_endpoint_id(SQLiteDatabase database) {
            super("room_endpoint", database.compileStatement("delete\nfrom room_endpoint\nwhere room_endpoint.room_uid=? and room_endpoint.endpoint_uid=?"));
        }

        /**
         * Indexes are 1-based and follow the ? order in the SQL: 1 is room_uid, 2 endpoint_uid;
         * swapping the arguments targets a different pair.
         */
        public void bind(long room_uid, long endpoint_uid) {
            program.bindLong(1, room_uid);
            program.bindLong(2, endpoint_uid);
        }
    }

    /**
     * Compiled form of delete_by_room_id, with the room id bound at index 1 instead of written
     * into the text.
     */
    final class Delete_by_room_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_room_id(SQLiteDatabase database) {
            super("room_endpoint", database.compileStatement("delete\nfrom room_endpoint\nwhere room_endpoint.room_uid=?"));
        }

        public void bind(long room_uid) {
            program.bindLong(1, room_uid);
        }
    }

    final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_endpoint_id(SQLiteDatabase database) {
            super("room_endpoint", database.compileStatement("delete\nfrom room_endpoint\nwhere room_endpoint.endpoint_uid=?"));
        }

        public void bind(long endpoint_uid) {
            program.bindLong(1, endpoint_uid);
        }
    }

    /**
     * Compiled form of the site-scoped delete, with the same reach: once the site check matches,
     * links of that endpoint in rooms of other sites are removed too.
     */
    final class Delete_by_site_room_endpoint_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_room_endpoint_uid(SQLiteDatabase database) {
            super("room_endpoint", database.compileStatement("delete from room_endpoint where room_endpoint.endpoint_uid in (select room_endpoint.endpoint_uid\n"
                    + "from room join room_endpoint on room_endpoint.room_uid=room._id\n"
                    + "where room.site_uid=? and room_endpoint.endpoint_uid=?)"));
        }

        /**
         * Index 1 is the site id and 2 the endpoint id, in the order their ? marks appear in the
         * subquery.
         */
        public void bind(long site_uid, long room_endpoint_uid) {
            program.bindLong(1, site_uid);
            program.bindLong(2, room_endpoint_uid);
        }
    }

    public interface Select_by_room_idModel<T1 extends RoomModel, T3 extends RoomUserModel> {
        @NonNull T1 room();

        long endpoint_uid();

        @NonNull T3 room_user();
    }

    public interface Select_by_room_idCreator<T1 extends RoomModel, T3 extends RoomUserModel, R extends Select_by_room_idModel<T1, T3>> {
        R create(@NonNull T1 room,
                    long endpoint_uid,
                    @NonNull T3 room_user);
    }

    /**
     * Builds each result by delegating the room part to roomModelFactory and the user part to
     * roomUserModelFactory, then joining them through creator.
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
         * Splits the row by position: columns 0 to 3 build the room, 4 is endpoint_uid and 5 to 7
         * build the room_user. This holds only while room has four columns and room_user three, in
         * table order; adding a column to room shifts every later index.
         */
        @Override
        public @NonNull R map(@NonNull Cursor cursor) {
            return creator.create(
                    roomModelFactory.creator.create(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3)),
                    cursor.getLong(4),
                    roomUserModelFactory.creator.create(cursor.getLong(5), cursor.getLong(6), cursor.getLong(7))
            );
        }
    }
}
