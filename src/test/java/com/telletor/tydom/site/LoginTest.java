package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.widgets.CustomSpinner;
import com.telletor.tydom.contract.managers.impl.SiteManager;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log in to the gateway found on the local network. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String ID = GatewayRig.identifier();
    private GatewayStandIn gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayRig.gateway(ID, "secret12");
        GatewayRig.phoneOnLoopback();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void wrongPasswordShowsTheErrorThenTheRightOneConnectsLocallyAndOpensHome() throws Exception {
        new SiteManager(RuntimeEnvironment.getApplication().getContentResolver())
                .createSite(ID, 0, null, "Home", true, 0d, 0d, true, true);
        final ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.editTextPassword);

        password.setText("wrong");
        activity.findViewById(R.id.login_connexion_button).performClick();
        // getLatestDialog is null until some dialog has been created, so it is null-checked before
        // isShowing while waiting up to 60000.
        assertTrue(GatewayRig.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.CONNECTION_FAILED_MESSAGE) + " (" + ID + ")",
                ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog is dismissed so the second attempt starts with no error on screen.
        error.dismiss();

        password.setText("secret12");
        activity.findViewById(R.id.login_connexion_button).performClick();
        assertTrue(GatewayRig.waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so polling it again and again does
            // not consume the start being waited for.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30000));
    }

    @Test
    public void aFailureAfterChoosingAnotherSiteShowsThatSiteInTheErrorAndTheLineBelow() throws Exception {
        String office = GatewayRig.identifier();
        GatewayStandIn second = GatewayRig.gateway(office, "secret12");
        try {
            SiteManager sites = new SiteManager(RuntimeEnvironment.getApplication().getContentResolver());
            sites.createSite(ID, 0, null, "Home", true, 0d, 0d, true, true);
            // Office is stored with false as the fifth argument where Home has true; spinner
            // position 1 below selects it, as the message checked later shows.
            sites.createSite(office, 0, null, "Office", false, 0d, 0d, true, true);
            final ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class).setup().get();
            EditText password = activity.findViewById(R.id.editTextPassword);
            password.setText("wrong");
            activity.findViewById(R.id.login_connexion_button).performClick();
            assertTrue(GatewayRig.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 60000));
            ShadowDialog.getLatestDialog().dismiss();

            ((CustomSpinner) activity.findViewById(R.id.siteSpinner)).setSelection(1);
            // The condition is never true, so this call only waits 100, giving the spinner
            // selection time to take effect before the next click.
            GatewayRig.waitFor(() -> false, 100);
            password.setText("wrong");
            activity.findViewById(R.id.login_connexion_button).performClick();
            // No null check is needed now, since the first, dismissed dialog is still the latest;
            // the wait ends once a showing dialog replaces it.
            assertTrue(GatewayRig.waitFor(() -> ShadowDialog.getLatestDialog().isShowing(), 60000));
            assertEquals(activity.getString(R.string.CONNECTION_FAILED_MESSAGE) + " (" + office + ")",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
            // Besides the dialog, login_error_login_tv under the form must be visible after the
            // failure on the second site.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_error_login_tv).getVisibility());
        } finally {
            second.stop();
        }
    }
}
