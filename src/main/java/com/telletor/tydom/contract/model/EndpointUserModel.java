/*
 * Defines the endpoint_user table, which holds a favorite flag and a position for an endpoint
 * linked through endpoint_uid, together with the pieces that move its rows to and from SQLite. A
 * Factory holds the Creator; Mapper reads the four columns by position and passes them to it.
 * Marshal collects ContentValues for writes. The compiled statements delete either one row by _id
 * or every row of one endpoint.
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

@SuppressWarnings("WeakerAccess")
public interface EndpointUserModel {
    String TABLE_NAME = "endpoint_user";

    String _ID = "_id";

    /**
     * Holds an endpoint row's _id; the endpoint with_user join matches on it.
     */
    String ENDPOINT_UID = "endpoint_uid";

    String FAVORITE = "favorite";

    String POSITION = "position";

    /**
     * The order here fixes cursor positions 0 to 3 read by Mapper.map, and positions 16 to 19 read
     * by the endpoint join mapper, so reordering columns breaks both. favorite and position
     * default to 0.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "    " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "    " + ENDPOINT_UID + " INTEGER NOT NULL,\n"
            + "    " + FAVORITE + " INTEGER NOT NULL DEFAULT 0,\n"
            + "    " + POSITION + " INTEGER NOT NULL DEFAULT 0\n"
            + ")";

    long _id();

    long endpoint_uid();

    boolean favorite();

    long position();

    /**
     * Parameter order matches column order.
     */
    interface Creator<T extends com.telletor.tydom.contract.model.EndpointUserModel> {
        T create(long _id, long endpoint_uid, boolean favorite, long position);
    }

    final class Mapper<T extends com.telletor.tydom.contract.model.EndpointUserModel> implements RowMapper<T> {
        private final com.telletor.tydom.contract.model.EndpointUserModel.Factory<T> endpointUserModelFactory;

        public Mapper(com.telletor.tydom.contract.model.EndpointUserModel.Factory<T> endpointUserModelFactory) {
            this.endpointUserModelFactory = endpointUserModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // favorite reads as true only for a stored 1; any other integer, such as 0 or 2, reads
            // as false.
            return endpointUserModelFactory.creator.create(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2) == 1,
                cursor.getLong(3)
            );
        }
    }

    /**
     * Holds the Creator that every Mapper made here and the endpoint join mapper use to build
     * endpoint_user models.
     */
    final class Factory<T extends com.telletor.tydom.contract.model.EndpointUserModel> {
        public final com.telletor.tydom.contract.model.EndpointUserModel.Creator<T> creator;

        public Factory(com.telletor.tydom.contract.model.EndpointUserModel.Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * Starts with an empty ContentValues; only the columns set afterwards are written.
         */
        @Deprecated
        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal marshal() {
            return new com.telletor.tydom.contract.model.EndpointUserModel.Marshal(null);
        }

        @Deprecated
        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal marshal(com.telletor.tydom.contract.model.EndpointUserModel copy) {
            return new com.telletor.tydom.contract.model.EndpointUserModel.Marshal(copy);
        }

        /**
         * Pairs with select_all, whose select * yields the four columns in the order Mapper reads.
         */
        public com.telletor.tydom.contract.model.EndpointUserModel.Mapper<T> select_allMapper() {
            return new com.telletor.tydom.contract.model.EndpointUserModel.Mapper<T>(this);
        }

        public SqlDelightStatement select_all() {
            return new SqlDelightStatement(""
                + "select *\n"
                + "from endpoint_user",
                    new String[0],
                    Collections.singleton("endpoint_user")
            );
        }

        /**
         * The id is written into the SQL text, so the argument array is empty; for example _id 9
         * gives "where endpoint_user._id=9".
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                + "delete\n"
                + "from endpoint_user\n"
                + "where endpoint_user._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("endpoint_user")
            );
        }

        /**
         * Removes every row for one endpoint, which may be zero, one or several rows.
         */
        @Deprecated
        public SqlDelightStatement delete_by_endpoint_uid(long endpoint_uid) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                + "delete\n"
                + "from endpoint_user\n"
                + "where endpoint_user.endpoint_uid=" + endpoint_uid,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("endpoint_user")
            );
        }
    }

    /**
     * Collects column values in one ContentValues; setters return this for chaining, and a
     * repeated call replaces the column's earlier value.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        Marshal(@Nullable com.telletor.tydom.contract.model.EndpointUserModel copy) {
            // A null copy leaves the values empty.
            if (copy == null) return;
            this._id(copy._id());
            this.endpoint_uid(copy.endpoint_uid());
            this.favorite(copy.favorite());
            this.position(copy.position());
        }

        /**
         * Returns the live ContentValues, so later setter calls still change it.
         */
        public ContentValues asContentValues() {
            return contentValues;
        }

        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal endpoint_uid(long endpoint_uid) {
            contentValues.put(ENDPOINT_UID, endpoint_uid);
            return this;
        }

        /**
         * Written as 1 or 0 to match the == 1 test in Mapper.
         */
        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal favorite(boolean favorite) {
            contentValues.put(FAVORITE, favorite ? 1 : 0);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointUserModel.Marshal position(long position) {
            contentValues.put(POSITION, position);
            return this;
        }
    }

    /**
     * Compiled once per database; bind must set the id before each run.
     */
    final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(""
                + "delete\n"
                + "from endpoint_user\n"
                + "where endpoint_user._id=?"
            ));
        }

        /**
         * Binds placeholder 1, matched against the row's _id.
         */
        public void bind(long endpoint_user_id) {
            program.bindLong(1, endpoint_user_id);
        }
    }

    /**
     * Compiled delete that removes every endpoint_user row pointing at one endpoint; bind the
     * endpoint's _id before each run.
     */
    final class Delete_by_endpoint_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_endpoint_uid(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(""
                + "delete\n"
                + "from endpoint_user\n"
                + "where endpoint_user.endpoint_uid=?"
            ));
        }

        public void bind(long endpoint_uid) {
            program.bindLong(1, endpoint_uid);
        }
    }
}
