/*
 * Defines the site_file_version table, which stores a named file's version number and a modified
 * flag per site uid, along with SQLDelight helpers to read and write it. Factory wraps a Creator
 * from the implementing class. Mapper converts cursor rows through that Creator, and Marshal
 * builds ContentValues for writes. Deletion by id is offered both as SQL text with the id inlined
 * and as a compiled statement whose placeholder is bound separately.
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

import java.util.Collections;

public interface SiteFilesVersionModel {
  public static final String TABLE_NAME = "site_file_version";

  public interface Creator<T extends SiteFilesVersionModel> {
    /**
     * Parameters follow CREATE_TABLE column order, matching the indexes Mapper reads.
     */
    T create(long _id, long site_uid, @NonNull String name, long version, boolean ismodified);
  }

  public static final class Factory<T extends SiteFilesVersionModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SiteFilesVersionModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement select_all() {
      String sql = "select *\n"
          + "from site_file_version";
      String[] args = new String[0];
      return new SqlDelightStatement(sql, args, Collections.<String> singleton("site_file_version"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      String sql = "delete\n"
          + "from site_file_version\n"
          + "where site_file_version._id="
          + _id;
      // args stays empty because the id is already in the SQL text; for example, 42 gives "where
      // site_file_version._id=42".
      String[] args = new String[0];
      return new SqlDelightStatement(sql, args, Collections.<String> singleton("site_file_version"));
    }

    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }
  }

  public static final String _ID = "_id";

  public static final String SITE_UID = "site_uid";

  public static final String NAME = "name";

  public static final String VERSION = "version";

  public static final String ISMODIFIED = "ismodified";

  /**
   * SQLite has no boolean type, so ismodified is an INTEGER holding 0 or 1. version and ismodified
   * default to 0 when omitted, while site_uid and name must always be given.
   */
  public static final String CREATE_TABLE = "CREATE TABLE site_file_version (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  site_uid INTEGER NOT NULL,\n"
      + "  name TEXT NOT NULL,\n"
      + "  version INTEGER NOT NULL DEFAULT 0,\n"
      + "  ismodified INTEGER NOT NULL DEFAULT 0\n"
      + ")";

  public abstract long _id();

  public abstract long site_uid();

  public abstract @NonNull String name();

  public abstract long version();

  public abstract boolean ismodified();

  public static final class Mapper<T extends SiteFilesVersionModel> implements RowMapper<T> {
    private final Factory<T> siteFilesVersionModelFactory;

    public Mapper(Factory<T> siteFilesVersionModelFactory) {
      this.siteFilesVersionModelFactory = siteFilesVersionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns are read by index 0 to 4 in table order. For ismodified, only a stored 1 reads
      // back as true, so 0 or any other number, such as 2, becomes false.
      return siteFilesVersionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getLong(3),
          cursor.getInt(4) == 1
      );
    }
  }

  public static final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A null copy leaves the values empty; otherwise all five columns are copied, including _id.
     */
    Marshal(@Nullable SiteFilesVersionModel copy) {
      if (copy != null) {
        _id(copy._id());
        site_uid(copy.site_uid());
        name(copy.name());
        version(copy.version());
        ismodified(copy.ismodified());
      }
    }

    public ContentValues asContentValues() {
      // Returns the live instance rather than a copy, so later setter calls still change it.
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

    public Marshal name(String name) {
      contentValues.put(NAME, name);
      return this;
    }

    public Marshal version(long version) {
      contentValues.put(VERSION, version);
      return this;
    }

    public Marshal ismodified(boolean ismodified) {
      // Writes 1 or 0 so that Mapper's comparison with 1 reads the flag back unchanged.
      contentValues.put(ISMODIFIED, ismodified ? 1 : 0);
      return this;
    }
  }

  public static final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("site_file_version", database.compileStatement(""
          + "delete\n"
          + "from site_file_version\n"
          + "where site_file_version._id=?"));
    }

    public void bind(long _id) {
      // Binds the only placeholder, which SQLite numbers from 1; call this before executing the
      // statement.
      program.bindLong(1, _id);
    }
  }
}
