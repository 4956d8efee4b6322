/*
 * Describes the photo_scenario table, which links a photo to a scenario and stores x and y values
 * for that link. Factory takes a Creator and returns SQL statements plus Mappers that read cursor
 * rows by column index and pass the values to that Creator. Marshal fills ContentValues by column
 * name for writing. A join query returns whole photo rows together with the link's photo_uid, and
 * its mapper borrows PhotoModel.Factory's creator for the photo part. The nested Delete_* classes
 * hold precompiled deletes whose bind methods fill the placeholders.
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

public interface PhotoScenarioModel {
  String TABLE_NAME = "photo_scenario";

  String _ID = "_id";
  String SCENARIO_UID = "scenario_uid";
  String PHOTO_UID = "photo_uid";
  String X = "x";
  String Y = "y";

  /**
   * Built from the column constants, so renaming a constant changes the schema; the column order
   * here also fixes the indexes Mapper reads. x and y default to 0.
   */
  String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (\n" + "  " + _ID + " INTEGER PRIMARY KEY NOT NULL,\n" + "  " + SCENARIO_UID + " INTEGER NOT NULL,\n"+ "  " + PHOTO_UID + " INTEGER NOT NULL,\n"+ "  " + X + " REAL NOT NULL DEFAULT 0,\n" + "  " + Y + " REAL NOT NULL DEFAULT 0" + "\n)";

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();
    /**
     * With a copy, every column is filled, _id included; with null, the values start empty and
     * only columns set later are written.
     */
    Marshal(@Nullable PhotoScenarioModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.scenario_uid(copy.scenario_uid());
        this.photo_uid(copy.photo_uid());
        this.x(copy.x());
        this.y(copy.y());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public PhotoScenarioModel.Marshal _id(long value) {
      contentValues.put("_id", value);
      return this;
    }

    public PhotoScenarioModel.Marshal scenario_uid(long value) {
      contentValues.put("scenario_uid", value);
      return this;
    }

    public PhotoScenarioModel.Marshal photo_uid(long value) {
      contentValues.put("photo_uid",value);
      return this;
    }

    public PhotoScenarioModel.Marshal x(double value) {
      contentValues.put("x", value);
      return this;
    }

    public PhotoScenarioModel.Marshal y(double value) {
      contentValues.put("y",value);
      return this;
    }
  }

  public static final class Factory<T extends PhotoScenarioModel> {

    public final PhotoScenarioModel.Creator<T> creator;

    public Factory(PhotoScenarioModel.Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public PhotoScenarioModel.Marshal marshal(){
      return new PhotoScenarioModel.Marshal(null);
    }

    @Deprecated
    public PhotoScenarioModel.Marshal marshal(PhotoScenarioModel copy){
      return new PhotoScenarioModel.Marshal(copy);
    }

    public SqlDelightStatement select_by_id(long _id) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("select *\n"
          + "from photo_scenario\n"
          + "where photo_scenario._id=" + _id, _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    /**
     * Returns one row per link, so a photo linked to three scenarios comes back three times. The
     * nine photo columns sit at indexes 0 to 8 and photo_scenario.photo_uid at index 9, which is
     * the order Select_by_photo_idMapper relies on. Both tables are named in the ordered,
     * unmodifiable table set.
     */
    public SqlDelightStatement select_by_photo_id() {
      return new SqlDelightStatement("select photo.*, photo_scenario.photo_uid\n"
          + "from photo\n"
          + "join photo_scenario\n"
          + "on photo_scenario.photo_uid = photo._id",
        new String[0], Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(new String[]{"photo", "photo_scenario"}))));
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\n"
        + "from photo_scenario",
        new String[0], Collections.singleton("photo_scenario"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_id(long _id) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo_scenario\n"
          + "where photo_scenario._id=" + _id, _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_photo_id(long photo_uid) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo_scenario\n"
          + "where photo_scenario.photo_uid=" + photo_uid, _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_scenario_id(long scenario_uid) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo_scenario\n"
          + "where photo_scenario.scenario_uid=" + scenario_uid, _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    @Deprecated
    public SqlDelightStatement delete_by_photo_scenario_id(long photo_uid, long scenario_uid) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement("delete\n"
          + "from photo_scenario\n"
          + "where photo_scenario.photo_uid=" + photo_uid + " and photo_scenario.scenario_uid=" + scenario_uid, _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    /**
     * Deletes every link of scenario_uid, but only when the subquery finds that scenario under
     * site_uid with at least one link. For site 3 and scenario 7: if scenario 7 has site_uid 3,
     * all its photo links go; otherwise the subquery is empty and nothing is deleted.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_photo_scenario_uid(long site_uid, long scenario_uid) {
      List<String> _args = new ArrayList<>();
      return new SqlDelightStatement(
          "delete from photo_scenario where photo_scenario.scenario_uid in " +
              "(select photo_scenario.scenario_uid\n"
          + "from scenario join photo_scenario on photo_scenario.scenario_uid=scenario._id\n"
          + "where scenario.site_uid=" + site_uid + " and photo_scenario.scenario_uid=" + scenario_uid + ")", _args.toArray(new String[_args.size()]), Collections.singleton("photo_scenario"));
    }

    public PhotoScenarioModel.Mapper<T> select_by_idMapper() {
      return new PhotoScenarioModel.Mapper<>(this);
    }

    /**
     * Generic over the photo type, so the join mapper can build photos with any PhotoModel
     * implementation; the caller passes both the row creator and the photo factory.
     */
    public <T1 extends PhotoModel, R extends Select_by_photo_idModel<T1>> Select_by_photo_idMapper<T1, R> select_by_photo_idMapper(Select_by_photo_idCreator<T1, R> creator, PhotoModel.Factory<T1> photoModelFactory) {
      return new Select_by_photo_idMapper<>(creator, photoModelFactory);
    }

    public PhotoScenarioModel.Mapper<T> select_allMapper() {
      return new PhotoScenarioModel.Mapper<>(this);
    }
  }

  public static final class Mapper<T extends PhotoScenarioModel> implements RowMapper<T> {
    private final PhotoScenarioModel.Factory<T> photoScenarioModelFactory;

    public Mapper(PhotoScenarioModel.Factory<T> photoScenarioModelFactory) {
      this.photoScenarioModelFactory = photoScenarioModelFactory;
    }

    /**
     * Indexes follow CREATE_TABLE: 0 _id, 1 scenario_uid, 2 photo_uid, 3 x, 4 y. Using this mapper
     * on a query with another column order would mix the fields up.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return photoScenarioModelFactory.creator.create(
        cursor.getLong(0),
        cursor.getLong(1),
        cursor.getLong(2),
        cursor.getDouble(3),
        cursor.getDouble(4)
      );
    }
  }

  public static final class Select_by_photo_idMapper<T1 extends PhotoModel, T extends Select_by_photo_idModel<T1>> implements RowMapper<T> {
    private final Select_by_photo_idCreator<T1, T> creator;
    private final PhotoModel.Factory<T1> photoModelFactory;

    public Select_by_photo_idMapper(Select_by_photo_idCreator<T1, T> creator, PhotoModel.Factory<T1> photoModelFactory) {
      this.creator = creator;
      this.photoModelFactory = photoModelFactory;
    }

    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      return creator.create(
        photoModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.getLong(2),
          cursor.getString(3),
          cursor.getDouble(4),
          cursor.getDouble(5),
          cursor.getLong(6),
          cursor.getInt(7) == 1,
          cursor.getInt(8) == 1
        ),
        cursor.getLong(9)
      );
    }
  }

  public interface Creator<T extends PhotoScenarioModel> {
    T create(long _id, long scenario_uid, long photo_uid, double x, double y);
  }

  /**
   * Lets callers choose the class that pairs a photo with the link's photo_uid; the join mapper
   * calls it once per row.
   */
  public interface Select_by_photo_idCreator<T1 extends PhotoModel, T extends Select_by_photo_idModel<T1>> {
    T create(
      @NonNull T1 photo,
      long photo_uid
    );
  }

  public interface Select_by_photo_idModel<T1 extends PhotoModel> {
    @NonNull
    T1 photo();

    long photo_uid();
  }

  /**
   * Compiled once against a database and reusable. As a member of an interface it is implicitly
   * static, so it needs no enclosing instance. It applies the same filter as the string-built
   * variant in Factory.
   */
  public final class Delete_by_site_photo_scenario_uid extends SqlDelightCompiledStatement.Delete{
    public Delete_by_site_photo_scenario_uid(SQLiteDatabase database) {
      super("photo_scenario", database.compileStatement("delete from photo_scenario where photo_scenario.scenario_uid in " +
        "(select photo_scenario.scenario_uid\n"
        + "from scenario join photo_scenario on photo_scenario.scenario_uid=scenario._id\n"
        + "where scenario.site_uid=? and photo_scenario.scenario_uid=?)"));
    }

    /**
     * The order matches the placeholders: the first '?' is scenario.site_uid and the second is
     * photo_scenario.scenario_uid, so swapping the arguments matches different rows.
     */
    public void bind(long site_uid, long scenario_uid) {
      program.bindLong(1,site_uid);
      program.bindLong(2, scenario_uid);
    }
  }

  /**
   * Removes all photo links of one scenario, whatever photos they point to.
   */
  public final class Delete_by_scenario_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_scenario_id(SQLiteDatabase database) {
      super("photo_scenario", database.compileStatement("delete\n"
        + "from photo_scenario\n"
        + "where photo_scenario.scenario_uid=?"));
    }

    public void bind(long scenario_uid) {
      program.bindLong(1, scenario_uid);
    }
  }

  /**
   * Removes a photo's links to every scenario while leaving the photo row itself untouched.
   */
  public final class Delete_by_photo_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_id(SQLiteDatabase database) {
      super("photo_scenario", database.compileStatement("delete\n"
        + "from photo_scenario\n"
        + "where photo_scenario.photo_uid=?"));
    }

    public void bind(long photo_uid) {
      program.bindLong(1, photo_uid);
    }
  }

  public final class Delete_by_photo_scenario_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_photo_scenario_id(SQLiteDatabase database) {
      super("photo_scenario", database.compileStatement("delete\n"
        + "from photo_scenario\n"
        + "where photo_scenario.photo_uid=? and photo_scenario.scenario_uid=?"));
    }

    /**
     * Binds photo_uid first and scenario_uid second, following the where clause, so only links
     * between that exact photo and scenario are removed.
     */
    public void bind(long photo_uid, long scenario_uid) {
      program.bindLong(1, photo_uid);
      program.bindLong(2, scenario_uid);
    }
  }

  public final class Delete_by_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_id(SQLiteDatabase database) {
      super("photo_scenario", database.compileStatement("delete\n"
          + "from photo_scenario\n"
          + "where photo_scenario._id=?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }


  long _id();

  long scenario_uid();

  long photo_uid();

  double x();

  double y();
}
