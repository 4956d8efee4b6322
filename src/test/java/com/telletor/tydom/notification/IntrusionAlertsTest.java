/*
 * Tests of intrusion alerts. The first turns them on from the settings screen and checks the
 * registration service intent that this queues. It then runs that service on the main thread and
 * checks that its failure is shown and that the toggle goes back off, also after the screen is
 * reopened. The second works on NotificationUtils alone: it checks which site address keeps the
 * intrusion flag and the tags built for a registration. Taps and idling come from SettingsRig.
 */
package com.telletor.tydom.notification;

import static com.telletor.tydom.settings.SettingsRig.idle;
import static com.telletor.tydom.settings.SettingsRig.row;
import static com.telletor.tydom.settings.SettingsRig.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.telletor.tydom.app.NotificationUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.notification.RegistrationIntentService;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.camera.HomeTiles;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings > Alerts turns intrusion alerts on through the registration service. */
@RunWith(RobolectricTestRunner.class)
public class IntrusionAlertsTest {

    /**
     * Metadata for the alarm endpoint: two string fields, each with its allowed enum values.
     */
    private static final String ALARM_META = "[{\"name\":\"alarmMode\",\"type\":\"string\",\"enum_values\":[\"OFF\",\"ON\"]},"
            + "{\"name\":\"part1State\",\"type\":\"string\",\"enum_values\":[\"UNUSED\",\"ON\",\"OFF\"]}]";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void turningIntrusionAlertsOnRegistersTheSiteAndReportsTheServiceAnswer() throws Exception {
        // HomeTiles.createSite gives the site whose address is HomeTiles.ADDRESS, which the
        // service intent must carry.
        Site site = HomeTiles.createSite().site();
        ContentResolver resolver = context.getContentResolver();
        // Gives the site device 1010 with alarm endpoint 1, using ALARM_META, before the settings
        // screen loads.
        new EndpointManager(resolver).createEndpoint(site, new DeviceManager(resolver).createDevice(site, 1010, "Alarm", null),
                1, "Alarm", null, "[]", ALARM_META, null, "alarm", "alarm");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Flushes pending main-thread work so the settings rows exist before they are tapped.
        idle();
        tap(settings, R.string.ALERTS);
        tap(settings, R.string.SETTINGS_ALERTS_INTRUSION_ALERT);
        // No registration yet: the screen explains the alerts, OK goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();

        // Pops the service the OK button queued. Robolectric records it but does not run it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(HomeTiles.ADDRESS, started.getStringExtra(RegistrationIntentService.SITE_ADDRESS));
        // RECEIVE carries the receiver through which the service reports its answer to the screen.
        assertNotNull(started.getParcelableExtra(RegistrationIntentService.RECEIVE));
        // The intrusion flag for the address is already saved before the service answers; the
        // failure below must not leave the toggle on.
        assertTrue(NotificationUtils.haveIntrusionAlarmValue(context, HomeTiles.ADDRESS));

        // The service then calls the notification cloud, whose addresses are ciphered and stay
        // hidden here: it reports a failure, which the screen shows, turning the toggle back off.
        ContentValues info = new ContentValues();
        // The site's info row gets a config of "prod" before the service runs.
        info.put("config", "prod");
        resolver.insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user()), info);
        // Run on the main thread, where the app's receiver (a main-thread Handler) delivers
        // results; Robolectric's ResultReceiver would call back on the service's worker thread.
        Robolectric.buildService(Registration.class).create().get().onHandleIntent(started);
        idle();
        // After the failure is delivered and the looper idles, a dialog whose title is
        // ALERTS_FAILED must be showing.
        assertTrue(shown(context.getString(R.string.ALERTS_FAILED)));
        SwitchCompat toggle = row(settings, context.getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT)).findViewById(R.id.settings_cell_switch);
        assertFalse(toggle.isChecked());
        // The toggle is off again but still enabled, so the user can retry.
        assertTrue(toggle.isEnabled());
        // and it stays off when the screen is reopened
        settings.onBackPressed();
        idle();
        tap(settings, R.string.ALERTS);
        toggle = row(settings, context.getString(R.string.SETTINGS_ALERTS_INTRUSION_ALERT)).findViewById(R.id.settings_cell_switch);
        assertFalse(toggle.isChecked());
    }

    @Test
    public void alertsFollowTheLastSiteTurnedOnAndTagItsRegistration() throws Exception {
        // Saving the flag for a second address takes it from the first: only BBBBBB000002 reports
        // it afterwards.
        NotificationUtils.saveIntrusionAlarmValue(context, "AAAAAA000001", true);
        NotificationUtils.saveIntrusionAlarmValue(context, "BBBBBB000002", true);
        assertTrue(NotificationUtils.haveIntrusionAlarmValue(context, "BBBBBB000002"));
        assertFalse(NotificationUtils.haveIntrusionAlarmValue(context, "AAAAAA000001"));
        // The tag suffix uses the default locale's language, upper-cased.
        String lang = java.util.Locale.getDefault().getLanguage().toUpperCase();
        // For an address containing BBBBBB000002, the tags are that address followed by
        // ";ALARM_INTRUSION_" and the language, for example ";ALARM_INTRUSION_EN" in an English
        // locale. For the other site, only the address is returned.
        assertEquals("001A25BBBBBB000002;ALARM_INTRUSION_" + lang, NotificationUtils.getTagsForRegistrations(context, "001A25BBBBBB000002"));
        assertEquals("001A25AAAAAA000001", NotificationUtils.getTagsForRegistrations(context, "001A25AAAAAA000001"));
    }

    /**
     * Declares onHandleIntent public and only delegates to it, so the test can call it directly
     * with the intent it popped.
     */
    static class Registration extends RegistrationIntentService {
        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }

    /**
     * Scans every dialog Robolectric recorded. A dialog counts only while it is still showing and
     * its dialog_title view holds exactly this text; dialogs without that view are skipped.
     */
    private static boolean shown(String title) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && text != null && title.equals(text.getText().toString())) return true;
        }
        return false;
    }
}
