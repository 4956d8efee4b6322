/*
 * Defines the home_endpoint link table, which pairs a home_uid with an endpoint_uid, and the
 * SQLite code around it. Factory keeps the caller's Creator and produces both SQL statements and
 * mappers. Mapper turns plain home_endpoint rows into model objects by column position, while
 * Select_by_home_idMapper pairs each joined home row with an endpoint_uid. Marshal fills
 * ContentValues for writes, and the Delete_* classes wrap compiled deletes whose ? placeholders
 * are filled through bind. Nothing in the table prevents duplicate home/endpoint pairs, so a
 * delete can remove more than one row.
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

@SuppressWarnings("all")
public interface HomeEndpointModel {
  String TABLE_NAME = "home_endpoint";

  String _ID = "_id";

  String HOME_UID = "home_uid";

  String ENDPOINT_UID = "endpoint_uid";

  /**
   * Both link columns are NOT NULL with no default, so an insert must set home_uid and
   * endpoint_uid.
   */
  String CREATE_TABLE = "CREATE TABLE home_endpoint (\n"
      + "  _id INTEGER PRIMARY KEY NOT NULL,\n"
      + "  home_uid INTEGER NOT NULL,\n"
      + "  endpoint_uid INTEGER NOT NULL\n"
      + ")";

  long _id();

  long home_uid();

  long endpoint_uid();

  interface Creator<T extends HomeEndpointModel> {
    T create(long _id, long home_uid, long endpoint_uid);
  }

  final class Mapper<T extends HomeEndpointModel> implements RowMapper<T> {
    private final HomeEndpointModel.Factory<T> homeEndpointModelFactory;

    public Mapper(HomeEndpointModel.Factory<T> homeEndpointModelFactory) {
      this.homeEndpointModelFactory = homeEndpointModelFactory;
    }

    /**
     * Reads columns 0 to 2 by position, so the cursor must return _id, home_uid and endpoint_uid
     * in that order, as select * on this table does.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return homeEndpointModelFactory.creator.create(
          cursor.getLong(0), 
          cursor.getLong(1), 
          cursor.getLong(2));
    }
  }

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy fills in all three columns, _id included; with null the map starts empty.
     */
    Marshal(@Nullable HomeEndpointModel copy) {
      if (copy != null) {
        _id(copy._id());
        home_uid(copy.home_uid());
        endpoint_uid(copy.endpoint_uid());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public HomeEndpointModel.Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public HomeEndpointModel.Marshal home_uid(long home_uid) {
      contentValues.put("home_uid", home_uid);
      return this;
    }

    public HomeEndpointModel.Marshal endpoint_uid(long endpoint_uid) {
      contentValues.put("endpoint_uid", endpoint_uid);
      return this;
    }
  }

  final class Factory<T extends HomeEndpointModel> {
    public final HomeEndpointModel.Creator<T> creator;

    public Factory(HomeEndpointModel.Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Returns the same positional Mapper as select_allMapper, which fits because select_by_id also
     * selects every column of home_endpoint.
     */
    public HomeEndpointModel.Mapper<T> select_by_idMapper() {
      return new HomeEndpointModel.Mapper<T>(this);
    }

    public HomeEndpointModel.Mapper<T> select_allMapper() {
      return new HomeEndpointModel.Mapper<T>(this);
    }

    /**
     * The _id is written into the SQL as a decimal literal, so the argument array is empty. The
     * result has at most one row, since _id is the primary key.
     */
    public SqlDelightStatement select_by_id(
        long _id) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("select *\n"
        + "from home_endpoint\n"
        + "where home_endpoint._id=" + _id, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_endpoint")
      );
    }

    /**
     * The returned mapper needs both the caller's creator for the combined row and a
     * HomeModel.Factory, which builds the home part of each row.
     */
    public <T1 extends HomeModel, R extends Select_by_home_idModel<T1>> HomeEndpointModel.Select_by_home_idMapper<T1, R> select_by_home_idMapper(
        HomeEndpointModel.Select_by_home_idCreator<T1, R> creator, HomeModel.Factory<T1> homeModelFactory) {
      return new HomeEndpointModel.Select_by_home_idMapper<T1, R>(creator, homeModelFactory);
    }

    /**
     * Takes no id despite its name and returns every home/endpoint pairing. Because both joins are
     * inner joins, a link drops out when its home row or its endpoint row does not exist, and a
     * home with two links appears twice.
     */
    public SqlDelightStatement select_by_home_id() {
      return new SqlDelightStatement("select home.*, home_endpoint.endpoint_uid\n"
        + "from home\n"
        + "join home_endpoint\n"
        + "on home_endpoint.home_uid = home._id\n"
        + "join endpoint\n"
        + "on home_endpoint.endpoint_uid = endpoint._id", 
          new String[0],
        Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("home", "home_endpoint", "endpoint")))
      );
    }

    public SqlDelightStatement select_all() {
      return new SqlDelightStatement("select *\n"
        + "from home_endpoint", 
          new String[0],
        Collections.<String>singleton("home_endpoint")
      );
    }

    @Deprecated
    public HomeEndpointModel.Marshal marshal() {
      return new HomeEndpointModel.Marshal(null);
    }

    @Deprecated
    public HomeEndpointModel.Marshal marshal(HomeEndpointModel copy) {
      return new HomeEndpointModel.Marshal(copy);
    }

    /**
     * Deletes every link for one home; for example, home_uid 7 becomes "where
     * home_endpoint.home_uid=7".
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_id(
        long home_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.home_uid=" + home_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_endpoint")
      );
    }

    @Deprecated
    public SqlDelightStatement delete_by_endpoint_id(
        long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.endpoint_uid=" + endpoint_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_endpoint")
      );
    }

    /**
     * Removes only the rows matching both ids; every duplicate of that pair goes at once.
     */
    @Deprecated
    public SqlDelightStatement delete_by_home_endpoint_id(
        long home_uid, long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.home_uid=" + home_uid + " "
        + "and home_endpoint.endpoint_uid=" + endpoint_uid, 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_endpoint")
      );
    }

    /**
     * The subquery yields endpoint_uid only when some home of site_uid links to it, and the outer
     * delete then removes every link to that endpoint in any home. Example: with site 5 and
     * endpoint 9, where home 1 (site 5) and home 2 (site 6) both link endpoint 9, both links are
     * deleted; if no home of site 5 links endpoint 9, nothing is deleted.
     */
    @Deprecated
    public SqlDelightStatement delete_by_site_home_endpoint_uid(
        long site_uid, long endpoint_uid) {
      List<String> args = new ArrayList<String>();
      
      return new SqlDelightStatement("delete from home_endpoint where home_endpoint.endpoint_uid in (select home_endpoint.endpoint_uid\n"
        + "from home join home_endpoint on home_endpoint.home_uid=home._id\n"
        + "where home.site_uid=" + site_uid + " "
        + "and home_endpoint.endpoint_uid=" + endpoint_uid + ")", 
        (String[]) args.toArray(new String[args.size()]),
        Collections.<String>singleton("home_endpoint")
      );
    }
  }

  /**
   * bind fills the parameters by 1-based position in the order the placeholders appear: home_uid
   * first, then endpoint_uid.
   */
  final class Delete_by_home_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_endpoint_id(SQLiteDatabase database) {
      super("home_endpoint", database.compileStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.home_uid=? and home_endpoint.endpoint_uid=?"));
    }

    public void bind(long home_uid, long endpoint_uid) {
      program.bindLong(1, home_uid);
      program.bindLong(2, endpoint_uid);
    }
  }

  final class Delete_by_home_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_home_id(SQLiteDatabase database) {
      super("home_endpoint", database.compileStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.home_uid=?"));
    }

    public void bind(long home_uid) {
      program.bindLong(1, home_uid);
    }
  }

  final class Delete_by_endpoint_id extends SqlDelightCompiledStatement.Delete {
    public Delete_by_endpoint_id(SQLiteDatabase database) {
      super("home_endpoint", database.compileStatement("delete\n"
        + "from home_endpoint\n"
        + "where home_endpoint.endpoint_uid=?"));
    }

    public void bind(long endpoint_uid) {
      program.bindLong(1, endpoint_uid);
    }
  }

  /**
   * Compiled form of delete_by_site_home_endpoint_uid, with the same outcome across sites.
   * Parameter 1 is site_uid and parameter 2 is endpoint_uid, matching the order of the ? marks in
   * the subquery.
   */
  final class Delete_by_site_home_endpoint_uid extends SqlDelightCompiledStatement.Delete {
    public Delete_by_site_home_endpoint_uid(SQLiteDatabase database) {
      super("home_endpoint", database.compileStatement("delete from home_endpoint where home_endpoint.endpoint_uid in (select home_endpoint.endpoint_uid\n"
        + "from home join home_endpoint on home_endpoint.home_uid=home._id\n"
        + "where home.site_uid=? and home_endpoint.endpoint_uid=?)"));
    }

    public void bind(long site_uid, long endpoint_uid) {
      program.bindLong(1, site_uid);
      program.bindLong(2, endpoint_uid);
    }
  }

  /**
   * Shape of one select_by_home_id row: the full home record plus the endpoint_uid it links to.
   */
  interface Select_by_home_idModel<T1 extends HomeModel> {
    @NonNull
    T1 home();

    long endpoint_uid();
  }

  final class Select_by_home_idMapper<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> implements RowMapper<T> {
    private final HomeEndpointModel.Select_by_home_idCreator<T1, T> creator;

    private final HomeModel.Factory<T1> homeModelFactory;

    public Select_by_home_idMapper(HomeEndpointModel.Select_by_home_idCreator<T1, T> creator, HomeModel.Factory<T1> homeModelFactory) {
      this.creator = creator;
      this.homeModelFactory = homeModelFactory;
    }

    /**
     * Columns 0 to 2 come from home.* and are passed to the home creator as its three values;
     * column 3 is endpoint_uid. Adding a column to the home table would shift endpoint_uid past
     * index 3 and break this mapping.
     */
    @Override
    @NonNull
    public T map(@NonNull Cursor cursor) {
      return creator.create(homeModelFactory.creator.create(
          cursor.getLong(0), 
          cursor.getLong(1), 
          cursor.getLong(2)), 
          cursor.getLong(3)
      );
    }
  }

  /**
   * Combines an already-built home object with the linked endpoint_uid to form one result row.
   */
  interface Select_by_home_idCreator<T1 extends HomeModel, T extends Select_by_home_idModel<T1>> {
    T create(@NonNull T1 home, long endpoint_uid);
  }
}
