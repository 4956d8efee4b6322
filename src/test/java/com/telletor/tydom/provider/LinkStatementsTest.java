/*
 * Checks the generated select-by-owner statements of the moment, room and scenario link tables
 * against the schema built by the app's open helper. setUp inserts one endpoint, group, action and
 * scenario as link targets. Each test adds two owners linked to the same targets, runs the
 * statements for the second owner through owners(), and expects that owner's id once per
 * statement. A statement that ignored its owner would add rows for the first owner and break the
 * list equality.
 */
package com.telletor.tydom.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqldelight.SqlDelightStatement;
import com.telletor.tydom.contract.model.MomentActionEndpoint;
import com.telletor.tydom.contract.model.MomentActionGroup;
import com.telletor.tydom.contract.model.MomentScenario;
import com.telletor.tydom.contract.model.RoomEndpoint;
import com.telletor.tydom.contract.model.RoomGroup;
import com.telletor.tydom.contract.model.ScenarioActionEndpoint;
import com.telletor.tydom.contract.model.ScenarioActionGroup;
import com.telletor.tydom.core.database.TydomSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statements that list what is linked to one moment, room or scenario. */
@RunWith(RobolectricTestRunner.class)
public class LinkStatementsTest {

    /**
     * A null name makes SQLiteOpenHelper open an in-memory database. JUnit builds a new instance
     * for each test, so every test starts from an empty schema.
     */
    private final SQLiteDatabase db = new TydomSQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1).getWritableDatabase();

    /** An endpoint 7, a group 9, an action 8 and a scenario 5 for the links to point at. */
    @Before
    public void setUp() {
        // The fixed ids 7, 9, 8 and 5 let the link rows name them. The device and site ids of 1
        // have no rows of their own.
        db.execSQL("insert into endpoint (_id, device_uid, endpoint_id, error) values (7, 1, 1, 0)");
        db.execSQL("insert into group_ (_id, site_uid, name, picto, usage, type) values (9, 1, 'G', 'p', 'light', 't')");
        db.execSQL("insert into action_ (_id) values (8)");
        db.execSQL("insert into scenario (_id, site_uid, name, picto) values (5, 1, 'S', 'p')");
    }

    /** The first column, the owner's _id, of every row of each statement. */
    private List<Long> owners(SqlDelightStatement... statements) {
        List<Long> ids = new ArrayList<>();
        for (SqlDelightStatement statement : statements) {
            // Each statement supplies its own SQL text and bound arguments; the rows are collected
            // in the order the statements are given.
            Cursor cursor = db.rawQuery(statement.statement, statement.args);
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
            cursor.close();
        }
        return ids;
    }

    @Test
    public void theLinksOfOneMomentLeaveOutThoseOfAnother() {
        // Moments 1 and 2 are each linked to endpoint 7 and group 9 through action 8, and to
        // scenario 5.
        for (int moment = 1; moment <= 2; moment++) {
            db.execSQL("insert into moment (_id, site_uid, name, color) values (" + moment + ", 1, 'M', 0)");
            db.execSQL("insert into moment_action_endpoint (moment_uid, endpoint_uid, action_uid) values (" + moment + ", 7, 8)");
            db.execSQL("insert into moment_action_group (moment_uid, group_uid, action_uid) values (" + moment + ", 9, 8)");
            db.execSQL("insert into moment_scenario (moment_uid, scenario_uid) values (" + moment + ", 5)");
        }
        // Each of the three statements must return exactly one row, owned by moment 2; a row for
        // moment 1 would make the list longer than three.
        assertEquals(Arrays.asList(2L, 2L, 2L), owners(MomentActionEndpoint.FACTORY.select_by_moment_id(2),
                MomentActionGroup.FACTORY.select_by_moment_id(2), MomentScenario.FACTORY.select_by_moment_id(2)));
    }

    @Test
    public void theEndpointsAndGroupsOfOneRoomLeaveOutThoseOfAnother() {
        for (int room = 1; room <= 2; room++) {
            db.execSQL("insert into room (_id, site_uid, name, picto) values (" + room + ", 1, 'R', 'p')");
            db.execSQL("insert into room_user (room_uid) values (" + room + ")");
            db.execSQL("insert into room_endpoint (room_uid, endpoint_uid) values (" + room + ", 7)");
            db.execSQL("insert into room_group (room_uid, group_uid) values (" + room + ", 9)");
        }
        // Room 2 must appear once for its endpoint and once for its group.
        assertEquals(Arrays.asList(2L, 2L), owners(RoomEndpoint.FACTORY.select_by_room_id(2), RoomGroup.FACTORY.select_by_room_id(2)));
    }

    @Test
    public void theActionsOfOneScenarioLeaveOutThoseOfAnother() {
        // Scenario 5 already exists from setUp, so adding 6 gives two scenarios that share
        // endpoint 7, group 9 and action 8.
        db.execSQL("insert into scenario (_id, site_uid, name, picto) values (6, 1, 'S', 'p')");
        for (int scenario = 5; scenario <= 6; scenario++) {
            db.execSQL("insert into scenario_user (scenario_uid) values (" + scenario + ")");
            db.execSQL("insert into scenario_action_endpoint (scenario_uid, endpoint_uid, action_uid) values (" + scenario + ", 7, 8)");
            db.execSQL("insert into scenario_action_group (scenario_uid, group_uid, action_uid) values (" + scenario + ", 9, 8)");
        }
        // Only scenario 6 may come back, once from each statement.
        assertEquals(Arrays.asList(6L, 6L), owners(ScenarioActionEndpoint.FACTORY.select_by_scenario_id(6),
                ScenarioActionGroup.FACTORY.select_by_scenario_id(6)));
    }
}
