/*
 * Describes the day table, which links a day number to a moment uid under an integer primary key,
 * and bundles the tools to read and write it. Factory builds the SQL select and delete statements
 * and hands out Mappers. A Mapper reads a cursor row by column position and passes the three
 * values to the Creator held by that Factory. Marshal gathers column values into ContentValues for
 * writing. Delete_by_id and Delete_by_moment_id are precompiled deletes that take their key
 * through bind rather than in the SQL text.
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

/**
 * Representing the day table
 */
public interface DayModel {
    String TABLE_NAME = "day";
    String _ID = "_id";
    String DAY_NUM = "day_num";
    String MOMENT_UID = "moment_uid";

    /**
     * Column order is _id, day_num, moment_uid. Mapper reads indexes 0, 1 and 2 in this same
     * order, so reordering these columns would break mapping of select * rows.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n"
            + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n"
            + "  " + DAY_NUM + " INTEGER NOT NULL,\n"
            + "  " + MOMENT_UID + " INTEGER NOT NULL\n"
            + ")";

    /**
     * Mutable builder: each setter writes one column into the shared ContentValues and returns
     * this for chaining. asContentValues returns that same object, not a copy, so later setter
     * calls still change it.
     */
    final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With a non-null copy, all three columns are pre-filled from it. With null, the
         * ContentValues starts empty and holds only the columns set later.
         */
        Marshal(@Nullable DayModel copy) {
            if (copy != null) {
                this._id(copy._id());
                this.day_num(copy.day_num());
                this.moment_uid(copy.moment_uid());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        /**
         * put replaces any earlier value for the same key, so calling a setter twice keeps the
         * last value.
         */
        public Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public Marshal day_num(long day_num) {
            contentValues.put(DAY_NUM, day_num);
            return this;
        }

        public Marshal moment_uid(long moment_uid) {
            contentValues.put(MOMENT_UID, moment_uid);
            return this;
        }
    }

    /**
     * Receives the three column values in table order and decides which concrete row type to
     * build.
     */
    interface Creator<T extends DayModel> {
        T create(long _id, @NonNull long day_num, @NonNull long moment_uid);
    }

    /**
     * Holds the Creator shared by every Mapper it hands out. A caller runs one of the select
     * statements and then maps its rows with the matching mapper.
     */
    final class Factory<T extends DayModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        public SqlDelightStatement select_by_id(long _id) {
            // The long key is written straight into the SQL text, so args stays empty, and the
            // last argument names day as the only table involved. Example: select_by_id(7) yields
            // select *, from day, where day._id=7, with no bound arguments.
            String query = "select *\nfrom day\nwhere day._id=" + _id;

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        public SqlDelightStatement select_by_moment_uid(long moment_uid) {
            String query = "select *\nfrom day\nwhere day.moment_uid=" + moment_uid;

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        public SqlDelightStatement select_by_day_num(long day_num) {
            String query = "select *\nfrom day\nwhere day.day_num=" + day_num;

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        public SqlDelightStatement select_all() {
            String query = "select *\nfrom day";

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            // Builds the delete as plain text; Delete_by_id below runs the same delete as a
            // compiled statement with a bound parameter.
            String query = "delete\nfrom day\nwhere day._id=" + _id;

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        @Deprecated
        public SqlDelightStatement delete_by_moment_id(long moment_uid) {
            String query = "delete\nfrom day\nwhere day.moment_uid=" + moment_uid;

            List<String> args = new ArrayList<>();
            return new SqlDelightStatement(query, args.toArray(new String[args.size()]), Collections.singleton("day"));
        }

        /**
         * All four mapper methods return an equivalent Mapper, because every select here returns
         * the same three columns.
         */
        public Mapper<T> select_by_idMapper() {
            return new Mapper<>(this);
        }

        public Mapper<T> select_by_moment_uidMapper() {
            return new Mapper<>(this);
        }

        public Mapper<T> select_by_day_numMapper() {
            return new Mapper<>(this);
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<>(this);
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(DayModel copy) {
            return new Marshal(copy);
        }
    }

    /**
     * Reads by position, not by column name, so it relies on the cursor columns arriving in
     * CREATE_TABLE order: index 0 is _id, 1 is day_num and 2 is moment_uid.
     */
    final class Mapper<T extends DayModel> implements RowMapper<T> {
        private final Factory<T> dayModelFactory;

        public Mapper(Factory<T> dayModelFactory) {
            this.dayModelFactory = dayModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            return dayModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getLong(2)
            );
        }
    }

    /**
     * Compiles the delete once against the given database and passes day to the superclass as the
     * affected table. bind must fill the single placeholder before each run.
     */
    final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super("day", database.compileStatement("delete\nfrom day\nwhere day._id=?"));
        }

        public void bind(long _id) {
            // SQLite parameters are 1-based, so index 1 is the only ? in the statement.
            program.bindLong(1, _id);
        }
    }

    /**
     * Same pattern as Delete_by_id but keyed on moment_uid. The table has no unique constraint on
     * that column, so one run may remove several rows.
     */
    final class Delete_by_moment_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_moment_id(SQLiteDatabase database) {
            super("day", database.compileStatement("delete\nfrom day\nwhere day.moment_uid=?"));
        }

        public void bind(long moment_uid) {
            program.bindLong(1, moment_uid);
        }
    }

    /**
     * Implementations supply these three values in the same order as the table columns and the
     * Creator parameters.
     */
    long _id();

    long day_num();

    long moment_uid();
}
