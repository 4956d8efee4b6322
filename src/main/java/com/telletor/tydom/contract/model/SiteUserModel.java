/*
 * Describes the site_user table, which links a site id to an expert flag, and converts its rows in
 * both directions. Mapper reads a cursor positionally through the Factory's Creator. Marshal
 * writes column values into ContentValues, and Factory builds select and delete statements. The
 * compiled Delete classes are built against a database, and those with a placeholder must be bound
 * before each run.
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

public interface SiteUserModel {
    public static final String TABLE_NAME = "site_user";

    public static final String _ID = "_id";

    public static final String SITE_UID = "site_uid";

    public static final String EXPERT = "expert";

    /**
     * The expert column is the only one with a default. site_uid has none and is NOT NULL, so
     * every insert must supply it.
     */
    public static final String CREATE_TABLE = ""
            + "CREATE TABLE site_user (\n"
            + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
            + "  site_uid INTEGER NOT NULL,\n"
            + "  expert INTEGER NOT NULL DEFAULT 0\n"
            + ")";

    /**
     * Holds the same SQL that Delete_all compiles.
     */
    public static final String DELETE_ALL = "delete\n"
            + "from site_user";

    public abstract long _id();

    public abstract long site_uid();

    public abstract boolean expert();

    /**
     * Parameters follow column order, which Mapper relies on when it passes values by index.
     */
    public interface Creator<T extends SiteUserModel> {
        @NonNull T create(long _id, long site_uid, boolean expert);
    }

    public static final class Mapper<T extends SiteUserModel>
            implements RowMapper<T> {
        private final Factory<T> siteUserModelFactory;

        public Mapper(Factory<T> siteUserModelFactory) {
            this.siteUserModelFactory = siteUserModelFactory;
        }

        /**
         * Reads _id, site_uid and expert at indexes 0, 1 and 2 without null checks, since all
         * three are NOT NULL. expert is true only for a stored 1.
         */
        @Override
        public T map(@NonNull Cursor cursor) {
            return siteUserModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getLong(1),
                    cursor.getInt(2) == 1);
        }
    }

    /**
     * Unlike SiteModel.Marshal, this keys values by the column constants and takes a primitive
     * boolean, so expert is always written as 1 or 0, never NULL.
     */
    public static final class Marshal {
        protected final ContentValues contentValues = new ContentValues();

        /**
         * With a copy, all three columns are set. Without one, the values stay empty until setters
         * run.
         */
        Marshal(@Nullable SiteUserModel copy) {
            if (copy != null) {
                _id(copy._id());
                site_uid(copy.site_uid());
                expert(copy.expert());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long _id) {
            contentValues.put(_ID, _id);
            return this;
        }

        public Marshal site_uid(long site_uid) {
            contentValues.put(SITE_UID, site_uid);
            return this;
        }

        public Marshal expert(boolean expert) {
            contentValues.put(EXPERT, expert ? 1 : 0);
            return this;
        }
    }

    public static final class Factory<T extends SiteUserModel> {
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(SiteUserModel copy) {
            return new Marshal(copy);
        }

        public Mapper<T> select_allMapper() {
            return new Mapper<T>(this);
        }

        public SqlDelightStatement select_all() {
            String sql = ""
                    + "select *\n"
                    + "from site_user";

            return new SqlDelightStatement(sql,
                    new String[0],
                    Collections.singleton("site_user"));
        }

        /**
         * The id is inlined rather than bound, so the argument array stays empty; _id 9 gives
         * where site_user._id=9.
         */
        @Deprecated
        public SqlDelightStatement delete_by_id(long _id) {
            List<String> args = new ArrayList<>();

            StringBuilder statement = new StringBuilder()
                    .append("delete\n")
                    .append("from site_user\n")
                    .append("where site_user._id=");
            statement.append(_id);

            return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("site_user"));
        }

        /**
         * Removes every link row for one site, not just a single row. The id is inlined, so
         * site_uid 5 gives where site_user.site_uid=5 with no arguments.
         */
        @Deprecated
        public SqlDelightStatement delete_by_site_uid(long site_uid) {
            List<String> args = new ArrayList<>();

            StringBuilder statement = new StringBuilder()
                    .append("delete\n")
                    .append("from site_user\n")
                    .append("where site_user.site_uid=");
            statement.append(site_uid);

            return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
                    Collections.singleton("site_user"));
        }
    }

    public static final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
        public Delete_by_id(SQLiteDatabase database) {
            super("site_user", database.compileStatement(""
                    + "delete\n"
                    + "from site_user\n"
                    + "where site_user._id=?"));
        }

        /**
         * Binds the single placeholder with the row id before each execution.
         */
        public void bind(long _id) {
            program.bindLong(1, _id);
        }
    }

    public static final class Delete_by_site_uid extends SqlDelightCompiledStatement.Delete {
        public Delete_by_site_uid(SQLiteDatabase database) {
            super("site_user", database.compileStatement(""
                    + "delete\n"
                    + "from site_user\n"
                    + "where site_user.site_uid=?"));
        }

        /**
         * Binds slot 1 with the site id, and each execution then removes all rows for that site.
         */
        public void bind(long site_uid) {
            program.bindLong(1, site_uid);
        }
    }

    /**
     * Has no placeholder, so it can run without any bind call.
     */
    public static final class Delete_all extends SqlDelightCompiledStatement.Delete {
        public Delete_all(SQLiteDatabase database) {
            super("site_user", database.compileStatement(""
                    + "delete\n"
                    + "from site_user"));
        }
    }
}
