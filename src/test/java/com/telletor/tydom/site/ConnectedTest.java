package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.site.FirstPasswordActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.widgets.CustomSpinner;
import com.telletor.tydom.app.widgets.snackbar.CustomSnackbar;
import com.telletor.tydom.app.viewmodel.GeolocService;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import gateway.GatewayStandIn;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What follows a connection on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;
    /**
     * Second gateway, started only by the site-switch test; elsewhere it stays null, which
     * tearDown checks.
     */
    private GatewayStandIn other;
    private Site site;

    @Before
    public void setUp() throws Exception {
        GatewayRig.phoneOnLoopback();
        // The site has a random identifier and no stored password; connectedHome passes the
        // password each test needs.
        site = new SiteManager(app.getContentResolver()).createSite(GatewayRig.identifier(), 0, null, "Home", true, 0d, 0d, true, true).site();
    }

    @After
    public void tearDown() {
        if (gateway != null) gateway.stop();
        if (other != null) other.stop();
    }

    /** The site information the gateway's info answer leaves in the provider. */
    private void siteInfo(boolean passwordEmpty, boolean updateAvailable) {
        ContentValues values = new ContentValues();
        values.put("password_empty", passwordEmpty);
        values.put("update_available", updateAvailable);
        values.put("url_mediation", "");
        // The flags go to the info URI built from the site's address and user; password_empty and
        // update_available decide which screen or dialog the tests below expect after connecting.
        app.getContentResolver().insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user()), values);
    }

    private HomeActivity connectedHome(String password) throws Exception {
        gateway = GatewayRig.gateway(site.address(), password);
        // Returns only once the connection state reaches 2, so HomeActivity is built on a live
        // link.
        GatewayRig.connect(site._id(), password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void afterConnectionTheClockGoesToTheGatewayGeolocSyncStartsAndADropShowsTheConnectionSnackbar() throws Exception {
        siteInfo(false, false);
        final HomeActivity home = connectedHome("secret12");
        // The body the gateway received at path / must contain today's date in yyyy-MM-dd form,
        // which shows the phone's clock was sent after connecting.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(GatewayRig.waitFor(() -> gateway.bodies().containsKey("/") && gateway.bodies().get("/").contains(today), 60000));
        Intent geoloc = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so entries are skipped until the
        // GeolocService intent; if none comes, geoloc becomes null and the loop throws.
        while (!GeolocService.class.getName().equals(geoloc.getComponent().getClassName()))
            geoloc = shadowOf(app).getNextStartedService();
        assertEquals(1, geoloc.getIntExtra("mode", 0));

        gateway.dropClients();
        final String connected = app.getString(R.string.CONNEXION_STATE_CONNECTED);
        assertTrue(GatewayRig.waitFor(() -> {
            TextView text = home.findViewById(R.id.snackbar_text);
            return text != null && text.isShown() && connected.equals(text.getText().toString());
        }, 30000));
    }

    @Test
    public void theSnackbarsActionRunsWhatTheCallerGave() {
        // A one-element array lets the lambda record the click.
        boolean[] ran = {false};
        // The parent view's context carries the app theme for the snackbar's views.
        CustomSnackbar bar = CustomSnackbar.make(new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)))
                .setAction("Retry", v -> ran[0] = true);
        bar.getView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(ran[0]);
    }

    @Test
    public void anEmptyGatewayPasswordOpensTheFirstPasswordScreenWhichSetsIt() throws Exception {
        siteInfo(true, false);
        HomeActivity home = connectedHome("");
        // With password_empty set, Home starts the first-password screen with this site's id in
        // the SiteId extra; the default of -1 makes a missing extra fail the check.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FirstPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site._id(), next.getLongExtra("SiteId", -1));

        final FirstPasswordActivity screen = Robolectric.buildActivity(FirstPasswordActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.settings_site_password_edit_text)).setText("abcd1234");
        ((EditText) screen.findViewById(R.id.settings_site_password_confirm_edit_text)).setText("abcd1234");
        screen.findViewById(R.id.settings_site_confirm_button).performClick();
        assertTrue(GatewayRig.waitFor(screen::isFinishing, 60000));
        assertEquals("abcd1234", gateway.password());
    }

    @Test
    public void theFirstPasswordScreenPausedDuringTheRequestClosesWhenResumed() throws Exception {
        siteInfo(true, false);
        HomeActivity home = connectedHome("");
        ActivityController<FirstPasswordActivity> controller = Robolectric.buildActivity(FirstPasswordActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        final FirstPasswordActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.settings_site_password_edit_text)).setText("abcd1234");
        ((EditText) screen.findViewById(R.id.settings_site_password_confirm_edit_text)).setText("abcd1234");
        screen.findViewById(R.id.settings_site_confirm_button).performClick();
        // Paused right after the click, while the request is still in flight.
        controller.pause();
        assertTrue(GatewayRig.waitFor(() -> "abcd1234".equals(gateway.password()), 60000));
        // One more second of looper after the gateway has the password, so its answer arrives
        // while the screen is paused.
        GatewayRig.waitFor(() -> false, 1000);
        controller.resume();
        assertTrue(GatewayRig.waitFor(screen::isFinishing, 30000));
    }

    @Test
    public void anAvailableUpdateIsSentOnOkThenTheAppCloses() throws Exception {
        siteInfo(false, true);
        HomeActivity home = connectedHome("secret12");
        // 100 ms of app time lets the update dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(app.getString(R.string.UPDATE_TYDOM_MESSAGE),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        // Only messages received after this index count, so the subList below skips the
        // connection's own traffic.
        int before = gateway.received().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        // The update is a PUT whose message ends with a zero Content-Length and no body.
        assertTrue(GatewayRig.waitFor(() -> gateway.received().subList(before, gateway.received().size()).stream()
                .anyMatch(m -> m.startsWith("PUT ") && m.endsWith("Content-Length: 0\r\n\r\n")), 5000));
        assertEquals(app.getString(R.string.UPDATE_TYDOM_INPROGRESS_MESSAGE),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();
        // The neutral button on the in-progress dialog closes Home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void choosingAnotherSiteOnHomeLeavesThisGatewayAndConnectsToThatOne() throws Exception {
        siteInfo(false, false);
        // The stored password is ciphered in real use; with the placeholder key the app clears it
        // to "", which this gateway (no password yet) accepts.
        Site flat = new SiteManager(app.getContentResolver()).createSite(GatewayRig.identifier(), 0, "stored", "Flat", false, 0d, 0d, true, true).site();
        other = GatewayRig.gateway(flat.address(), "");
        HomeActivity home = connectedHome("secret12");
        CustomSpinner spinner = home.findViewById(R.id.siteSpinner);
        // A touch down is dispatched before the selection is set; this test drives the site switch
        // in that order.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        spinner.setSelection(0, false);
        assertTrue(GatewayRig.waitFor(() -> other.clientCount() == 1 && new ConnectionViewModel(app).getState() == 2, 60000));
        assertEquals(0, gateway.clientCount());
        // The stored selection has moved to Flat as well.
        assertEquals(flat.address(), new SiteManager(app.getContentResolver()).getSelectedSite().site().address());
    }
}
