/*
 * Robolectric tests of the device control screens on a connected site. Most tests create endpoints
 * with DeviceFixture helpers and open a control from its home tile and first list row. They then
 * drive it with touches or clicks and check that the last setDevicesData request in sent ends with
 * the device id, endpoint 1 and the data JSON. Belm door and detector pods send only after their
 * confirmation dialog. Other tests check that list gauges show values set before layout and that
 * the tablet detector screen survives a recreate. The last test checks that EndpointDataManager
 * keeps an endpoint error without losing the next device's data.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.belmdoor.BelmDoorControlFragment;
import com.telletor.tydom.app.detect.DetectControlFragment;
import com.telletor.tydom.app.detect.DetectTabletFragment;
import com.telletor.tydom.app.devices.BaseControlFragment;
import com.telletor.tydom.app.garagedoor.GarageDoorControlFragment;
import com.telletor.tydom.app.gate.GateControlFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.light.LightControlFragment;
import com.telletor.tydom.app.other.OtherControlFragment;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.GarageDoorListControlView;
import com.telletor.tydom.app.widgets.GateListControlView;
import com.telletor.tydom.app.widgets.LightListControlView;
import com.telletor.tydom.app.widgets.OtherListControlView;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;
import com.telletor.tydom.core.controller.data.EndpointDBUtils;
import com.telletor.tydom.core.controller.data.EndpointDataManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Lights, gates, garage doors, Belm doors, detectors and other devices: each control screen,
 * reached from its home tile and list, sends the command the user chose.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    private Site site;

    @Before
    public void setUp() throws Exception {
        site = connectedSite();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    /**
     * Taps the family tile, then opens the first row of the list that appears, and returns that
     * control fragment.
     */
    private Fragment open(int tile) {
        HomeActivity home = home();
        tapTile(home, tile);
        return openRow(home, 0);
    }

    private void dragAndExpect(Fragment control, int view, long device, String json) {
        dragUp(control.getView().findViewById(view));
        // Failure messages include the full sent log; the suffix fixes the device id, endpoint id
        // 1 and the data JSON.
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", " + device + ", 1, " + json + "]"));
    }

    /**
     * Drags a control from the bottom of its touch area up to this share of it, then lets go.
     */
    private static void dragToShare(View view, float share) throws Exception {
        // getDeclaredField finds fields declared on the concrete view class only, not on its
        // superclasses; a missing field throws NoSuchFieldException.
        java.lang.reflect.Field top = view.getClass().getDeclaredField("_topTouchArea"), bottom = view.getClass().getDeclaredField("_bottomTouchArea");
        top.setAccessible(true);
        bottom.setAccessible(true);
        float x = view.getWidth() / 2f, low = bottom.getInt(view), high = top.getInt(view);
        // Share 0 is the bottom of the touch area and 1 is its top; for example, bottom 400, top
        // 100 and share 0.5 give y = 250.
        float y = low + (high - low) * share;
        touch(view, android.view.MotionEvent.ACTION_DOWN, x, low);
        touch(view, android.view.MotionEvent.ACTION_MOVE, x, y);
        touch(view, android.view.MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void confirm() {
        // Uses the most recent dialog shown; if none has been shown, the lookup on the next line
        // throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positif_button).performClick();
        idle();
    }

    @Test
    public void lightSendsTheDraggedLevel() {
        level(site, 1002, "Desk", "light", 1);
        Fragment control = open(R.string.CG_DD_USAGE_LIGHT);
        assertTrue(control instanceof LightControlFragment);
        dragAndExpect(control, R.id.light_control_view, 1002, "[{\"name\":\"level\",\"value\":\"100.0\"}]");
    }

    @Test
    public void lightOpenedAloneControlsTheLightOfItsOtherTab() {
        level(site, 1001, "Hall", "light", 1);
        level(site, 1002, "Desk", "light", 1);
        // the "all lights" group has the same id as the Desk endpoint row, so both get a tab
        new GroupManager(RuntimeEnvironment.getApplication().getContentResolver()).createGroup(site, 2, "All", null, true, "light", "light", 0, false);
        HomeActivity home = home();
        // The fragment is opened directly with id 2, shared by the group and the Desk endpoint
        // row, and the second tab is then selected, so the command must go to Desk (1002).
        home.startFragment(LightControlFragment.newInstance(BaseControlFragment.PresentationControl.full, 2, false, true), false, true);
        idle();
        Fragment control = current(home);
        ((TabLayout) control.getView().findViewById(R.id.light_control_tab_layout)).getTabAt(1).select();
        idle();
        dragAndExpect(control, R.id.light_control_view, 1002, "[{\"name\":\"level\",\"value\":\"100.0\"}]");
    }

    @Test
    public void gateSendsTheDraggedLevel() {
        level(site, 1004, "Gate", "gate", 1);
        Fragment control = open(R.string.CG_DD_USAGE_GATE);
        assertTrue(control instanceof GateControlFragment);
        dragAndExpect(control, R.id.gate_control_view, 1004, "[{\"name\":\"level\",\"value\":\"100.0\"}]");
    }

    @Test
    public void garageDoorSendsTheDraggedLevel() {
        level(site, 1005, "Garage", "garage_door", 100);
        Fragment control = open(R.string.CG_DD_USAGE_GARAGE_DOOR);
        assertTrue(control instanceof GarageDoorControlFragment);
        dragAndExpect(control, R.id.garage_door_control_view, 1005, "[{\"name\":\"level\",\"value\":\"100.0\"}]");
    }

    @Test
    public void otherDeviceSendsTheDraggedLevel() {
        level(site, 1008, "Plug", "others", 100);
        Fragment control = open(R.string.CG_DD_USAGE_OTHERS);
        assertTrue(control instanceof OtherControlFragment);
        dragAndExpect(control, R.id.other_control_view, 1008, "[{\"name\":\"level\",\"value\":\"100.0\"}]");
    }

    @Test
    public void closedBelmDoorOpensOnlyAfterConfirmation() {
        pod(site, 1010, "Front door", "belmDoor", "CLOSE");
        Fragment control = open(R.string.CG_DD_USAGE_BELEM_DOOR);
        assertTrue(control instanceof BelmDoorControlFragment);
        control.getView().findViewById(R.id.belm_door_iv).performClick();
        idle();
        // The click alone sends nothing; the command waits for the dialog's positive button.
        assertNull(lastSent("setDevicesData"));
        confirm();
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1010, 1, [{\"name\":\"podPosition\",\"value\":\"OPEN\"}]]"));
    }

    @Test
    public void detectorsShowTheirStateAndAClosedPodOpensAfterConfirmation() {
        pod(site, 1007, "Patio", "klineDetect", "CLOSE");
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_DETECT_DETECT);
        ListView list = current(home).getView().findViewById(R.id.list_view);
        // The row text for a closed pod comes from DETECT_DOOR_CONTROLCLOSE.
        assertEquals(home.getString(R.string.DETECT_DOOR_CONTROLCLOSE), ((TextView) list.getChildAt(0).findViewById(R.id.detail_detect_tv)).getText().toString());

        Fragment control = openRow(home, 0);
        assertTrue(control instanceof DetectControlFragment);
        control.getView().findViewById(R.id.detect_iv).performClick();
        idle();
        confirm();
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1007, 1, [{\"name\":\"podPosition\",\"value\":\"OPEN\"}]]"));
    }

    @Test
    public void theGatewaysAcknowledgementOfAPodCommandIsShown() throws Exception {
        pod(site, 1007, "Patio", "klineDetect", "CLOSE");
        Fragment control = open(R.string.CG_DD_USAGE_DETECT_DETECT);
        View pod = control.getView().findViewById(R.id.detect_iv);
        // The click is repeated inside waitFor until a dialog has been shown.
        assertTrue(waitFor(() -> {
            pod.performClick();
            return ShadowDialog.getLatestDialog() != null;
        }));
        confirm();
        // Answers the sent request as the gateway would, which should bring up the toast with the
        // acknowledgement image.
        acknowledge(lastSent("setDevicesData"));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView().findViewById(R.id.acknowledge_custom_toast_image) != null));
    }

    @Test
    public void aDetectorsDefaultsAreListedWhenItsDefaultsIconIsTapped() throws Exception {
        // The endpoint data holds podPosition CLOSE and battDefect true, so the defaults dialog
        // should list the battery defect message and nothing else.
        endpoint(site, 1007, "Patio", "klineDetect", "klineDoor", "[" + String.format(ENUM, "podPosition", "\"OPEN\",\"CLOSE\",\"LOCK\"") + "]",
                "[" + String.format(VAL, "podPosition", "\"CLOSE\"") + "," + String.format(VAL, "battDefect", true) + "]", 0);
        Fragment control = open(R.string.CG_DD_USAGE_DETECT_DETECT);
        View icon = control.getView().findViewById(R.id.detect_control_default);
        // The icon becomes visible only once the endpoint's defaults are loaded, so the test waits
        // for it.
        assertTrue(waitFor(() -> icon.getVisibility() == View.VISIBLE));
        icon.performClick();
        idle();
        assertEquals(Collections.singletonList(control.getString(R.string.LIGHT_DEFAULT_BATT_DEFECT)),
                ((CustomDialog) ShadowDialog.getLatestDialog()).dialogMessageList);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDetectorGridSurvivesARotation() throws Exception {
        // Reset before the test and in finally, so neither earlier tests nor later ones share
        // tablet state with this sw600dp run.
        resetTabletCache();
        try {
            pod(site, 1007, "Patio", "klineDetect", "CLOSE");
            HomeActivity home = home();
            tapTile(home, R.string.CG_DD_USAGE_DETECT_DETECT);
            // recreate returns the new activity, whose current fragment must again be the tablet
            // detector grid.
            assertTrue(current(recreate(home)) instanceof DetectTabletFragment);
        } finally {
            resetTabletCache();
        }
    }

    @Test
    public void garageDoorDraggedNearTheTopStaysInItsRange() throws Exception {
        // A level from 0 to 255 with current value 0; the helper format strings come from
        // DeviceFixture.
        endpoint(site, 1009, "Garage", "garage_door", "garage_door", "[" + String.format(NUM, "level", 0, 255, 10, "%") + "]", "[" + String.format(VAL, "level", 0) + "]", 0);
        View view = open(R.string.CG_DD_USAGE_GARAGE_DOOR).getView().findViewById(R.id.garage_door_control_view);
        // 98% of 0..255 is 249.9, which rounds to 250.
        dragToShare(view, 0.985f);
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1009, 1, [{\"name\":\"level\",\"value\":\"250.0\"}]]"));
    }

    @Test
    public void lightDraggedToAHalfRoundsToTheNearestLevel() throws Exception {
        endpoint(site, 1002, "Desk", "light", "light", "[" + String.format(NUM, "level", 0, 255, 10, "%") + "]", "[" + String.format(VAL, "level", 0) + "]", 0);
        View view = open(R.string.CG_DD_USAGE_LIGHT).getView().findViewById(R.id.light_control_view);
        // 50% of 0..255 is 127.5, which rounds to 128.
        dragToShare(view, 0.505f);
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1002, 1, [{\"name\":\"level\",\"value\":\"128.0\"}]]"));
    }

    @Test
    public void lightTapAfterACancelledDragStepsTheLevel() {
        // The first gesture ends in a cancel; the second, a press at y=2 with a one-pixel move to
        // y=3, must then count as a tap and not as a continued drag.
        level(site, 1002, "Desk", "light", 10);
        View view = open(R.string.CG_DD_USAGE_LIGHT).getView().findViewById(R.id.light_control_view);
        float x = view.getWidth() / 2f;
        // A drag down to the bottom that the parent takes over.
        touch(view, android.view.MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f);
        touch(view, android.view.MotionEvent.ACTION_MOVE, x, view.getHeight() - 1);
        touch(view, android.view.MotionEvent.ACTION_CANCEL, x, view.getHeight() - 1);
        // Then a tap near the top with one pixel of jitter: one step up.
        touch(view, android.view.MotionEvent.ACTION_DOWN, x, 2);
        touch(view, android.view.MotionEvent.ACTION_MOVE, x, 3);
        touch(view, android.view.MotionEvent.ACTION_UP, x, 3);
        idle();
        // The level sent after that one step up is 10.0.
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1002, 1, [{\"name\":\"level\",\"value\":\"10.0\"}]]"));
    }

    @Test
    public void otherDeviceSendsTheLevelOfADragTheGridTookOver() {
        level(site, 1008, "Plug", "others", 10);
        Fragment control = open(R.string.CG_DD_USAGE_OTHERS);
        View gauge = control.getView().findViewById(R.id.other_control_view);
        float x = gauge.getWidth() / 2f, y = gauge.getHeight() / 2f;
        touch(gauge, android.view.MotionEvent.ACTION_DOWN, x, y);
        touch(gauge, android.view.MotionEvent.ACTION_MOVE, x, y - 40);
        // The finger ends at the very top of the gauge, which corresponds to level 100.
        touch(gauge, android.view.MotionEvent.ACTION_MOVE, x, 0);
        // the grid takes the gesture over: the control gets a cancel instead of an up
        touch(gauge, android.view.MotionEvent.ACTION_CANCEL, x, 0);
        idle();
        // Checked for null first, so a missing request fails with the sent log rather than a
        // NullPointerException in endsWith.
        assertNotNull(sent.toString(), lastSent("setDevicesData"));
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith(", 1008, 1, [{\"name\":\"level\",\"value\":\"100.0\"}]]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void garageDoorListGaugeShowsAValueSetOnceLaidOut() {
        GarageDoorListControlView gauge = new GarageDoorListControlView(home());
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setValue(85));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gateListGaugeShowsAValueSetOnceLaidOut() {
        GateListControlView gauge = new GateListControlView(home());
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setValue(15));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lightListGaugeShowsALevelSetOnceLaidOut() {
        LightListControlView gauge = new LightListControlView(home());
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setValue(15));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void otherListGaugeShowsALevelSetOnceLaidOut() {
        OtherListControlView gauge = new OtherListControlView(home());
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setValue(15));
    }

    @Test
    public void anEndpointReportingOnlyAnErrorKeepsItsErrorAndTheNextDevicesData() throws Exception {
        level(site, 1002, "Desk", "light", 1);
        level(site, 1004, "Gate", "gate", 1);
        Application app = RuntimeEnvironment.getApplication();
        TydomRequestManager requests = new TydomRequestManager(app, site);
        // The data thread is built and started here directly, without an activity.
        TydomDataManager.DataManagerThread thread = new TydomDataManager(app, site, requests).new DataManagerThread();
        thread.start();
        // The handler must exist before setContent posts work to this thread.
        thread.prepareHandler();
        // Device 1002 reports only error 3 for endpoint 1, and device 1004, which follows it,
        // reports level 40.
        new EndpointDataManager(app, site, requests, thread).setContent("[{\"id\":1002,\"endpoints\":[{\"id\":1,\"error\":3}]},"
                + "{\"id\":1004,\"endpoints\":[{\"id\":1,\"data\":[" + String.format(VAL, "level", 40) + "]}]}]");
        // Waiting for the data of 1004, which comes after 1002 in the content, lets both entries
        // be processed before the error is read.
        assertTrue(waitFor(() -> String.valueOf(EndpointDBUtils.getStringContentInDB(app.getContentResolver(), site, 1004, 1, "data")).contains("\"value\":40")));
        // The error code is stored as the string 3.
        assertEquals("3", EndpointDBUtils.getStringContentInDB(app.getContentResolver(), site, 1002, 1, "error"));
        // Stops the thread started by this test.
        thread.quit();
    }
}
