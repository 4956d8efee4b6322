/*
 * Describes the site table and converts between its rows and site objects. Factory holds a Creator
 * that builds the caller's concrete type. Mapper and With_userMapper read Cursor columns by
 * position and pass them to that Creator, so both depend on the column order in CREATE_TABLE.
 * Marshal goes the other way, filling one ContentValues with column values and storing booleans as
 * 1 or 0. Factory also builds SQL statements, while Update_password and Delete_by_id wrap compiled
 * statements that must be bound before each run.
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

public interface SiteModel {
  public static final String TABLE_NAME = "site";

  public static final String _ID = "_id";

  public static final String USER = "user";

  public static final String ADDRESS = "address";

  public static final String NAME = "name";

  public static final String PASSWORD = "password";

  public static final String SELECTED = "selected";

  public static final String LONGITUDE = "longitude";

  public static final String LATITUDE = "latitude";

  public static final String TIMEZONE = "timezone";

  public static final String SUMMEROFFSET = "summerOffset";

  public static final String TYDOM_MIGRATION = "tydom_migration";

  public static final String PREFERENCE_MIGRATION = "preference_migration";

  public static final String HOME_REFRESH = "home_refresh";

  public static final String GENERAL_THERMIC = "general_thermic";

  public static final String TYCAM_MAIL = "tycam_mail";

  /**
   * Defaults apply only when an insert leaves a column out: timezone gets 60; summerOffset,
   * home_refresh and general_thermic get 1; selected and both migration flags get 0. Only _id,
   * user and address are NOT NULL, which is why every other accessor below is nullable.
   */
  public static final String CREATE_TABLE = "CREATE TABLE site (\n"
          + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
          + "  user INTEGER NOT NULL,\n"
          + "  address TEXT NOT NULL,\n"
          + "  name TEXT,\n"
          + "  password TEXT,\n"
          + "  selected INTEGER DEFAULT 0,\n"
          + "  longitude REAL,\n"
          + "  latitude REAL,\n"
          + "  timezone INTEGER DEFAULT 60,\n"
          + "  summerOffset INTEGER DEFAULT 1,\n"
          + "  tydom_migration INTEGER DEFAULT 0,\n"
          + "  preference_migration INTEGER DEFAULT 0,\n"
          + "  home_refresh INTEGER DEFAULT 1,\n"
          + "  general_thermic INTEGER DEFAULT 1,\n"
          + "  tycam_mail TEXT\n"
          + ")";

  public abstract long _id();

  public abstract long user();

  @NonNull
  public abstract String address();

  @Nullable
  public abstract String name();

  @Nullable
  public abstract String password();

  /**
   * Like every Boolean accessor here, this returns null when the column is NULL, so callers must
   * handle three states rather than two.
   */
  @Nullable
  public abstract Boolean selected();

  @Nullable
  public abstract Double longitude();

  @Nullable
  public abstract Double latitude();

  @Nullable
  public abstract Long timezone();

  @Nullable
  public abstract Boolean summerOffset();

  @Nullable
  public abstract Boolean tydom_migration();

  @Nullable
  public abstract Boolean preference_migration();

  @Nullable
  public abstract Boolean home_refresh();

  @Nullable
  public abstract Boolean general_thermic();

  @Nullable
  public abstract String tycam_mail();

  /**
   * Parameters follow CREATE_TABLE column order, and both mappers call this positionally, so
   * adding or reordering a column means changing this signature and every map call together.
   */
  public interface Creator<T extends SiteModel> {
    @NonNull
    T create(long _id, long user, @NonNull String address, @Nullable String name,
             @Nullable String password, @Nullable Boolean selected, @Nullable Double longitude,
             @Nullable Double latitude, @Nullable Long timezone, @Nullable Boolean summerOffset,
             @Nullable Boolean tydom_migration, @Nullable Boolean preference_migration,
             @Nullable Boolean home_refresh,
             @Nullable Boolean general_thermic, @Nullable String tycam_mail);
  }

  public static final class Mapper<T extends SiteModel>
          implements RowMapper<T> {
    private final Factory<T> siteModelFactory;

    public Mapper(Factory<T> siteModelFactory) {
      this.siteModelFactory = siteModelFactory;
    }

    /**
     * Reads by index in CREATE_TABLE order, so the cursor must come from a select * on site alone.
     * Indexes 0 to 2 are read without null checks because those columns are NOT NULL. A boolean
     * column counts as true only when it holds exactly 1, so a stored 2 reads as false and NULL
     * reads as null.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return siteModelFactory.creator.create(
              cursor.getLong(0),
              cursor.getLong(1),
              cursor.getString(2),
              cursor.isNull(3) ? null : cursor.getString(3),
              cursor.isNull(4) ? null : cursor.getString(4),
              cursor.isNull(5) ? null : cursor.getInt(5) == 1,
              cursor.isNull(6) ? null : cursor.getDouble(6),
              cursor.isNull(7) ? null : cursor.getDouble(7),
              cursor.isNull(8) ? null : cursor.getLong(8),
              cursor.isNull(9) ? null : cursor.getInt(9) == 1,
              cursor.isNull(10) ? null : cursor.getInt(10) == 1,
              cursor.isNull(11) ? null : cursor.getInt(11) == 1,
              cursor.isNull(12) ? null : cursor.getInt(12) == 1,
              cursor.isNull(13) ? null : cursor.getInt(13) == 1,
              cursor.isNull(14) ? null : cursor.getString(14));
    }
  }

  public static final class Marshal {
    /**
     * One instance collects every setter call, and calling a setter again for the same column
     * replaces the earlier value.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * This constructor is package-private, so code outside this package gets a Marshal through
     * Factory.marshal. With a copy, all fifteen columns are written, _id included. Without one,
     * only the columns set later are present, and the table defaults fill the rest on insert.
     */
    Marshal(@Nullable SiteModel copy) {
      if (copy != null) {
        _id(copy._id());
        user(copy.user());
        address(copy.address());
        name(copy.name());
        password(copy.password());
        selected(copy.selected());
        longitude(copy.longitude());
        latitude(copy.latitude());
        timezone(copy.timezone());
        summerOffset(copy.summerOffset());
        tydom_migration(copy.tydom_migration());
        preference_migration(copy.preference_migration());
        home_refresh(copy.home_refresh());
        general_thermic(copy.general_thermic());
        tycam_mail(copy.tycam_mail());
      }
    }

    /**
     * Returns the same ContentValues that the setters fill, so later setter calls still change
     * what the caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal user(long user) {
      contentValues.put("user", user);
      return this;
    }

    public Marshal address(String address) {
      contentValues.put("address", address);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put("name", name);
      return this;
    }

    public Marshal password(String password) {
      contentValues.put("password", password);
      return this;
    }

    /**
     * A null Boolean is written as SQL NULL rather than 0, so the column keeps NULL instead of its
     * default. The five other Boolean setters follow the same rule.
     */
    public Marshal selected(Boolean selected) {
      if (selected == null) {
        contentValues.putNull("selected");
      } else {
        contentValues.put("selected", selected ? 1 : 0);
      }
      return this;
    }

    public Marshal longitude(Double longitude) {
      contentValues.put("longitude", longitude);
      return this;
    }

    public Marshal latitude(Double latitude) {
      contentValues.put("latitude", latitude);
      return this;
    }

    public Marshal timezone(Long timezone) {
      contentValues.put("timezone", timezone);
      return this;
    }

    public Marshal summerOffset(Boolean summerOffset) {
      if (summerOffset == null) {
        contentValues.putNull("summerOffset");
      } else {
        contentValues.put("summerOffset", summerOffset ? 1 : 0);
      }
      return this;
    }

    public Marshal tydom_migration(Boolean tydom_migration) {
      if (tydom_migration == null) {
        contentValues.putNull("tydom_migration");
      } else {
        contentValues.put("tydom_migration", tydom_migration ? 1 : 0);
      }
      return this;
    }

    public Marshal preference_migration(Boolean preference_migration) {
      if (preference_migration == null) {
        contentValues.putNull("preference_migration");
      } else {
        contentValues.put("preference_migration", preference_migration ? 1 : 0);
      }
      return this;
    }

    public Marshal home_refresh(Boolean home_refresh) {
      if (home_refresh == null) {
        contentValues.putNull("home_refresh");
      } else {
        contentValues.put("home_refresh", home_refresh ? 1 : 0);
      }
      return this;
    }

    public Marshal general_thermic(Boolean general_thermic) {
      if (general_thermic == null) {
        contentValues.putNull("general_thermic");
      } else {
        contentValues.put("general_thermic", general_thermic ? 1 : 0);
      }
      return this;
    }

    public Marshal tycam_mail(String tycam_mail) {
      contentValues.put("tycam_mail", tycam_mail);
      return this;
    }
  }

  public static final class Factory<T extends SiteModel> {
    /**
     * Shared by every mapper this factory returns; it decides which concrete SiteModel type each
     * row becomes.
     */
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SiteModel copy) {
      return new Marshal(copy);
    }

    /**
     * This mapper method and the two other Mapper-returning ones each build a fresh Mapper bound
     * to this factory. They differ only in which statement their results are meant to come from.
     */
    public Mapper<T> select_allMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Takes no bound arguments, and the singleton set names site as the only table the query
     * reads.
     */
    public SqlDelightStatement select_all() {
      String sql = ""
              + "select *\n"
              + "from site";

      return new SqlDelightStatement(sql,
              new String[0],
              Collections.<String>singleton("site"));
    }

    /**
     * An inner join, so a site with no site_user row is left out, and a site with several rows
     * appears once per row. With select *, the fifteen site columns come first at indexes 0 to 14,
     * then the three site_user columns at 15 to 17. With_userMapper reads that layout.
     */
    public SqlDelightStatement with_user() {
      String sql = ""
              + "select *\n"
              + "from site\n"
              + "join site_user\n"
              + "on site._id = site_user.site_uid";

      return new SqlDelightStatement(sql,
              new String[0],
              Collections.unmodifiableSet(new LinkedHashSet<>(
                Arrays.asList("site", "site_user"))));
    }

    /**
     * Pairs this factory with a SiteUserModel factory so that one joined row yields both objects,
     * which the given creator then combines.
     */
    public <T2 extends SiteUserModel, R extends With_userModel<T, T2>> With_userMapper<T, T2, R> with_userMapper(
        With_userCreator<T, T2, R> creator, SiteUserModel.Factory<T2> siteUserModelFactory) {
      return new With_userMapper<>(creator, Factory.this, siteUserModelFactory);
    }

    public Mapper<T> select_by_idMapper() {
      return new Mapper<T>(this);
    }

    /**
     * The id is appended as a number rather than bound, so the argument array stays empty; for _id
     * 42 the SQL ends in where site._id=42.
     */
    public SqlDelightStatement select_by_id(long _id) {
      List<String> args = new ArrayList<>();

      StringBuilder statement = new StringBuilder()
              .append("select *\n")
              .append("from site\n")
              .append("where site._id=");
      statement.append(_id);

      return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
              Collections.singleton("site"));
    }

    /**
     * A null password is written as the literal null with no argument. Otherwise it becomes
     * placeholder ?1, numbered from the list size plus one, and is the only argument. For password
     * "abc" and _id 7 the SQL reads update site set password=?1 where site._id=7, with arguments
     * ["abc"].
     */
    @Deprecated
    public SqlDelightStatement update_password(@Nullable String password, long _id) {
      List<String> args = new ArrayList<>();

      StringBuilder statement = new StringBuilder()
              .append("update site\n")
              .append("set password=");
      if (password == null) {
        statement.append("null");
      } else {
        statement.append('?').append(args.size() + 1);
        args.add(password);
      }
      statement.append("\nwhere site._id=")
              .append(_id);

      return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
              Collections.singleton("site"));
    }

    public Mapper<T> select_by_address_and_userMapper() {
      return new Mapper<T>(this);
    }

    /**
     * The address is bound as ?1 while user is appended as a number. For address "a" and user 3
     * the SQL ends in where site.address=?1 and site.user=3, with arguments ["a"].
     */
    public SqlDelightStatement select_by_address_and_user(@NonNull String address,
                                                          long user) {
      List<String> args = new ArrayList<>();

      args.add(address);

      StringBuilder statement = new StringBuilder()
              .append("select *\n")
              .append("from site\n")
              .append("where site.address=?1 and site.user=");
      statement.append(user);

      return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
              Collections.singleton("site"));
    }

    /**
     * Builds the same delete as Delete_by_id but with the id inlined, so each call yields a
     * one-off statement instead of a reusable compiled one.
     */
    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> args = new ArrayList<>();

      StringBuilder statement = new StringBuilder()
              .append("delete\n")
              .append("from site\n")
              .append("where site._id=");
      statement.append(_id);

      return new SqlDelightStatement(statement.toString(), args.toArray(new String[args.size()]),
              Collections.singleton("site"));
    }
  }

  /**
   * Receives the two objects already built from one joined row and combines them into the caller's
   * result type.
   */
  public interface With_userCreator<T1 extends SiteModel, T2 extends SiteUserModel, T extends With_userModel<T1, T2>> {
    @NonNull
    T create(@NonNull T1 site, @NonNull T2 site_user);
  }

  public interface With_userModel<T1 extends SiteModel, T2 extends SiteUserModel> {
    @NonNull
    T1 site();

    @NonNull
    T2 site_user();
  }

  /**
   * Needs both factories because a single joined row is split into a site object and a site_user
   * object before the outer creator pairs them.
   */
  public static final class With_userMapper<T1 extends SiteModel, T2 extends SiteUserModel, T extends With_userModel<T1, T2>>
          implements RowMapper<T> {
    private final With_userCreator<T1, T2, T> creator;

    private final Factory<T1> siteModelFactory;

    private final SiteUserModel.Factory<T2> siteUserModelFactory;

    public With_userMapper(With_userCreator<T1, T2, T> creator, Factory<T1> siteModelFactory,
                           SiteUserModel.Factory<T2> siteUserModelFactory) {
      this.creator = creator;
      this.siteModelFactory = siteModelFactory;
      this.siteUserModelFactory = siteUserModelFactory;
    }

    /**
     * The first fifteen reads repeat Mapper.map, and indexes 15, 16 and 17 then feed the site_user
     * creator. The value at 17 has no null check because the site_user table declares it NOT NULL.
     * Like the other booleans, it counts as true only when it equals 1.
     */
    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      return creator.create(
              siteModelFactory.creator.create(
                      cursor.getLong(0),
                      cursor.getLong(1),
                      cursor.getString(2),
                      cursor.isNull(3) ? null : cursor.getString(3),
                      cursor.isNull(4) ? null : cursor.getString(4),
                      cursor.isNull(5) ? null : cursor.getInt(5) == 1,
                      cursor.isNull(6) ? null : cursor.getDouble(6),
                      cursor.isNull(7) ? null : cursor.getDouble(7),
                      cursor.isNull(8) ? null : cursor.getLong(8),
                      cursor.isNull(9) ? null : cursor.getInt(9) == 1,
                      cursor.isNull(10) ? null : cursor.getInt(10) == 1,
                      cursor.isNull(11) ? null : cursor.getInt(11) == 1,
                      cursor.isNull(12) ? null : cursor.getInt(12) == 1,
                      cursor.isNull(13) ? null : cursor.getInt(13) == 1,
                      cursor.isNull(14) ? null : cursor.getString(14)

              ),
              siteUserModelFactory.creator.create(
                      cursor.getLong(15),
                      cursor.getLong(16),
                      cursor.getInt(17) == 1));
    }
  }

  /**
   * Compiled once against the given database and reusable; the table name handed to the superclass
   * is site.
   */
  public static final class Update_password extends SqlDelightCompiledStatement.Update {
    public Update_password(SQLiteDatabase database) {
      super("site", database.compileStatement(""
              + "update site\n"
              + "set password=?\n"
              + "where site._id=?"));
    }

    /**
     * Must run before each execution. It fills slot 1 with the password, or NULL when it is
     * absent, and slot 2 with the site id, matching the two placeholders in order.
     */
    public void bind(@Nullable String password, long _id) {
      if (password == null) {
        program.bindNull(1);
      } else {
        program.bindString(1, password);
      }
      program.bindLong(2, _id);
    }
  }

  public static final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("site", database.compileStatement(""
              + "delete\n"
              + "from site\n"
              + "where site._id=?"));
    }

    /**
     * Binds the single placeholder; when no site has this id, nothing is deleted.
     */
    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }
}
