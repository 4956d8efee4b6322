/*
 * Robolectric tests of the consumption screen reached from its home tile. The @Before method gives
 * a new site one meter endpoint whose metadata (CMETA) lists the energy requests that the page can
 * make. openPage taps the tile, finishes the page load by hand and parses the data given to the
 * page's ready call. The first test feeds request answers through ConsoViewModel into a
 * JSConsoInterface bound to the WebView that openPage stored in the webView field, so openPage
 * must run first. The second test reads the unit translator before and after cost display is
 * switched on.
 */
package com.telletor.tydom.consommation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.consommation.ConsommationFragment;
import com.telletor.tydom.app.consommation.JSConsoInterface;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.ConsoViewModel;
import com.telletor.tydom.app.viewmodel.ConsumptionDBViewModel;
import com.telletor.tydom.camera.HomeTiles;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.home.DeviceFixture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The consumption tile shows the local page, whose bridge answers in kWh or in cost. */
@RunWith(RobolectricTestRunner.class)
public class ConsumptionTest {

    /**
     * Metadata stored on the meter endpoint; the ELEC value in the dest enum of energyHisto is the
     * key that the second test reads back from the ready data.
     */
    private static final String CMETA = "[{\"name\":\"energyHisto\",\"parameters\":["
            + "{\"name\":\"period\",\"enum_values\":[\"MONTH\",\"YEARS\"]},{\"name\":\"dest\",\"enum_values\":[\"ELEC\"]}]},"
            + "{\"name\":\"energyIndex\",\"parameters\":[{\"name\":\"dest\",\"enum_values\":[\"ELEC\"]}]},"
            + "{\"name\":\"energyInstant\",\"parameters\":[{\"name\":\"unit\",\"enum_values\":[\"ELEC_A\"]}]}]";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private Site site;
    private WebView webView;

    /**
     * Runs before each test, so the meter exists before HomeTiles.openHome builds the home screen.
     */
    @Before
    public void meter() {
        site = HomeTiles.createSite().site();
        Device meter = new DeviceManager(resolver).createDevice(site, 1009, "Meter", null);
        EndpointManager endpoints = new EndpointManager(resolver);
        // The endpoint is created with empty JSON arrays and then updated with CMETA as its
        // metadata, with device id 1009 and endpoint id 1.
        endpoints.createEndpoint(site, meter, 1, "Meter", null, "[]", "[]", null, "conso", "conso");
        endpoints.updateEndpoint(meter.device_id(), site, 1, AppUsage.conso, AppUsage.conso, "[]", CMETA, false, 0);
    }

    /** Opens the consumption tile, lets the page finish loading and returns the page's "ready" data. */
    private JSONObject openPage(HomeActivity home) throws Exception {
        DeviceFixture.tapTile(home, R.string.CG_DD_USAGE_CONSO);
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof ConsommationFragment);
        webView = screen.getView().findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        // A shadow WebView does not run the page, so onPageFinished is called here; after it the
        // last loaded URL is the javascript: ready call.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        String ready = web.getLastLoadedUrl();
        String prefix = "javascript:WebView.ready('ANDROID','PHONE',";
        assertTrue(ready, ready.startsWith(prefix));
        // The JSON taken is the first object argument, which ends where the histoBar object
        // starts; if that text is absent, indexOf returns -1 and substring throws.
        return new JSONObject(ready.substring(prefix.length(), ready.indexOf(",{\"histoBar")));
    }

    @Test
    public void gatewayAnswersReachThePageOnlyWhenComplete() throws Exception {
        HomeActivity home = HomeTiles.openHome();
        openPage(home);
        // The bridge of the page, fed as the request observer feeds it a cdata answer (state 4).
        ConsoViewModel vm = new ConsoViewModel(home);
        new JSConsoInterface(webView, vm, home);
        String histo = "{\"name\":\"energyHisto\",\"status\":\"OK\",\"parameters\":{\"dest\":\"ELEC\"},\"values\":{\"samples\":[1200,900]}}";
        // Request id 1, state 4 and HTTP 200 with an OK status and a samples array: this answer
        // reaches the page as an energyHistoReady call.
        vm.onRequestChange(1, 4, 200, null, histo);
        String call = shadowOf(webView).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:WebView.energyHistoReady({"));
        assertTrue(call, call.contains("[1200,900]"));

        // Three answers that must not reach the page: an ERROR status, values without samples, and
        // state 2 (not complete); the last URL stays the call from the first answer.
        vm.onRequestChange(2, 4, 200, null, histo.replace("\"OK\"", "\"ERROR\""));
        vm.onRequestChange(3, 4, 200, null, histo.replace("samples", "other"));
        vm.onRequestChange(4, 2, 200, null, histo.replace("900", "1"));
        assertEquals(call, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageGetsItsDataInKwhOrInCost() throws Exception {
        HomeActivity home = HomeTiles.openHome();
        JSONObject ready = openPage(home);
        assertEquals("ELEC", ready.getJSONObject("data").getJSONObject("energyHisto").getJSONArray("dest").getJSONObject(0).getString("key"));
        JSONObject elec = ready.getJSONObject("unitTranslators").getJSONArray("src").getJSONObject(0);
        assertEquals("kWh", elec.getString("unitStr"));
        // In kWh the page scales its raw values by 0.001.
        assertEquals(0.001, elec.getDouble("factor"), 1e-9);

        // Costs chosen in the settings: the page then shows currency, at the cost per kWh.
        PreferenceConnector.writeBoolean(home, "PREF_DISPLAY_COST", true);
        // The cost per kWh is 0.15, so the factor becomes 0.001 × 0.15 = 0.00015 and the unit is
        // the euro sign.
        new ConsumptionDBViewModel(home).setElectricCost(0.15);
        home.onBackPressed();
        // Lets the back navigation finish before the tile is tapped again.
        ShadowLooper.idleMainLooper();
        elec = openPage(home).getJSONObject("unitTranslators").getJSONArray("src").getJSONObject(0);
        assertEquals("\u20AC", elec.getString("unitStr"));
        assertEquals(0.00015, elec.getDouble("factor"), 1e-9);
    }
}
