/*
 * Defines the endpoint table's schema, its column names and row accessors, and the pieces that
 * move endpoint rows between SQLite and model objects. A Factory holds the Creator that builds
 * model instances. Its statement methods return SqlDelightStatement queries, and its mapper
 * methods return RowMappers that read a Cursor by column position and pass the values to that
 * Creator. With_userMapper does the same for a join of endpoint, endpoint_user and device,
 * building both models plus two device columns. Marshal fills a ContentValues for writes, and the
 * two compiled statements either set data to NULL on every row or delete one row by _id.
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

@SuppressWarnings("WeakerAccess")
public interface EndpointModel {
    /**
     * Used in CREATE_TABLE and passed to both compiled statements as the table they change.
     */
    String TABLE_NAME = "endpoint";

    /**
     * Primary key that endpoint_user.endpoint_uid points at in the with_user join.
     */
    String _ID = "_id";

    /**
     * Matched against device._id in the with_user join, so it holds a device row's _id.
     */
    String DEVICE_UID = "device_uid";

    String ENDPOINT_ID = "endpoint_id";

    String ERROR = "error";

    String DATA = "data";

    String CDATA = "cdata";

    String METADATA = "metadata";

    String CMETADATA = "cmetadata";

    String FIRST_USAGE = "first_usage";

    String LAST_USAGE = "last_usage";

    String POSSIBLE_USAGE = "possible_usage";

    String NAME = "name";

    String PICTO = "picto";

    String HIDE = "hide";

    String ISNEW = "isnew";

    String WIDGET_BEHAVIOR = "widget_behavior";

    /**
     * The column order here fixes the cursor positions 0 to 15 that Mapper.map and
     * With_userMapper.map read, so adding, removing or reordering a column shifts every later
     * index in both mappers. hide and isnew default to 0, so a row inserted without them reads
     * back as false.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "    " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "    " + DEVICE_UID + " INTEGER NOT NULL,\n"
            + "    " + ENDPOINT_ID + " INTEGER NOT NULL,\n"
            + "    " + ERROR + " INTEGER NOT NULL,\n"
            + "    " + DATA + " TEXT,\n"
            + "    " + CDATA + " TEXT,\n"
            + "    " + METADATA + " TEXT,\n"
            + "    " + CMETADATA + " TEXT,\n"
            + "    " + FIRST_USAGE + " TEXT,\n"
            + "    " + LAST_USAGE + " TEXT,\n"
            + "    " + POSSIBLE_USAGE + " TEXT,\n"
            + "    " + NAME + " TEXT,\n"
            + "    " + PICTO + " TEXT,\n"
            + "    " + HIDE + " INTEGER NOT NULL DEFAULT 0,\n"
            + "    " + ISNEW + " INTEGER NOT NULL DEFAULT 0,\n"
            + "    " + WIDGET_BEHAVIOR + " TEXT\n"
            + ")";

    /**
     * There is no where clause, so every row's data column becomes NULL; Set_data_null compiles
     * and runs this text.
     */
    String SET_DATA_NULL = ""
            + "update endpoint\n"
            + "set data=NULL";

    /**
     * Accessors mirror the columns: NOT NULL integers come back as long or boolean, and every TEXT
     * column is nullable.
     */
    long _id();

    long device_uid();

    long endpoint_id();

    long error();

    @Nullable
    String data();

    @Nullable
    String cdata();

    @Nullable
    String metadata();

    @Nullable
    String cmetadata();

    @Nullable
    String first_usage();

    @Nullable
    String last_usage();

    @Nullable
    String possible_usage();

    @Nullable
    String name();

    @Nullable
    String picto();

    /**
     * Stored as INTEGER and read as true only when the stored value is exactly 1; for example 0
     * and 2 both read as false.
     */
    boolean hide();

    boolean isnew();

    @Nullable
    String widget_behavior();

    /**
     * Shape of one with_user row: the full endpoint and endpoint_user models plus site_uid and
     * device_id taken from the joined device row.
     */
    interface With_userModel<T1 extends com.telletor.tydom.contract.model.EndpointModel, T2 extends EndpointUserModel> {
        @NonNull
        T1 endpoint();

        @NonNull
        T2 endpoint_user();

        long site_uid();

        long device_id();
    }

    /**
     * Supplied by the caller to build whatever type T holds the joined values; With_userMapper
     * calls it once per row.
     */
    interface With_userCreator<T1 extends com.telletor.tydom.contract.model.EndpointModel, T2 extends EndpointUserModel, T extends With_userModel<T1, T2>> {
        T create(@NonNull T1 endpoint, @NonNull T2 endpoint_user, long site_uid, long device_id);
    }

    /**
     * RowMapper for rows of Factory.with_user(), which rebuilds both nested models with their own
     * factories' creators.
     */
    final class With_userMapper<T1 extends com.telletor.tydom.contract.model.EndpointModel, T2 extends EndpointUserModel, T extends With_userModel<T1, T2>>
            implements RowMapper<T> {
        private final With_userCreator<T1, T2, T> creator;

        private final com.telletor.tydom.contract.model.EndpointModel.Factory<T1> endpointModelFactory;

        private final EndpointUserModel.Factory<T2> endpointUserModelFactory;

        public With_userMapper(With_userCreator<T1, T2, T> creator,
                               com.telletor.tydom.contract.model.EndpointModel.Factory<T1> endpointModelFactory,
                               EndpointUserModel.Factory<T2> endpointUserModelFactory) {
            this.creator = creator;
            this.endpointModelFactory = endpointModelFactory;
            this.endpointUserModelFactory = endpointUserModelFactory;
        }

        /**
         * Positions follow the select list: 0 to 15 are endpoint.* in CREATE_TABLE order, 16 to 19
         * are endpoint_user.* (_id, endpoint_uid, favorite, position), 20 is device.site_uid and
         * 21 is device.device_id. Any change to either table's columns or to the select list must
         * move these indexes with it.
         */
        @Override
        @NonNull
        public T map(@NonNull Cursor cursor) {
            // The endpoint model is built with the endpoint factory's creator and the
            // endpoint_user model with its own factory's creator; both are then handed to the
            // caller's creator with the two device columns.
            return creator.create(
                endpointModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2),
                    cursor.getLong(3),
                    cursor.isNull(4) ? null : cursor.getString(4),
                    cursor.isNull(5) ? null : cursor.getString(5),
                    cursor.isNull(6) ? null : cursor.getString(6),
                    cursor.isNull(7) ? null : cursor.getString(7),
                    cursor.isNull(8) ? null : cursor.getString(8),
                    cursor.isNull(9) ? null : cursor.getString(9),
                    cursor.isNull(10) ? null : cursor.getString(10),
                    cursor.isNull(11) ? null : cursor.getString(11),
                    cursor.isNull(12) ? null : cursor.getString(12),
                    cursor.getInt(13) == 1,
                    cursor.getInt(14) == 1,
                    cursor.isNull(15) ? null : cursor.getString(15)
                ),
                endpointUserModelFactory.creator.create(
                    cursor.getLong(16),
                    cursor.getLong(17),
                    cursor.getInt(18) == 1,
                    cursor.getLong(19)
                ),
                cursor.getLong(20),
                cursor.getLong(21)
            );
        }
    }

    /**
     * Parameter order matches column order, which is the order both mappers read the cursor in.
     */
    interface Creator<T extends com.telletor.tydom.contract.model.EndpointModel> {
        T create(long _id, long device_uid, long endpoint_id, long error, @Nullable String data,
                 @Nullable String cdata, @Nullable String metadata, @Nullable String cmetadata,
                 @Nullable String first_usage, @Nullable String last_usage, @Nullable String possible_usage,
                 @Nullable String name, @Nullable String picto, boolean hide, boolean isnew, @Nullable String widget_behavior);
    }

    /**
     * Maps a row that has exactly the endpoint columns in CREATE_TABLE order, as select * from
     * endpoint returns.
     */
    final class Mapper<T extends com.telletor.tydom.contract.model.EndpointModel> implements RowMapper<T> {
        private final com.telletor.tydom.contract.model.EndpointModel.Factory<T> endpointModelFactory;

        public Mapper(com.telletor.tydom.contract.model.EndpointModel.Factory<T> endpointModelFactory) {
            this.endpointModelFactory = endpointModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Each nullable TEXT column is checked with isNull first, so a SQL NULL becomes Java
            // null. Booleans are true only for a stored 1.
            return endpointModelFactory.creator.create(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getLong(2),
                cursor.getLong(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.isNull(7) ? null : cursor.getString(7),
                cursor.isNull(8) ? null : cursor.getString(8),
                cursor.isNull(9) ? null : cursor.getString(9),
                cursor.isNull(10) ? null : cursor.getString(10),
                cursor.isNull(11) ? null : cursor.getString(11),
                cursor.isNull(12) ? null : cursor.getString(12),
                cursor.getInt(13) == 1,
                cursor.getInt(14) == 1,
                cursor.isNull(15) ? null : cursor.getString(15)
            );
        }
    }

    /**
     * Holds the single Creator that every mapper returned here uses, so all rows read through this
     * factory become the same model type.
     */
    final class Factory<T extends com.telletor.tydom.contract.model.EndpointModel> {
        public final com.telletor.tydom.contract.model.EndpointModel.Creator<T> creator;

        public Factory(com.telletor.tydom.contract.model.EndpointModel.Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * Starts with an empty ContentValues; only the columns set afterwards are written.
         */
        @Deprecated
        public com.telletor.tydom.contract.model.EndpointModel.Marshal marshal() {
            return new com.telletor.tydom.contract.model.EndpointModel.Marshal(null);
        }

        /**
         * Copies all sixteen columns from copy, including _id, so the resulting values target that
         * same primary key.
         */
        @Deprecated
        public com.telletor.tydom.contract.model.EndpointModel.Marshal marshal(com.telletor.tydom.contract.model.EndpointModel copy) {
            return new com.telletor.tydom.contract.model.EndpointModel.Marshal(copy);
        }

        /**
         * Inner joins keep only endpoints that have at least one endpoint_user row and a matching
         * device row, and an endpoint with several endpoint_user rows appears once per row. Each
         * result row has 22 columns, read by With_userMapper. The table set names all three tables
         * the query reads.
         */
        public SqlDelightStatement with_user() {
            return new SqlDelightStatement(""
                + "select endpoint.*, endpoint_user.*, device.site_uid, device.device_id\n"
                + "from endpoint\n"
                + "join endpoint_user\n"
                + "on endpoint._id = endpoint_user.endpoint_uid\n"
                + "join device\n"
                + "on device._id = endpoint.device_uid",
                    new String[0],
                    Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList("endpoint", "endpoint_user", "device")))
            );
        }

        /**
         * Takes no arguments; rows match the layout Mapper expects.
         */
        public SqlDelightStatement select_all() {
            return new SqlDelightStatement(""
                + "select *\n"
                + "from endpoint",
                    new String[0],
                    Collections.singleton("endpoint")
            );
        }

        /**
         * The id is written into the SQL text as a number and the argument array stays empty; for
         * example _id 42 gives "where endpoint._id=42".
         */
        public SqlDelightStatement select_by_id(long _id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                + "select *\n"
                + "from endpoint\n"
                + "where endpoint._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("endpoint")
            );
        }

        /**
         * Both conditions must match; for example device_uid 3 and endpoint_id 7 give "where
         * endpoint.device_uid=3 and endpoint.endpoint_id=7".
         */
        public SqlDelightStatement select_by_device_uid_endpoint_id(long device_uid, long endpoint_id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                + "select *\n"
                + "from endpoint\n"
                + "where endpoint.device_uid=" + device_uid
                + " and endpoint.endpoint_id=" + endpoint_id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("endpoint")
            );
        }

        /**
         * Same delete as Delete_by_id, but built as a statement with the id written into the text
         * instead of bound.
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                + "delete\n"
                + "from endpoint\n"
                + "where endpoint._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("endpoint")
            );
        }

        /**
         * Passes this factory as the endpoint factory, so joined rows are built with the same
         * endpoint creator as single-table rows.
         */
        public <T2 extends EndpointUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R> with_userMapper(
                With_userCreator<T, T2, R> creator, EndpointUserModel.Factory<T2> endpointUserModelFactory) {
            return new With_userMapper<T, T2, R>(creator, this, endpointUserModelFactory);
        }

        /**
         * Each of the three mapper methods returns a new Mapper over this factory; they are
         * interchangeable because each of their queries selects every endpoint column.
         */
        public com.telletor.tydom.contract.model.EndpointModel.Mapper<T> select_allMapper() {
            return new com.telletor.tydom.contract.model.EndpointModel.Mapper<T>(this);
        }

        public com.telletor.tydom.contract.model.EndpointModel.Mapper<T> select_by_idMapper() {
            return new com.telletor.tydom.contract.model.EndpointModel.Mapper<T>(this);
        }

        public com.telletor.tydom.contract.model.EndpointModel.Mapper<T> select_by_device_uid_endpoint_idMapper() {
            return new com.telletor.tydom.contract.model.EndpointModel.Mapper<T>(this);
        }
    }

    /**
     * Collects column values in one ContentValues; each setter returns this for chaining, and
     * setting a column again replaces its earlier value.
     */
    final class Marshal {
        /**
         * Returned as-is by asContentValues, so setters called later still change the object
         * already returned.
         */
        protected final ContentValues contentValues = new ContentValues();

        /**
         * Package-private, so callers get one through Factory.marshal.
         */
        Marshal(@Nullable com.telletor.tydom.contract.model.EndpointModel copy) {
            // A null copy leaves the values empty.
            if (copy == null) return;
            this._id(copy._id());
            this.device_uid(copy.device_uid());
            this.endpoint_id(copy.endpoint_id());
            this.error(copy.error());
            // Nullable values are copied too, so a null data in copy is written as a NULL column
            // rather than left out.
            this.data(copy.data());
            this.cdata(copy.cdata());
            this.metadata(copy.metadata());
            this.cmetadata(copy.cmetadata());
            this.first_usage(copy.first_usage());
            this.last_usage(copy.last_usage());
            this.possible_usage(copy.possible_usage());
            this.name(copy.name());
            this.picto(copy.picto());
            this.hide(copy.hide());
            this.isnew(copy.isnew());
            this.widget_behavior(copy.widget_behavior());
        }

        /**
         * Hands out the live instance, not a copy.
         */
        public ContentValues asContentValues() {
            return contentValues;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal device_uid(long device_uid) {
            contentValues.put(DEVICE_UID, device_uid);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal endpoint_id(long endpoint_id) {
            contentValues.put(ENDPOINT_ID, endpoint_id);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal error(long error) {
            contentValues.put(ERROR, error);
            return this;
        }

        /**
         * ContentValues keeps a null String under the key, so passing null writes NULL to the
         * column.
         */
        public com.telletor.tydom.contract.model.EndpointModel.Marshal data(String data) {
            contentValues.put(DATA, data);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal cdata(String cdata) {
            contentValues.put(CDATA, cdata);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal metadata(String metadata) {
            contentValues.put(METADATA, metadata);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal cmetadata(String cmetadata) {
            contentValues.put(CMETADATA, cmetadata);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal first_usage(String first_usage) {
            contentValues.put(FIRST_USAGE, first_usage);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal last_usage(String last_usage) {
            contentValues.put(LAST_USAGE, last_usage);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal possible_usage(String possible_usage) {
            contentValues.put(POSSIBLE_USAGE, possible_usage);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal name(String name) {
            contentValues.put(NAME, name);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal picto(String picto) {
            contentValues.put(PICTO, picto);
            return this;
        }

        /**
         * Written as 1 or 0, matching the == 1 test the mappers use when reading.
         */
        public com.telletor.tydom.contract.model.EndpointModel.Marshal hide(boolean hide) {
            contentValues.put(HIDE, hide ? 1 : 0);
            return this;
        }

        /**
         * Same 1 or 0 encoding as hide.
         */
        public com.telletor.tydom.contract.model.EndpointModel.Marshal isnew(boolean isnew) {
            contentValues.put(ISNEW, isnew ? 1 : 0);
            return this;
        }

        public com.telletor.tydom.contract.model.EndpointModel.Marshal widget_behavior(String widget_behavior) {
            contentValues.put(WIDGET_BEHAVIOR, widget_behavior);
            return this;
        }
    }

    /**
     * Runs SET_DATA_NULL as a compiled update; it has no placeholders, so nothing needs binding
     * before it runs.
     */
    final class Set_data_null extends SqlDelightCompiledStatement.Update {
        public Set_data_null(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(SET_DATA_NULL));
        }
    }

    /**
     * Compiled once per database; bind must be called before each run to set the id.
     */
    final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(
                "delete\n"
                    + "from endpoint\n"
                    + "where endpoint._id=?"
            ));
        }

        /**
         * Binds the single placeholder at index 1, which SQLite counts from 1; the value is
         * matched against the row's _id, not the endpoint_id column.
         */
        public void bind(long endpoint_id) {
            program.bindLong(1, endpoint_id);
        }
    }
}
