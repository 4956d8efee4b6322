/*
 * Defines the energy table, one row per energy type with a site_uid, a cost, an intermediate
 * counter and a date_raz_counter, plus the pieces that move its rows to and from SQLite. A Factory
 * holds the Creator and returns select statements and Mappers; each Mapper reads the six columns
 * by position and passes them to that Creator. Marshal collects ContentValues for writes. The
 * compiled statements delete either one row by _id or every row of one site.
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
public interface EnergyModel {
    String TABLE_NAME = "energy";

    String _ID = "_id";

    String SITE_UID = "site_uid";

    String TYPE = "type";

    String COST = "cost";

    String INTERMEDIATE_COUNTER = "intermediate_counter";

    String DATE_RAZ_COUNTER = "date_raz_counter";

    /**
     * Column order fixes the cursor positions 0 to 5 that Mapper.map reads. Only _id and site_uid
     * are NOT NULL, so the other four come back as nullable or boxed values.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
        + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
        + "  " + SITE_UID + " INTEGER NOT NULL,\n"
        + "  " + TYPE + " TEXT,\n"
        + "  " + COST + " REAL,\n"
        + "  " + INTERMEDIATE_COUNTER + " REAL,\n"
        + "  " + DATE_RAZ_COUNTER + " INTEGER\n"
        + ")";

    long _id();

    long site_uid();

    @Nullable
    String type();

    /**
     * REAL column read with getDouble; null when the column is NULL.
     */
    @Nullable
    Double cost();

    @Nullable
    Double intermediate_counter();

    /**
     * INTEGER column read with getLong; null when the column is NULL.
     */
    @Nullable
    Long date_raz_counter();

    /**
     * Parameter order matches column order; the four nullable parameters take null for NULL
     * columns.
     */
    interface Creator<T extends EnergyModel> {
        T create(long _id, long site_uid, @Nullable String type, @Nullable Double cost, @Nullable Double intermediate_counter, @Nullable Long date_raz_counter);
    }

    /**
     * Holds the single Creator used by every Mapper it returns.
     */
    final class Factory<T extends EnergyModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        /**
         * Starts with an empty ContentValues; only the columns set afterwards are written.
         */
        @Deprecated
        public EnergyModel.Marshal marshal() {
            return new EnergyModel.Marshal(null);
        }

        /**
         * Copies all six columns, including _id, so the values target that same primary key.
         */
        @Deprecated
        public EnergyModel.Marshal marshal(EnergyModel copy) {
            return new EnergyModel.Marshal(copy);
        }

        /**
         * Both mapper methods return a Mapper over this factory, since both queries select every
         * energy column.
         */
        public EnergyModel.Mapper<T> select_by_idMapper() {
            return new EnergyModel.Mapper<T>(this);
        }

        /**
         * The id is written into the SQL text and the argument array stays empty; for example _id
         * 5 gives "where energy._id=5".
         */
        public SqlDelightStatement select_by_id(long _id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                    + "select *\n"
                    + "from energy\n"
                    + "where energy._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("energy")
            );
        }

        public EnergyModel.Mapper<T> select_allMapper() {
            return new EnergyModel.Mapper<T>(this);
        }

        public SqlDelightStatement select_all() {
            return new SqlDelightStatement(""
                    + "select *\n"
                    + "from energy",
                    new String[0],
                    Collections.singleton("energy")
            );
        }

        /**
         * Same delete as Delete_by_id, but with the id written into the text instead of bound.
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                            + "delete\n"
                            + "from energy\n"
                            + "where energy._id=" + _id,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("energy")
            );
        }

        /**
         * Removes every energy row of one site, which may be zero or several rows.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_uid(long site_uid) {
            final List<String> args = new ArrayList<String>();
            return new SqlDelightStatement(""
                            + "delete\n"
                            + "from energy\n"
                            + "where energy.site_uid=" + site_uid,
                    args.toArray(new String[args.size()]),
                    Collections.singleton("energy")
            );
        }
    }

    final class Mapper<T extends EnergyModel> implements RowMapper<T> {
        private final EnergyModel.Factory<T> energyModelFactory;

        public Mapper(EnergyModel.Factory<T> energyModelFactory) {
            this.energyModelFactory = energyModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Each nullable column is checked with isNull first, so a NULL becomes a Java null
            // instead of a primitive value. Otherwise the read double or long is boxed into Double
            // or Long for the creator.
            return energyModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.isNull(2) ? null : cursor.getString(2),
                    cursor.isNull(3) ? null : cursor.getDouble(3),
                    cursor.isNull(4) ? null : cursor.getDouble(4),
                    cursor.isNull(5) ? null : cursor.getLong(5)
            );
        }
    }

    /**
     * Collects column values in one ContentValues; setters return this for chaining, and a
     * repeated call replaces the column's earlier value.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        Marshal(@Nullable EnergyModel copy) {
            // A null copy leaves the values empty.
            if (copy == null) return;
            this._id(copy._id());
            this.site_uid(copy.site_uid());
            this.type(copy.type());
            // Nullable values are copied as they are, so a null cost is written as a NULL column.
            this.cost(copy.cost());
            this.intermediate_counter(copy.intermediate_counter());
            this.date_raz_counter(copy.date_raz_counter());
        }

        /**
         * Returns the live ContentValues, so later setter calls still change it.
         */
        public ContentValues asContentValues() {
            return contentValues;
        }

        public EnergyModel.Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public EnergyModel.Marshal site_uid(long site_uid) {
            contentValues.put(SITE_UID, site_uid);
            return this;
        }

        public EnergyModel.Marshal type(String type) {
            contentValues.put(TYPE, type);
            return this;
        }

        /**
         * ContentValues keeps a null Double under the key, so passing null writes NULL.
         */
        public Marshal cost(Double cost) {
            contentValues.put(COST, cost);
            return this;
        }

        public Marshal intermediate_counter(Double intermediate_counter) {
            contentValues.put(INTERMEDIATE_COUNTER, intermediate_counter);
            return this;
        }

        /**
         * A null Long is kept under the key too and writes NULL.
         */
        public Marshal date_raz_counter(Long date_raz_counter) {
            contentValues.put(DATE_RAZ_COUNTER, date_raz_counter);
            return this;
        }
    }

    /**
     * Compiled once per database; bind must set the id before each run.
     */
    final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(
                    "delete\n"
                            + "from energy\n"
                            + "where energy._id=?"
            ));
        }

        /**
         * Binds placeholder 1, matched against the row's _id.
         */
        public void bind(long energy_id) {
            program.bindLong(1, energy_id);
        }
    }

    /**
     * Compiled delete that removes every energy row of one site; bind the site_uid before each
     * run.
     */
    final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_uid(SQLiteDatabase database) {
            super(TABLE_NAME, database.compileStatement(
                    "delete\n"
                            + "from energy\n"
                            + "where energy.site_uid=?"
            ));
        }

        /**
         * Binds placeholder 1, which SQLite counts from 1.
         */
        public void bind(long site_uid) {
            program.bindLong(1, site_uid);
        }
    }
}
