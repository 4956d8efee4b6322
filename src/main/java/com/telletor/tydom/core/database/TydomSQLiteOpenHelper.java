/*
 * Builds and migrates the app's local SQLite schema through Android's SQLiteOpenHelper callbacks.
 * On a device with no schema yet, onCreate runs one CREATE TABLE per entity or link table, with
 * site, site_info and group_ already in their newest shape. On a device holding an older schema
 * version, onUpgrade picks the steps from the stored version and falls through the switch. From
 * version 117 it rewrites stored site passwords and site_info mediation URLs with
 * SecureStorageManager before adding the group_ column that version 200 also needs.
 */
package com.telletor.tydom.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.contract.model.SiteInfoModel;
import com.telletor.tydom.contract.model.SiteModel;
import com.squareup.sqldelight.SqlDelightStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opened with an explicit name and version, so SQLiteOpenHelper compares that version with the one
 * stored in the file to choose between onCreate and onUpgrade.
 */
public class TydomSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * The constructor does not read this constant and uses whatever name its caller passes.
     */
    public static final String DB_NAME = "tydom_app.db";

    private final Logger log = LoggerFactory.getLogger(TydomSQLiteOpenHelper.class);

    /**
     * Run only by onUpgrade for stored versions 117 and 200. A fresh install gets
     * group_.widget_behavior directly from the CREATE TABLE in onCreate.
     */
    private String SQL_ADD_COLUMN_GROUP_WIDGET_BEHAVIOR = "ALTER TABLE group_ ADD COLUMN widget_behavior STRING;";
    /**
     * The factory may be null, in which case the platform's default cursor factory is used.
     * Neither callback runs here; SQLiteOpenHelper calls them on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public TydomSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        log.info("create db");

        // _id is INTEGER PRIMARY KEY, an alias of the rowid, so an insert that omits it gets the
        // next id. The password column is what setNewEncryptedPassword later rewrites when
        // upgrading from 117.
        db.execSQL("CREATE TABLE site (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  user INTEGER NOT NULL,\n" +
                "  address TEXT NOT NULL,\n" +
                "  name TEXT,\n" +
                "  password TEXT,\n" +
                "  selected INTEGER DEFAULT 0,\n" +
                "  longitude REAL,\n" +
                "  latitude REAL,\n" +
                "  timezone INTEGER DEFAULT 60,\n" +
                "  summerOffset INTEGER DEFAULT 1,\n" +
                "  tydom_migration INTEGER DEFAULT 0,\n" +
                "  preference_migration INTEGER DEFAULT 0,\n" +
                "  home_refresh INTEGER DEFAULT 1,\n" +
                "  general_thermic INTEGER DEFAULT 1,\n" +
                "  tycam_mail TEXT\n" +
                ")");
        db.execSQL("CREATE TABLE site_user (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  expert INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        // The *_empty, password_empty and update_available flags default to NULL rather than 0, so
        // a new row can tell "not yet known" apart from false. url_mediation is the column that
        // encryptUrlMediation re-encrypts. The *_file_version counters all start at 0.
        db.execSQL("CREATE TABLE site_info (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  product_name TEXT,\n" +
                "  mac TEXT,\n" +
                "  config TEXT,\n" +
                "  bdd_empty INTEGER DEFAULT NULL,\n" +
                "  x3d_empty INTEGER DEFAULT NULL,\n" +
                "  api_mode INTEGER NOT NULL DEFAULT 0,\n" +
                "  main_version_sw TEXT,\n" +
                "  main_version_hw TEXT,\n" +
                "  main_id TEXT,\n" +
                "  main_reference TEXT,\n" +
                "  key_version_sw TEXT,\n" +
                "  key_version_hw TEXT,\n" +
                "  key_version_stack TEXT,\n" +
                "  key_reference TEXT,\n" +
                "  boot_reference TEXT,\n" +
                "  boot_version TEXT,\n" +
                "  url_mediation TEXT,\n" +
                "  tydom_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  config_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  mom_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  gateway_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  bdd_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  collect_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  groups_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  mom_api_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  scenario_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  site_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  bdd_mig_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  info_mig_file_version INTEGER NOT NULL DEFAULT 0,\n" +
                "  password_empty INTEGER DEFAULT NULL,\n" +
                "  update_available INTEGER DEFAULT NULL\n" +
                ")");
        // device_id is a separate value from the local _id; the other tables link through
        // device_uid, which refers to _id.
        db.execSQL("CREATE TABLE device (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  device_id INTEGER NOT NULL,\n" +
                "  name TEXT,\n" +
                "  picto TEXT\n" +
                ")");
        db.execSQL("CREATE TABLE device_user (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  device_uid INTEGER NOT NULL,\n" +
                "  position INTEGER NOT NULL\n" +
                ")");
        // hide and isnew are 0/1 flags that default to 0. widget_behavior here is plain TEXT and
        // is not part of any upgrade step.
        db.execSQL("CREATE TABLE endpoint (\n" +
                "    _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "    device_uid INTEGER NOT NULL,\n" +
                "    endpoint_id INTEGER NOT NULL,\n" +
                "    error INTEGER NOT NULL,\n" +
                "    data TEXT,\n" +
                "    cdata TEXT,\n" +
                "    metadata TEXT,\n" +
                "    cmetadata TEXT,\n" +
                "    first_usage TEXT,\n" +
                "    last_usage TEXT,\n" +
                "    possible_usage TEXT,\n" +
                "    name TEXT,\n" +
                "    picto TEXT,\n" +
                "    hide INTEGER NOT NULL DEFAULT 0,\n" +
                "    isnew INTEGER NOT NULL DEFAULT 0,\n" +
                "    widget_behavior TEXT\n" +
                ")");
        // Per-endpoint favorite flag and ordering position. Nothing in the schema keeps one row
        // per endpoint_uid.
        db.execSQL("CREATE TABLE endpoint_user (\n" +
                "    _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "    endpoint_uid INTEGER NOT NULL,\n" +
                "    favorite INTEGER NOT NULL DEFAULT 0,\n" +
                "    position INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE scenario (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  picto TEXT NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE scenario_user (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  scenario_uid INTEGER NOT NULL,\n" +
                "  position INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        // GROUP is an SQL keyword, so the table name carries a trailing underscore; action_ below
        // is named the same way.
        db.execSQL("CREATE TABLE group_ (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  picto TEXT NOT NULL,\n" +
                "  group_all INTEGER NOT NULL DEFAULT 0,\n" +
                "  usage TEXT NOT NULL,\n" +
                "  type TEXT NOT NULL,\n" +
                "  widget_behavior TEXT\n" +
                ")");
        db.execSQL("CREATE TABLE group_user (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL,\n" +
                "  favorite INTEGER NOT NULL DEFAULT 0,\n" +
                "  position INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        // A plain link table with no UNIQUE constraint, so the same group/endpoint pair can be
        // stored twice.
        db.execSQL("CREATE TABLE group_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL\n" +
                ")");
        // Each row ties one scenario, one endpoint and one action_ row together.
        // scenario_action_group does the same with a group in place of the endpoint.
        db.execSQL("CREATE TABLE scenario_action_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  scenario_uid INTEGER NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL,\n" +
                "  action_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE scenario_action_group (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  scenario_uid INTEGER NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL,\n" +
                "  action_uid INTEGER NOT NULL\n" +
                ")");
        // Both name and value may be NULL.
        db.execSQL("CREATE TABLE action_ (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  name TEXT ,\n" +
                "  value TEXT\n" +
                ")");
        // Links a day number to a moment. The schema puts no range check on day_num.
        db.execSQL("CREATE TABLE day (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  day_num INTEGER NOT NULL,\n" +
                "  moment_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE moment_action_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  moment_uid INTEGER NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL,\n" +
                "  action_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE moment_action_group (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  moment_uid INTEGER NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL,\n" +
                "  action_uid INTEGER NOT NULL\n" +
                ")");
        // hour, minute and the limite_* fields are nullable. active defaults to 1, so a moment
        // inserted without it starts enabled.
        db.execSQL("CREATE TABLE moment (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  color INTEGER NOT NULL,\n" +
                "  hour INTEGER,\n" +
                "  minute INTEGER,\n" +
                "  sunrise INTEGER,\n" +
                "  shift INTEGER,\n" +
                "  limite_hour INTEGER,\n" +
                "  limite_minute INTEGER,\n" +
                "  active INTEGER DEFAULT 1\n" +
                ")");
        db.execSQL("CREATE TABLE moment_scenario (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  moment_uid INTEGER NOT NULL,\n" +
                "  scenario_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE alarm_zone (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT\n" +
                ")");
        // alpha and scale are NOT NULL with no default, so every insert must supply them;
        // position, sample and name_text fall back to 0.
        db.execSQL("CREATE TABLE photo (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  file_name TEXT NOT NULL,\n" +
                "  alpha REAL NOT NULL,\n" +
                "  scale REAL NOT NULL,\n" +
                "  position INTEGER NOT NULL DEFAULT 0,\n" +
                "  sample INTEGER NOT NULL DEFAULT 0,\n" +
                "  name_text INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        // x and y default to 0. photo_group and photo_scenario below use the same layout, keyed by
        // group and scenario.
        db.execSQL("CREATE TABLE photo_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL,\n" +
                "  photo_uid INTEGER NOT NULL,\n" +
                "  x REAL NOT NULL DEFAULT 0,\n" +
                "  y REAL NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE photo_group (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL,\n" +
                "  photo_uid INTEGER NOT NULL,\n" +
                "  x REAL NOT NULL DEFAULT 0,\n" +
                "  y REAL NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE photo_scenario (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  scenario_uid INTEGER NOT NULL,\n" +
                "  photo_uid INTEGER NOT NULL,\n" +
                "  x REAL NOT NULL DEFAULT 0,\n" +
                "  y REAL NOT NULL DEFAULT 0\n" +
                ")");
        // Only site_uid is required; type, cost, the counter and date_raz_counter may be left
        // NULL.
        db.execSQL("CREATE TABLE energy (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  type TEXT,\n" +
                "  cost REAL,\n" +
                "  intermediate_counter REAL,\n" +
                "  date_raz_counter INTEGER\n" +
                ")");
        db.execSQL("CREATE TABLE room (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  picto TEXT NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE room_user (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  room_uid INTEGER NOT NULL,\n" +
                "  position INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE room_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  room_uid INTEGER NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE room_group (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  room_uid INTEGER NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL\n" +
                ")");
        // One row per named file per site, with a version number and an ismodified flag that both
        // start at 0.
        db.execSQL("CREATE TABLE site_file_version (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  site_uid INTEGER NOT NULL,\n" +
                "  name TEXT NOT NULL,\n" +
                "  version INTEGER NOT NULL DEFAULT 0,\n" +
                "  ismodified INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE home (\n" +
                "    _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "    site_uid INTEGER NOT NULL,\n" +
                "    position INTEGER NOT NULL DEFAULT 0\n" +
                ")");
        db.execSQL("CREATE TABLE home_endpoint (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  home_uid INTEGER NOT NULL,\n" +
                "  endpoint_uid INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE home_group (\n" +
                "  _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "  home_uid INTEGER NOT NULL,\n" +
                "  group_uid INTEGER NOT NULL\n" +
                ")");
        // Holds usage strings per home row, one string per row.
        db.execSQL("CREATE TABLE home_usage (\n" +
                "    _id INTEGER PRIMARY KEY NOT NULL,\n" +
                "    home_uid INTEGER NOT NULL,\n" +
                "    usage TEXT NOT NULL\n" +
                "  )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.info("upgrade db from {} to {}", oldVersion, newVersion);

        switch (oldVersion) {
            case 117:
                // Reads site through generated queries built for the current model. The ALTER
                // below touches only group_, so running it first or last makes no difference to
                // these reads.
                setNewEncryptedPassword(db);
                encryptUrlMediation(db);
                // falls through: version 117 also needs the widget_behavior column
            case 200:
                // Reached from both cases, because case 117 has no break.
                db.execSQL(SQL_ADD_COLUMN_GROUP_WIDGET_BEHAVIOR);
                break;
        }
    }

    /**
     * Walks every site row from the generated select_all query and maps each row to a Site. For
     * each non-null, non-empty password it writes the transformed value back with the generated
     * update keyed by that row's _id. Null or "" passwords are left as they are.
     */
    private void setNewEncryptedPassword(SQLiteDatabase db) {
        SqlDelightStatement selectPassword = Site.FACTORY.select_all();
        Cursor cursor = db.rawQuery(selectPassword.statement, selectPassword.args);
        // Without the count check, an empty table would still enter the do-while with moveToFirst
        // having failed, and the mapper would read from an invalid cursor position.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // A do-while, because moveToFirst has already placed the cursor on the first row. The
            // loop ends when moveToNext returns false after the last row.
            do {
                Site site = Site.SELECT_ALL_MAPPER.map(cursor);
                String oldPassword = site.password();
                if (oldPassword != null && !"".equals(oldPassword)) {
                    // The stored value first goes through getOldUserDataCleared, and that result
                    // is what getEncryptedUserData receives. encryptUrlMediation skips the first
                    // step.
                    String encryptedPassword = SecureStorageManager.getEncryptedUserData(SecureStorageManager.getOldUserDataCleared(oldPassword));
                    // A new statement object is compiled against the same db on each matching row.
                    // bind fills in the new password and the _id before execute runs the UPDATE.
                    SiteModel.Update_password newPassword = new SiteModel.Update_password(db);
                    newPassword.bind(encryptedPassword, site._id());
                    newPassword.program.execute();
                }
            } while (cursor.moveToNext());
        }
        // Closed only after the loop, because the mapper reads the current row of this cursor on
        // each pass.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Follows the same select, map, update pattern as setNewEncryptedPassword, applied to
     * site_info.url_mediation. A null or empty URL leaves its row unchanged.
     */
    private void encryptUrlMediation(SQLiteDatabase db) {
        SqlDelightStatement selectUrlMediation = SiteInfo.FACTORY.select_all();
        Cursor cursor = db.rawQuery(selectUrlMediation.statement, selectUrlMediation.args);
        // The same empty-cursor guard as for passwords: with zero site_info rows the loop is
        // skipped and only the close below runs.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                SiteInfo site = SiteInfo.SELECT_ALL_MAPPER.map(cursor);
                String url = site.url_mediation();
                if (url != null && !"".equals(url)) {
                    // Unlike the password path, the stored URL goes straight to
                    // getEncryptedUserData with no preliminary step.
                    String encryptedUrl = SecureStorageManager.getEncryptedUserData(url);
                    SiteInfoModel.Update_url_mediation urlMediation = new SiteInfoModel.Update_url_mediation(db);
                    // The row is keyed by the site_info _id read from the same cursor row, so each
                    // encrypted URL goes back to the row it came from.
                    urlMediation.bind(encryptedUrl, site._id());
                    urlMediation.program.execute();
                }
            } while (cursor.moveToNext());
        }
        // Closes the cursor whether or not any rows were found.
        if (cursor != null) {
            cursor.close();
        }
    }
}
