/*
 * Runs the add-product flow of the settings against a running gateway and checks the discovery
 * request bodies it receives. Before each test, setUp connects a site to the gateway and opens the
 * settings on the add-equipment screen, and tearDown stops the gateway. Tests go through the
 * catalog tutorial, expert mode with a chosen or default radio network, the alarm limit, the
 * window detector screen, and two discoveries started one after the other. Waits on the gateway
 * use waitFor with a 60000 ms limit, and the main looper clock is moved forward so timed steps
 * run.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static com.telletor.tydom.site.GatewayRig.identifier;
import static com.telletor.tydom.site.GatewayRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAddDetectorFragment;
import com.telletor.tydom.app.settings.SettingsMyProductsFragment;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Site;

import gateway.GatewayStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Add (associate) a product from the catalog, expert discovery, window detectors. */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    /**
     * Set in setUp and read by the tests to inspect the bodies the gateway received or to change
     * how it replies.
     */
    private GatewayStandIn gateway;
    private SettingsActivity activity;

    /**
     * Every test starts on the add-equipment screen of the settings, after the equipment menu and
     * the add cell have been tapped.
     */
    @Before
    public void setUp() throws Exception {
        Site site = site(identifier());
        gateway = connect(site);
        activity = open();
        tap(activity, R.string.SETTING_MY_EQUIPMENT);
        tap(activity.findViewById(R.id.add_equipement_cell));
    }

    @After
    public void tearDown() {
        // The null check covers a setUp that failed before connect returned.
        if (gateway != null) gateway.stop();
    }

    private String message() {
        // The message text of the newest dialog; a missing dialog or message view ends in a
        // NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void catalogTutorialStepsThroughToTheAssociationRequest() throws Exception {
        tap(activity, R.string.CG_DD_USAGE_LIGHT);
        tap(activity, activity.getString(R.string.PRODUCT_LIGHT_DIMMER));
        ViewPager steps = activity.findViewById(R.id.settings_tutorial_pager);
        // The dimmer tutorial has three pages, and the loop moves to pages 1 and 2, draining the
        // looper after each, so the associate button is reached from the last page.
        assertEquals(3, steps.getAdapter().getCount());
        for (int step = 1; step < 3; step++) {
            steps.setCurrentItem(step);
            idle();
        }
        tap(activity.findViewById(R.id.settings_tutorial_associate_button));
        // Association sends a discovery body naming the protocol, type and profile.
        assertTrue(waitFor(() -> gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_pped\",\"profile\":\"light\"}"), 60000));
        // Moves the main looper clock forward 41 seconds so tasks timed within that span run; the
        // dialog is expected after this.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
        // Association ends with the no-equipment-found message, and its positive button returns to
        // the products list.
        assertEquals(activity.getString(R.string.ASSOCIATION_NO_EQUIPMENT_FOUND), message());
        dialog(R.id.dialog_positif_button);
        assertEquals(SettingsMyProductsFragment.class, shown(activity).getClass());
    }

    @Test
    public void expertModeSendsTheChosenRadioNetwork() throws Exception {
        tap(activity, R.string.SETTINGS_EXPERT_MODE);
        tap(activity, R.string.CG_DD_USAGE_HVAC);
        tap(activity, R.string.CG_DD_USAGE_ELECTRIC);
        // The network entry is found by its label with 2 inserted, and the same number appears as
        // "net":2 in the body.
        tap(activity, String.format(activity.getString(R.string.SETTING_EXPERT_MODE_NETWORK), "2"));
        tap(activity.findViewById(R.id.settings_expert_discovery_associate_button));
        assertTrue(waitFor(() -> gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_rm\",\"profile\":\"hvac\",\"net\":2}"), 60000));
    }

    @Test
    public void aSecondAlarmIsRefused() {
        Site site = new SiteManager(context().getContentResolver()).getSelectedSite().site();
        Device device = new DeviceManager(context().getContentResolver()).createDevice(site, 1006, "Alarm", "alarm");
        new EndpointManager(context().getContentResolver()).createEndpoint(site, device, 1, "Alarm", "alarm", "[]",
                "[{\"name\":\"alarmMode\",\"type\":\"string\"},{\"name\":\"part1State\",\"type\":\"string\"}]", null, "alarm", "alarm");
        tap(activity, R.string.CG_DD_USAGE_ALARM);
        tap(activity, activity.getString(R.string.PRODUCT_ALARM_PANEL));
        assertEquals(activity.getString(R.string.ASSOCIATION_LIMIT_TEXT), message());
    }

    @Test
    public void windowDetectorsAreAddedFromTheDetectorScreenAndComeBackToIt() throws Exception {
        // The window entry opens the detector screen, and after association the app comes back to
        // that same screen, not the products list.
        tap(activity, R.string.klineWindowFrench);
        assertEquals(SettingsAddDetectorFragment.class, shown(activity).getClass());
        tap(activity.findViewById(R.id.add_detect_cell));
        tap(activity, activity.getString(R.string.PRODUCT_WINDOW_SENSOR));
        tap(activity.findViewById(R.id.settings_tutorial_associate_button));
        assertTrue(waitFor(() -> gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_pped\",\"profile\":\"detect\"}"), 60000));
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
        dialog(R.id.dialog_positif_button);
        assertEquals(SettingsAddDetectorFragment.class, shown(activity).getClass());
    }

    /**
     * With equipment reported only on nets 10 to 14, a discovery in expert mode with no network
     * chosen still sends net 1.
     */
    @Test
    public void defaultNetworkSkipsEquipmentOnNetsTenAndAbove() throws Exception {
        // 15 equipments on nets 10 to 14 and none on net 1: net 1 still has free places.
        StringBuilder access = new StringBuilder("[");
        // Each entry gets id 2000 + i, net 10 + i % 5 and slot i; for i = 7 that is id 2007 on net
        // 12, slot 7, so each of the five nets holds three equipments.
        for (int i = 0; i < 15; i++) {
            access.append(i == 0 ? "" : ",").append("{\"id\":").append(2000 + i).append(",\"endpoints\":[{\"id\":1,\"error\":0,\"access\":{")
                    .append("\"protocol\":\"X3D\",\"type\":\"x3d_rm\",\"profile\":\"hvac\",\"addr\":{\"net\":").append(10 + i % 5)
                    .append(",\"slot\":").append(i).append(",\"MSB\":\"0x12\",\"ISB\":\"0x34\",\"LSB\":\"0x56\"}}}]}");
        }
        String devices = access.append("]").toString();
        // Every GET now answers with this device list, and other requests keep the gateway's
        // default reply.
        gateway.responder = r -> "GET".equals(r.method) ? new GatewayStandIn.Reply(200, "OK", devices) : gateway.defaultReply(r);
        tap(activity, R.string.SETTINGS_EXPERT_MODE);
        tap(activity, R.string.CG_DD_USAGE_HVAC);
        tap(activity, R.string.CG_DD_USAGE_ELECTRIC);
        tap(activity.findViewById(R.id.settings_expert_discovery_associate_button));
        // Waits for any hvac discovery body first, so the next assertion can show all bodies if
        // the network differs.
        assertTrue(waitFor(() -> gateway.bodies().values().stream().anyMatch(b -> b.contains("\"profile\":\"hvac\"")), 60000));
        assertTrue(gateway.bodies().toString(), gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_rm\",\"profile\":\"hvac\",\"net\":1}"));
    }

    /**
     * Starting a second discovery while the first runs sends both bodies, and the second request's
     * stored state is 1 afterwards.
     */
    @Test
    public void aSecondDiscoveryStartedWhileTheFirstRunsKeepsRunning() throws Exception {
        final Site site = new SiteManager(context().getContentResolver()).getSelectedSite().site();
        RequestManager requests = new RequestManager(context().getContentResolver());
        requests.discover(site, "X3D", "x3d_pped", "light", "light", "light", "light", -1);
        assertTrue(waitFor(() -> gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_pped\",\"profile\":\"light\"}"), 60000));
        // The condition never holds, so the call waits out its whole 1000 ms limit and acts as a
        // pause before the second discovery.
        waitFor(() -> false, 1000);
        // The returned value is the second request's id, used to build the URI that is queried
        // afterwards.
        final long second = requests.discover(site, "X3D", "x3d_pped", "detect", "detect", "detect", "detect", -1);
        assertTrue(waitFor(() -> gateway.bodies().containsValue("{\"protocol\":\"X3D\",\"type\":\"x3d_pped\",\"profile\":\"detect\"}"), 60000));
        // The longer pause lets the request's state settle before it is read.
        waitFor(() -> false, 3000);
        Cursor cursor = context().getContentResolver().query(TydomContract.TydomRequestContract.getUriWithId(site.address(), second, site.user()), null, null, null, null);
        assertEquals(1, TydomContractUtils.getFirstRequestFromCursor(cursor).getState());
        // The cursor is closed here so no query stays open after the test.
        cursor.close();
    }
}
