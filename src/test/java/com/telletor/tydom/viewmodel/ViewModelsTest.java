/*
 * Checks several view models inside a HomeActivity opened on a connected site. The statically
 * imported DeviceFixture helpers build endpoints from the NUM, ENUM and VAL JSON templates, open
 * screens, idle the looper, record sent requests and answer them. Control view models are judged
 * by the last setDevicesData request they send. InstallationDetailViewModel is judged through its
 * success callback, with the gateway's answers fed in by answer. tearDown calls closeScreens after
 * every test.
 */
package com.telletor.tydom.viewmodel;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.GarageDoorControlViewModel;
import com.telletor.tydom.app.viewmodel.GeolocViewModel;
import com.telletor.tydom.app.viewmodel.HeatingControlViewModel;
import com.telletor.tydom.app.viewmodel.InstallationDetailViewModel;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** View model faults seen through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest {

    @After
    public void tearDown() throws Exception {
        closeScreens();
    }

    @Test
    public void generalHeatingIsOfferedWhenOnlyAnEarlierRadiatorMayHeat() {
        Site site = connectedSite();
        // One setpoint description, built from setpoint, 10, 30, 0.5 and degC, is shared by both
        // radiators.
        String setpoint = String.format(NUM, "setpoint", 10, 30, 0.5, "degC");
        // Only Living room, device 1003 and created before Bedroom, carries the authorization
        // enum, set to HEATING; Bedroom has no authorization at all.
        endpoint(site, 1003, "Living room", "hvac", "hvac", "[" + setpoint + "," + String.format(ENUM, "authorization", "\"STOP\",\"HEATING\"") + "]",
                "[" + String.format(VAL, "setpoint", 19.5) + "," + String.format(VAL, "authorization", "\"HEATING\"") + "]", 0);
        endpoint(site, 1004, "Bedroom", "hvac", "hvac", "[" + setpoint + "]", "[" + String.format(VAL, "setpoint", 19.5) + "]", 0);
        HomeActivity home = home();
        tapTile(home, R.string.CG_DD_USAGE_HVAC);

        ListView list = current(home).getView().findViewById(R.id.list_view);
        // The first row's header must read HVAC_GENERAL even though just one radiator may heat.
        assertEquals(home.getString(R.string.HVAC_GENERAL), ((TextView) list.getChildAt(0).findViewById(R.id.header_heating_tv)).getText().toString());
    }

    @Test
    public void garageDoorOnTheShutterProtocolSentAtOnceGoesWhereItWasScheduledTo() {
        Site site = connectedSite();
        endpoint(site, 1005, "Garage", "garage_door", "garage_door", "[" + String.format(NUM, "position", 0, 100, 1, "%") + "]", "[" + String.format(VAL, "position", 0) + "]", 0);
        HomeActivity home = home();
        AppEndpoint door = new AppEndpointManager(home.getContentResolver()).getEndpointsListByFirstUsage(site, "garage_door").get(0);
        GarageDoorControlViewModel control = new GarageDoorControlViewModel(home, null);
        control.scheduleRequest(door, 30);
        // The same 30 is scheduled and then sent at once. sent is the failure message, and the
        // last setDevicesData must end with 1005, 1 and position 30.0.
        control.checkPendingRequestForNewImmediateRequest(door, 30);
        idle();
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1005, 1, [{\"name\":\"position\",\"value\":\"30.0\"}]]"));
    }

    @Test
    public void heatingSentAtOnceCarriesTheNewSetpoint() {
        Site site = connectedSite();
        radiator(site, 1003, "Living room");
        HomeActivity home = home();
        AppEndpoint radiator = new AppEndpointManager(home.getContentResolver()).getEndpointsListByFirstUsage(site, "hvac").get(0);
        HeatingControlViewModel control = new HeatingControlViewModel(home, null);
        control.scheduleRequest(radiator, 20);
        // Scheduled at 20, then sent at once with 21: the request must carry 21.0, not the
        // scheduled value.
        control.checkPendingRequestForNewImmediateRequest(radiator, 21);
        idle();
        assertTrue(sent.toString(), lastSent("setDevicesData").endsWith(", 1003, 1, [{\"name\":\"setpoint\",\"value\":\"21.0\"}]]"));
    }

    @Test
    public void usageChangeStoresTheDefaultNameAsItIs() {
        Site site = connectedSite();
        ContentValues labels = new ContentValues();
        // The config row for R.array.endpoints_params is inserted with an empty maxQuantities
        // array before the light endpoint exists.
        labels.put("maxQuantities", "[]");
        HomeActivity home = home();
        home.getContentResolver().insert(TydomContract.TydomConfigContract.getUriEndpointConfig(R.array.endpoints_params), labels);
        level(site, 1002, "Desk", "light", 1);
        long desk = new AppEndpointManager(home.getContentResolver()).getEndpointsListByFirstUsage(site, "light").get(0).getId();
        new InstallationDetailViewModel(home, desk, null, null).updateUsage(AppUsage.light, AppUsage.light);
        // Changing usage from light to light must leave the stored name exactly Light 1.
        assertEquals("Light 1", new EndpointManager(home.getContentResolver()).getEndpointById(site, desk).getName());
    }

    @Test
    public void endpointUpdateBeforeTheAccessAnswerIsReportedAsFailed() {
        Site site = connectedSite();
        level(site, 1002, "Desk", "light", 1);
        HomeActivity home = home();
        long desk = new AppEndpointManager(home.getContentResolver()).getEndpointsListByFirstUsage(site, "light").get(0).getId();
        Boolean[] result = new Boolean[1];
        // subscribe is never called, so no access answer has arrived. The callback must report
        // false, and without waiting, since result is read on the next line.
        new InstallationDetailViewModel(home, desk, null, success -> result[0] = success).updateEndpoint();
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void endpointUpdateTheGatewayRefusesIsReportedAsFailed() throws Exception {
        Site site = connectedSite();
        level(site, 1002, "Desk", "light", 1);
        HomeActivity home = home();
        long desk = new AppEndpointManager(home.getContentResolver()).getEndpointsListByFirstUsage(site, "light").get(0).getId();
        boolean[] access = new boolean[1];
        Boolean[] result = new Boolean[1];
        // The first callback flags that access data arrived; the second records the outcome of the
        // update.
        InstallationDetailViewModel detail = new InstallationDetailViewModel(home, desk, () -> access[0] = true, success -> result[0] = success);
        detail.subscribe(() -> { });
        idle();
        // Answers the last getDevicesAccess request with 200 and device 1002, whose endpoint 1 has
        // X3D direct access with the light profile.
        answer(lastSent("getDevicesAccess"), "/devices/access", 200,
                "[{\"id\":1002,\"endpoints\":[{\"id\":1,\"access\":{\"protocol\":\"X3D\",\"type\":\"direct\",\"profile\":\"light\"}}]}]");
        assertTrue(waitFor(() -> access[0]));
        detail.updateEndpoint();
        idle();
        // The update request gets 500 with an empty body, which must reach the callback as false.
        answer(lastSent("putUpdateDevice"), "/devices/1002/endpoints/1/update", 500, "");
        assertTrue(waitFor(() -> result[0] != null));
        assertEquals(Boolean.FALSE, result[0]);
    }

    @Test
    public void geolocSentWithoutSummerOffsetSaysOff() {
        connectedSite();
        // Called with 2, 48, 1 and false, the JSON must carry summerOffset set to OFF.
        assertTrue(new GeolocViewModel(home(), null).getJsonDataForLatLong(2, 48, 1, false).contains("\"summerOffset\":\"OFF\""));
    }
}
