package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Disconnect when idle or when the screen turns off. TydomApplication is instrumented so
 * that its System.currentTimeMillis follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.telletor.tydom.app.TydomApplication")
public class IdleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GatewayStandIn gateway;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        GatewayRig.phoneOnLoopback();
        Site site = new SiteManager(app.getContentResolver()).createSite(GatewayRig.identifier(), 0, null, "Home", true, 0d, 0d, true, true).site();
        gateway = GatewayRig.gateway(site.address(), "secret12");
        GatewayRig.connect(site._id(), "secret12");
        // setup() takes the activity through create, start and resume, so the idle checks run
        // against a resumed home screen.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private void assertBackOnLogin() throws Exception {
        assertTrue(GatewayRig.waitFor(() -> gateway.clientCount() == 0, 60000));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ConnectTydomActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoMinutesWithoutTouchDisconnect() throws Exception {
        // State 2 must hold after the first idle. The touch restarts the count, so the second idle
        // of 100 also keeps state 2. The final 40 brings the time since the touch to 140, which
        // must end the session.
        GatewayRig.idle(100);
        assertEquals(2, new ConnectionViewModel(app).getState());
        home.onUserInteraction();
        GatewayRig.idle(100);
        assertEquals(2, new ConnectionViewModel(app).getState());
        GatewayRig.idle(40);
        assertBackOnLogin();
    }

    @Test
    public void screenOffDisconnectsAtTheNextCheck() throws Exception {
        // No touch logic is involved here: the broadcast alone must cause the disconnect, and the
        // short idle of 10 is enough for the next check to act on it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        GatewayRig.idle(10);
        assertBackOnLogin();
    }
}
