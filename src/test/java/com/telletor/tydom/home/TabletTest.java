/*
 * Robolectric tests run with the sw600dp qualifier, checking the family screens a home tile opens
 * and the inline controls in their grids. Each test seeds endpoints, taps tiles through the
 * fixture, and finds the grid by searching the family's view tree for its first GridView before
 * acting on or reading its tiles. The cached phone/tablet answer is cleared before and after every
 * test. That way the answer is worked out under this configuration and does not carry into other
 * test classes.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.belmdoor.BelmDoorTabletFragment;
import com.telletor.tydom.app.detect.DetectTabletFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorTabletFragment;
import com.telletor.tydom.app.gate.GateTabletFragment;
import com.telletor.tydom.app.heating.HeatingTabletFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.light.LightTabletFragment;
import com.telletor.tydom.app.other.OtherTabletFragment;
import com.telletor.tydom.app.shutter.ShutterTabletFragment;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.model.Site;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * On a tablet (values-sw600dp) each home tile opens the family's paged grid of inline controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {

    private Site site;

    @Before
    public void setUp() throws Exception {
        resetTabletCache();
        site = connectedSite();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are closed first, and the cache is cleared again so that later classes start
        // without a tablet answer.
        closeScreens();
        resetTabletCache();
    }

    /**
     * Name shown on the first tile of the grid page on screen.
     */
    private static String firstGridTile(Fragment family) {
        // The first grid child is assumed to be a ViewGroup. Only its direct children are scanned,
        // and the first TextView whose id entry name ends in _name_tv supplies the name.
        ViewGroup tile = (ViewGroup) find(family.getView()).getChildAt(0);
        // Views without an id are skipped before getResourceEntryName, which throws for an id it
        // cannot resolve.
        for (int i = 0; i < tile.getChildCount(); i++)
            if (tile.getChildAt(i) instanceof TextView && tile.getChildAt(i).getId() != View.NO_ID
                    && tile.getResources().getResourceEntryName(tile.getChildAt(i).getId()).endsWith("_name_tv"))
                return ((TextView) tile.getChildAt(i)).getText().toString();
        return null;
    }

    /**
     * Depth-first search: the view itself, then each child subtree from left to right. Returns the
     * first GridView found, or null when there is none.
     */
    private static GridView find(View v) {
        if (v instanceof GridView)
            return (GridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = find(((ViewGroup) v).getChildAt(i));
                if (g != null)
                    return g;
            }
        return null;
    }

    @Test
    public void everyFamilyOpensItsTabletGrid() {
        // One endpoint per family, seeded before the home screen starts. pod keeps belmDoor as the
        // last usage and turns klineDetect into klineDoor.
        shutter(site, 1001, "Kitchen", 50, 0);
        level(site, 1002, "Desk", "light", 1);
        radiator(site, 1003, "Living room");
        level(site, 1004, "Gate", "gate", 1);
        level(site, 1005, "Garage", "garage_door", 100);
        pod(site, 1007, "Patio", "klineDetect", "CLOSE");
        level(site, 1008, "Plug", "others", 100);
        pod(site, 1010, "Front door", "belmDoor", "CLOSE");
        // Each row holds the tile name resource, the expected family screen class and the expected
        // first tile name. Heating has no name because its first grid tile uses
        // heating_tablet_acf_layout rather than a named radiator tile.
        Object[][] families = {
                {R.string.CG_DD_USAGE_SHUTTER, ShutterTabletFragment.class, "Kitchen"},
                {R.string.CG_DD_USAGE_LIGHT, LightTabletFragment.class, "Desk"},
                {R.string.CG_DD_USAGE_HVAC, HeatingTabletFragment.class, null},
                {R.string.CG_DD_USAGE_GATE, GateTabletFragment.class, "Gate"},
                {R.string.CG_DD_USAGE_GARAGE_DOOR, GarageDoorTabletFragment.class, "Garage"},
                {R.string.CG_DD_USAGE_DETECT_DETECT, DetectTabletFragment.class, "Patio"},
                {R.string.CG_DD_USAGE_OTHERS, OtherTabletFragment.class, "Plug"},
                {R.string.CG_DD_USAGE_BELEM_DOOR, BelmDoorTabletFragment.class, "Front door"}};
        HomeActivity home = home();
        for (Object[] family : families) {
            Fragment screen = tapTile(home, (int) family[0]);
            assertEquals(family[1], screen.getClass());
            if (family[2] != null)
                assertEquals(family[2], firstGridTile(screen));
            // Back returns to the home tiles so the next family's tile can be tapped.
            home.onBackPressed();
            idle();
        }
    }

    @Test
    public void gridsSkipANullControllable() {
        // The test passes as long as no call throws. Each listed family's first child fragment
        // receives a list holding a single null, which it must skip.
        level(site, 1008, "Plug", "others", 100);
        shutter(site, 1001, "Kitchen", 50, 0);
        radiator(site, 1003, "Living room");
        level(site, 1004, "Gate", "gate", 1);
        level(site, 1005, "Garage", "garage_door", 100);
        HomeActivity home = home();
        for (int family : new int[]{R.string.CG_DD_USAGE_OTHERS, R.string.CG_DD_USAGE_SHUTTER, R.string.CG_DD_USAGE_HVAC,
                R.string.CG_DD_USAGE_GATE, R.string.CG_DD_USAGE_GARAGE_DOOR}) {
            // The family screen's first child fragment is cast to IControllablesListener so that
            // data is delivered to it directly, bypassing the provider.
            Fragment grid = tapTile(home, family).getChildFragmentManager().getFragments().get(0);
            ((IControllablesListener) grid).onDataChange(Collections.singletonList(null));
            home.onBackPressed();
            idle();
        }
    }

    @Test
    public void otherGridAcknowledgesTheCommand() throws Exception {
        level(site, 1008, "Plug", "others", 100);
        Fragment screen = tapTile(home(), R.string.CG_DD_USAGE_OTHERS);
        // The control in the first grid tile is dragged, and the recorded command is answered with
        // 200. The test then polls until a toast has been shown.
        dragUp(find(screen.getView()).getChildAt(0).findViewById(R.id.other_control_view));
        acknowledge(lastSent("setDevicesData"));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
    }

    @Test
    public void shutterGridStopsTheShutter() {
        shutter(site, 1001, "Kitchen", 50, 0);
        HomeActivity home = home();
        Fragment screen = tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        // The stop button sits in the first grid tile itself, not on a separate control screen.
        find(screen.getView()).getChildAt(0).findViewById(R.id.shutter_stop_button).performClick();
        idle();
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1001, 1, [{\"name\":\"positionCmd\",\"value\":\"STOP\"}]]"));
    }

    @Test
    public void heatingGridShowsTheRoomTemperature() {
        radiator(site, 1003, "Living room");
        data(site, 1003, "[" + String.format(VAL, "temperature", 17.2) + "]");
        Fragment screen = tapTile(home(), R.string.CG_DD_USAGE_HVAC);
        // Tile 1 is the radiator because tile 0 of the heating grid uses the other layout. 17.2
        // shows its fraction as ".2°".
        View tile = find(screen.getView()).getChildAt(1);
        assertEquals(".2°", ((TextView) tile.findViewById(R.id.heating_bottom_temperature_dynamic_right_part_text)).getText().toString());
    }

    @Test
    public void heatingGridBindsATileRecycledFromTheOtherLayout() {
        radiator(site, 1003, "Living room");
        GridView grid = find(tapTile(home(), R.string.CG_DD_USAGE_HVAC).getView());
        // Child 0 has the heating_tablet_acf_layout and child 1 the radiator layout. Each is
        // handed to the adapter as the convert view for the other position, and the adapter must
        // still return the layout that position needs.
        View acf = grid.getChildAt(0), tile = grid.getChildAt(1);
        assertNotNull(grid.getAdapter().getView(0, tile, grid).findViewById(R.id.heating_tablet_acf_layout));
        assertNotNull(grid.getAdapter().getView(1, acf, grid).findViewById(R.id.heating_control_view));
    }

    @Test
    public void lightGridComesBackAfterRotation() {
        level(site, 1002, "Desk", "light", 1);
        // Built directly rather than through start(), so closeScreens does not know about it and
        // the test destroys it at the end.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        idle();
        tapTile(controller.get(), R.string.CG_DD_USAGE_LIGHT);
        // recreate rebuilds the activity from its saved state, and the light grid must come back
        // as the current fragment with the same first tile.
        controller.recreate();
        idle();
        Fragment screen = current(controller.get());
        assertEquals(LightTabletFragment.class, screen.getClass());
        assertEquals("Desk", firstGridTile(screen));
        controller.pause().stop().destroy();
    }
}
