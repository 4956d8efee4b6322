/*
 * Robolectric tests of the home dashboard, built on the static helpers of DeviceFixture. Before
 * each test a connected site gets one shutter named Kitchen, and closeScreens runs after each
 * test. The tests open HomeActivity with home() and cover several areas: family tiles and the
 * screens they open, a dragged tile keeping its place in a new activity, the default TileView
 * background, and tile or toolbar texts that follow data written to the store. waitFor polls until
 * that text appears.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.belmdoor.BelmDoorListFragment;
import com.telletor.tydom.app.home.DashboardFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.shutter.ShutterListFragment;
import com.telletor.tydom.app.widgets.PageIndicator;
import com.telletor.tydom.app.widgets.TileView;
import com.telletor.tydom.contract.model.Site;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private Site site;

    @Before
    public void setUp() throws Exception {
        site = connectedSite();
        shutter(site, 1001, "Kitchen", 50, 0);
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesOfTheFamiliesOpenTheirScreens() {
        HomeActivity home = home();
        // Each family in this list must have a tile, although the only device created is a
        // shutter.
        for (int family : new int[]{R.string.CG_DD_USAGE_LIGHT, R.string.CG_DD_USAGE_SHUTTER, R.string.CG_DD_USAGE_HVAC, R.string.CG_DD_USAGE_GATE,
                R.string.CG_DD_USAGE_GARAGE_DOOR, R.string.CG_DD_USAGE_DETECT_DETECT, R.string.CG_DD_USAGE_OTHERS, R.string.CG_DD_USAGE_BELEM_DOOR})
            assertNotNull(home.getString(family), tile(home, family));
        PageIndicator pages = home.findViewById(R.id.pageIndicator);
        // The eight tiles are laid out over two pages.
        assertEquals(2, pages.getNumberOfPages());

        Fragment list = tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        assertTrue(list instanceof ShutterListFragment);
        assertEquals("Kitchen", text(list.getView(), R.id.header_shutter_tv));
        // The toolbar title is the family name in upper case.
        assertEquals(home.getString(R.string.CG_DD_USAGE_SHUTTER).toUpperCase(), text(home.findViewById(R.id.toolbar), R.id.toolbar_title));

        home.onBackPressed();
        idle();
        assertTrue(current(home) instanceof DashboardFragment);
        pages = home.findViewById(R.id.pageIndicator);
        assertTrue(tapTile(home, R.string.CG_DD_USAGE_BELEM_DOOR) instanceof BelmDoorListFragment);
        // After the Belm door tile is tapped, the pager is on its second page (index 1), where
        // that tile lies.
        assertEquals(1, pages.getCurrentPage());
    }

    @Test
    public void draggedTileKeepsItsNewPlace() {
        HomeActivity home = home();
        ViewGroup grid = home.findViewById(R.id.viewpager);
        View light = tile(home, R.string.CG_DD_USAGE_LIGHT);
        View heating = tile(home, R.string.CG_DD_USAGE_HVAC);
        assertEquals(0, grid.indexOfChild(light));
        touch(grid, MotionEvent.ACTION_DOWN, light.getWidth() / 2f, light.getHeight() / 2f);
        // Holding past the long-press timeout, plus 100 ms, is what starts the drag of the tile.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The drop point is the centre of the heating tile.
        float x = heating.getLeft() + heating.getWidth() / 2f, y = heating.getTop() + heating.getHeight() / 2f;
        touch(grid, MotionEvent.ACTION_MOVE, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        idle();
        String lights = home.getString(R.string.CG_DD_USAGE_LIGHT).toUpperCase();
        // After the drop, the light tile, first before the drag, is the third child of the grid.
        assertEquals(lights, text(grid.getChildAt(2), R.id.name));

        home.finish();
        HomeActivity again = home();
        // A new HomeActivity shows the same order, so the new order is kept beyond the first
        // activity.
        assertEquals(lights, text(((ViewGroup) again.findViewById(R.id.viewpager)).getChildAt(2), R.id.name));
    }

    @Test
    public void tileWithoutABackgroundUpdatesWithTheThemeTile() {
        HomeActivity home = home();
        int theme = android.support.v4.content.ContextCompat.getColor(home, R.color.theme_tile_default);
        // Both constructors are covered: the one with a context only and the one with an attribute
        // set.
        for (TileView tile : new TileView[]{new TileView(home), new TileView(home, Robolectric.buildAttributeSet().build())}) {
            // No background was set, so the tile takes the theme_tile_default color.
            tile.updateDataChanged();
            assertEquals(theme, ((android.graphics.drawable.ColorDrawable) tile.getBackground()).getColor());
        }
    }

    @Test
    public void lightTileCountsLightsOnAndFollowsTheirData() throws Exception {
        // Two lights, but only Desk has level data (80) at first, so the tile reports one light
        // on.
        level(site, 1002, "Desk", "light", 1);
        level(site, 1003, "Hall", "light", 1);
        data(site, 1002, "[{\"name\":\"level\",\"value\":80,\"validity\":\"upToDate\"}]");
        HomeActivity home = home();
        View light = tile(home, R.string.CG_DD_USAGE_LIGHT);
        assertTrue(waitFor(() -> home.getString(R.string.HOME_TILE_ONE_ON_TEXT, 1).equals(text(light, R.id.state_text))));

        // Once Hall also reports a level (30), every light is on and the tile switches to the
        // all-on text.
        data(site, 1003, "[{\"name\":\"level\",\"value\":30,\"validity\":\"upToDate\"}]");
        assertTrue(waitFor(() -> home.getString(R.string.HOME_TILE_ALL_ON_TEXT).equals(text(light, R.id.state_text))));
    }

    @Test
    public void doorTileCountsEveryDoorAndFollowsThem() throws Exception {
        // One of the two doors is open, so the text shows one open door.
        pod(site, 1010, "Front door", "belmDoor", "CLOSE");
        pod(site, 1011, "Back door", "belmDoor", "OPEN");
        HomeActivity home = home();
        View door = tile(home, R.string.CG_DD_USAGE_BELEM_DOOR);
        assertTrue(waitFor(() -> home.getString(R.string.HOME_TILE_DETECT_ONE_OPEN_TEXT, 1).equals(text(door, R.id.state_text))));

        // A third door, also open, makes two open doors, and the plural text takes the count 2.
        pod(site, 1012, "Side door", "belmDoor", "OPEN");
        assertTrue(waitFor(() -> home.getString(R.string.HOME_TILE_DETECT_ULTI_OPEN_TEXT, 2).equals(text(door, R.id.state_text))));
    }

    @Test
    public void outdoorTemperatureOfTheAlarmShowsInTheToolbar() throws Exception {
        // The outTemperature metadata limits the value to -30 to 60 °C; the value 12.5 lies inside
        // that range.
        endpoint(site, 1006, "Alarm", "alarm", "alarm",
                "[{\"name\":\"alarmMode\",\"type\":\"string\",\"permission\":\"r\",\"enum_values\":[\"OFF\",\"ON\"]},"
                        + "{\"name\":\"part1State\",\"type\":\"string\",\"permission\":\"r\",\"enum_values\":[\"UNUSED\",\"ON\",\"OFF\"]},"
                        + "{\"name\":\"outTemperature\",\"type\":\"numeric\",\"permission\":\"r\",\"min\":-30,\"max\":60,\"step\":0.1,\"unit\":\"degC\"}]",
                "[{\"name\":\"alarmMode\",\"value\":\"OFF\",\"validity\":\"upToDate\"},{\"name\":\"outTemperature\",\"value\":12.5,\"validity\":\"upToDate\"}]", 0);
        HomeActivity home = home();
        TextView temperature = home.findViewById(R.id.toolbar_temperature_text);
        assertTrue(waitFor(() -> "12.5 °C".equals(temperature.getText().toString())));
        assertEquals(View.VISIBLE, temperature.getVisibility());

        // A value of 99 lies above the maximum of 60, and the toolbar then shows dashes in place
        // of a value.
        data(site, 1006, "[{\"name\":\"outTemperature\",\"value\":99,\"validity\":\"upToDate\"}]");
        assertTrue(waitFor(() -> "--.- °C".equals(temperature.getText().toString())));
    }
}
