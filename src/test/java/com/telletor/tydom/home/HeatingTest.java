/*
 * Robolectric tests of the heating family, run against two seeded radiators whose commands land in
 * the fixture's recorder. Each test starts on the heating list opened from its home tile, where
 * row 0 is a general control for every radiator and row 1 opens Living room. Assertions read
 * either the recorded setDevicesData calls or the text and redraw state of the views.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.heating.HeatingControlFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.widgets.CheckableImageButton;
import com.telletor.tydom.app.widgets.HeatingListControlView;
import com.telletor.tydom.contract.model.Site;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HeatingTest {

    private HomeActivity home;
    private Site site;

    /**
     * Both radiators, 1003 Living room and 1004 Bedroom, are seeded before the home screen starts,
     * so the heating list already holds them when its tile is tapped.
     */
    @Before
    public void setUp() throws Exception {
        site = connectedSite();
        radiator(site, 1003, "Living room");
        radiator(site, 1004, "Bedroom");
        home = home();
        tapTile(home, R.string.CG_DD_USAGE_HVAC);
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    /**
     * Recorded calls end with the device id, endpoint id 1 and the JSON payload, then the closing
     * bracket added by Arrays.toString. This needs one matching call for 1003 and one for 1004, in
     * any order, anywhere in the recorder.
     */
    private boolean sentToBoth(String json) {
        return sent.stream().anyMatch(s -> s.endsWith(", 1003, 1, " + json + "]"))
                && sent.stream().anyMatch(s -> s.endsWith(", 1004, 1, " + json + "]"));
    }

    @Test
    public void generalHeatingSetsTheModeOfEveryRadiator() {
        // Row 0 is the general control, so its buttons send the same command to every radiator
        // rather than to one.
        Fragment general = openRow(home, 0);
        assertTrue(general instanceof HeatingControlFragment);
        View view = general.getView();
        view.findViewById(R.id.chauffage_image_button).performClick();
        idle();
        assertTrue(sent.toString(), sentToBoth("[{\"name\":\"authorization\",\"value\":\"HEATING\"}]"));
        assertTrue(((CheckableImageButton) view.findViewById(R.id.chauffage_image_button)).isChecked());

        // Away sends ANTI_FROST to both radiators and disables the heating button until away is
        // toggled off again, which sends NORMAL and enables the button.
        CheckableImageButton away = view.findViewById(R.id.absence_image_button);
        away.performClick();
        idle();
        assertTrue(away.isChecked());
        assertTrue(sent.toString(), sentToBoth("[{\"name\":\"hvacMode\",\"value\":\"ANTI_FROST\"}]"));
        assertFalse(view.findViewById(R.id.chauffage_image_button).isEnabled());

        away.performClick();
        idle();
        assertFalse(away.isChecked());
        assertTrue(sent.toString(), sentToBoth("[{\"name\":\"hvacMode\",\"value\":\"NORMAL\"}]"));
        assertTrue(view.findViewById(R.id.chauffage_image_button).isEnabled());
    }

    @Test
    public void radiatorSendsTheDraggedSetpoint() {
        // The stored temperature 17.2 is shown split, with its fraction ".2°" in a text view of
        // its own.
        data(site, 1003, "[" + String.format(VAL, "setpoint", 19.5) + "," + String.format(VAL, "temperature", 17.2) + "]");
        Fragment control = openRow(home, 1);
        assertEquals(".2°", ((TextView) control.getView().findViewById(R.id.heating_control_bottom_dynamic_right_part_text)).getText().toString());
        TabLayout tabs = control.getView().findViewById(R.id.heating_control_tab_layout);
        assertEquals("LIVING ROOM", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // Dragging from the middle to the top sends the maximum of the seeded 10 to 30 setpoint
        // range, formatted as 30.0.
        dragUp(control.getView().findViewById(R.id.heating_control_view));
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1003, 1, [{\"name\":\"setpoint\",\"value\":\"30.0\"}]]"));
    }

    @Test
    public void radiatorInEcoShowsItsSetpoint() {
        // With thermicLevel ECO, the top left text shows the integer part of the 19.5 setpoint,
        // 19, and the stop text stays hidden.
        data(site, 1003, "[" + String.format(VAL, "setpoint", 19.5) + "," + String.format(VAL, "thermicLevel", "\"ECO\"") + "]");
        View view = openRow(home, 1).getView();
        assertEquals("19", ((TextView) view.findViewById(R.id.heating_control_top_dynamic_left_part_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.heating_control_top_dynamic_left_part_text).getVisibility());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.heating_control_top_dynamic_stop_text).getVisibility());
    }

    @Test
    public void listShowsTheTenthOfATenthStepSetpoint() {
        // Office has a 0.1 setpoint step and a setpoint of 19.9, so the list must show the tenth
        // as ".9°".
        endpoint(site, 1005, "Office", "hvac", "hvac", "[" + String.format(NUM, "setpoint", 10, 30, 0.1, "degC") + "," + String.format(NUM, "temperature", -30, 60, 0.01, "degC") + "]",
                "[" + String.format(VAL, "setpoint", 19.9) + "," + String.format(VAL, "temperature", 20.3) + "," + String.format(VAL, "thermicLevel", null) + "]", 0);
        // Returning home and reopening the family shows a list that includes Office, seeded after
        // the first opening, as its last row.
        home.onBackPressed();
        idle();
        ListView list = tapTile(home, R.string.CG_DD_USAGE_HVAC).getView().findViewById(R.id.list_view);
        View office = list.getChildAt(list.getChildCount() - 1);
        assertEquals("OFFICE", ((TextView) office.findViewById(R.id.header_heating_tv)).getText().toString().toUpperCase());
        assertEquals(".9°", ((TextView) office.findViewById(R.id.detail_right_part_heating_tv)).getText().toString());
    }

    @Test
    public void listGaugeRedrawsASetpointSetOnceLaidOut() {
        // The last row's gauge is already laid out in the list. Clearing the flag first means the
        // assertion only sees the invalidation caused by setValue.
        ListView list = current(home).getView().findViewById(R.id.list_view);
        HeatingListControlView gauge = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.heating_list_control_view);
        shadowOf(gauge).clearWasInvalidated();
        gauge.setValue(30);
        assertTrue(shadowOf(gauge).wasInvalidated());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listGaugeTintsAFilterModeSetOnceLaidOut() {
        // A fresh gauge is enough here, because the fixture measures it and lays it out at 200 by
        // 200 before comparing the pixels drawn before and after COOLING is set.
        HeatingListControlView gauge = new HeatingListControlView(home);
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setFilterMode(HeatingListControlView.FilterMode.COOLING));
    }
}
