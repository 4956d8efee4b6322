/*
 * Robolectric tests of the shutter family. Each test seeds its own shutter endpoints on a freshly
 * connected site and drives the screens through the fixture. It then checks either the tail of the
 * last recorded gateway call (device or group id, endpoint id, JSON payload) or what the list rows
 * show. Screens opened through the fixture are closed after each test, so their subscriptions do
 * not reach the next one.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.shutter.ShutterControlFragment;
import com.telletor.tydom.app.widgets.ShutterListControlView;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointRequestManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils.ShutterSlopeCommand;
import com.telletor.tydom.endpointmodel.models.IControllable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ShutterTest {

    private Site site;

    /**
     * Only the site and the recorder are prepared here, because each test needs a different set of
     * shutters.
     */
    @Before
    public void setUp() throws Exception {
        site = connectedSite();
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    /**
     * Returns the text of the detail label in the given visible row of the current family list.
     */
    private static String detail(HomeActivity home, int row) {
        ListView list = current(home).getView().findViewById(R.id.list_view);
        return ((TextView) list.getChildAt(row).findViewById(R.id.detail_shutter_tv)).getText().toString();
    }

    @Test
    public void controlSendsTheDraggedPositionAndStop() {
        shutter(site, 1001, "Kitchen", 50, 0);
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        Fragment control = openRow(home, 0);
        assertTrue(control instanceof ShutterControlFragment);

        // The seeded range is 0 to 100, so dragging to the top of the control sends the maximum,
        // formatted as 100.0.
        dragUp(control.getView().findViewById(R.id.shutter_control_view));
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith("1001, 1, [{\"name\":\"position\",\"value\":\"100.0\"}]]"));

        // Stop is sent as the positionCmd enum value STOP, not as a position.
        control.getView().findViewById(R.id.shutter_stop_button).performClick();
        idle();
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith("1001, 1, [{\"name\":\"positionCmd\",\"value\":\"STOP\"}]]"));
    }

    @Test
    public void slatShutterSlopeCommandIsSentAsTheDeviceCommand() {
        // The shutter here also has a slope parameter. No tile is tapped: the request manager is
        // called directly with the endpoint read back from the provider.
        endpoint(site, 1001, "Blind", "shutter", "shutter", "[" + String.format(NUM, "position", 0, 100, 1, "%") + "," + String.format(NUM, "slope", 0, 100, 1, "%") + "]",
                "[" + String.format(VAL, "position", 50) + "," + String.format(VAL, "slope", 50) + "]", 0);
        // home() is started only for its content resolver, which also puts it in the fixture's
        // list so the screen is closed after the test.
        ContentResolver resolver = home().getContentResolver();
        IControllable blind = new AppEndpointManager(resolver).getEndpointsList(site).get(0);
        // openSlow is expected in the payload as OPEN_SLOW under the name slopeCmd. The 50 passed
        // here does not appear in the checked payload.
        new EndpointRequestManager(resolver).setSlopeCmdRequest(site, blind, 50, ShutterSlopeCommand.openSlow);
        idle();
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith("1001, 1, [{\"name\":\"slopeCmd\",\"value\":\"OPEN_SLOW\"}]]"));
    }

    @Test
    public void allShuttersGroupIsCommandedAsAGroup() {
        shutter(site, 1001, "Kitchen", 50, 0);
        shutter(site, 1002, "Bedroom", 50, 0);
        // A first home screen supplies the resolver used to create the group. The one started next
        // lists the group as row 0, so dragging its control must produce a putGroupData call
        // ending with the group id.
        long group = new GroupManager(home().getContentResolver()).createGroup(site, null, null, true, "shutter", "", 1L, false).getId();
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        Fragment control = openRow(home, 0);

        dragUp(control.getView().findViewById(R.id.shutter_control_view));
        String sentToGroup = lastSent("putGroupData");
        assertNotNull(sent.toString(), sentToGroup);
        assertTrue(sentToGroup, sentToGroup.endsWith(", " + group + ", [{\"name\":\"position\",\"value\":\"100.0\"}]]"));
    }

    @Test
    public void listShowsUnreachableShuttersAndFollowsGatewayData() throws Exception {
        // Garage carries an error count of 4, which the list shows as disconnected with
        // shutter_default_iv visible. Kitchen, with 0, keeps that icon invisible.
        shutter(site, 1001, "Kitchen", 50, 0);
        shutter(site, 1002, "Garage", 50, 4);
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        assertEquals(home.getString(R.string.EQUIPMENT_DISCONNECT), detail(home, 1));
        ListView list = current(home).getView().findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.shutter_default_iv).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.shutter_default_iv).getVisibility());

        // The update is written straight to the provider, as a gateway push would be stored. The
        // row is refreshed by an observer off the main thread, so the test polls until position 0
        // reads as closed.
        data(site, 1001, "[{\"name\":\"position\",\"value\":0,\"validity\":\"upToDate\"}]");
        assertTrue(waitFor(() -> home.getString(R.string.SHUTTER_CONTROL_CLOSE).equals(detail(home, 0))));
    }

    @Test
    public void controlKeepsToTheShuttersOwnRange() {
        // A range of 0 to 200 with step 100 and a current position of 150 shows whether the values
        // sent follow this endpoint's own range and step rather than 0 to 100.
        endpoint(site, 1001, "Kitchen", "shutter", "shutter", "[" + String.format(NUM, "position", 0, 200, 100, "%") + "]",
                "[" + String.format(VAL, "position", 150) + "]", 0);
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_SHUTTER);
        View gauge = openRow(home, 0).getView().findViewById(R.id.shutter_control_view);

        // a tap above the level steps up to the maximum
        touch(gauge, android.view.MotionEvent.ACTION_DOWN, gauge.getWidth() / 2f, 1);
        touch(gauge, android.view.MotionEvent.ACTION_UP, gauge.getWidth() / 2f, 1);
        idle();
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith("1001, 1, [{\"name\":\"position\",\"value\":\"200.0\"}]]"));
        // The gateway answers 200 to that command before the next gesture is made.
        acknowledge(lastSent("setDevicesData"));

        // with a step of 100, dragging up opens fully
        sent.clear();
        // sent was just cleared, so lastSent can only return the call made by this drag.
        dragUp(gauge);
        assertTrue(lastSent("setDevicesData"), lastSent("setDevicesData").endsWith("1001, 1, [{\"name\":\"position\",\"value\":\"200.0\"}]]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listGaugeShowsAPositionSetOnceLaidOut() {
        // The gauge is never added to a screen. The fixture lays it out at 200 by 200 and needs
        // native graphics to compare the drawn pixels.
        ShutterListControlView gauge = new ShutterListControlView(home());
        showsAValueSetOnceLaidOut(gauge, () -> gauge.setValue(15));
    }
}
