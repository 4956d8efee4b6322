package com.telletor.tydom.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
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

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 51: Settings > Alerts turns intrusion alerts on through the registration service. */
@RunWith(RobolectricTestRunner.class)
public class IntrusionAlertsTest {

    private static final String ALARM_META = "[{\"name\":\"alarmMode\",\"type\":\"string\",\"enum_values\":[\"OFF\",\"ON\"]},"
            + "{\"name\":\"part1State\",\"type\":\"string\",\"enum_values\":[\"UNUSED\",\"ON\",\"OFF\"]}]";

    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The list of the shown settings screen, scrolled to position and laid out. */
    private static View shownList(SettingsActivity settings, int position) {
        RecyclerView list = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.settings_list);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    /** Taps the row of the settings list showing text, scrolling the list to it. */
    private static void tapRow(SettingsActivity settings, int text) {
        View cell = null;
        for (int i = 0; cell == null && i < 40; i++) {
            cell = find(shownList(settings, i), settings.getString(text));
        }
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        assertTrue(cell.performClick());
        idle();
    }

    @Test
    public void turningIntrusionAlertsOnRegistersTheSiteAndReportsTheServiceAnswer() throws Exception {
        Site site = HomeTiles.createSite().site();
        ContentResolver resolver = context.getContentResolver();
        new EndpointManager(resolver).createEndpoint(site, new DeviceManager(resolver).createDevice(site, 1010, "Alarm", null),
                1, "Alarm", null, "[]", ALARM_META, null, "alarm", "alarm");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        tapRow(settings, R.string.ALERTS);
        tapRow(settings, R.string.SETTINGS_ALERTS_INTRUSION_ALERT);
        // No registration yet: the screen explains the alerts, OK goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(HomeTiles.ADDRESS, started.getStringExtra(RegistrationIntentService.SITE_ADDRESS));
        assertNotNull(started.getParcelableExtra(RegistrationIntentService.RECEIVE));
        assertTrue(NotificationUtils.haveIntrusionAlarmValue(context, HomeTiles.ADDRESS));

        // The service then calls the notification cloud, whose addresses are ciphered and stay
        // hidden here: it reports a failure, which the screen shows, turning the toggle back off.
        ContentValues info = new ContentValues();
        info.put("config", "prod");
        resolver.insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user()), info);
        // Run on the main thread, where the app's receiver (a main-thread Handler) delivers
        // results; Robolectric's ResultReceiver would call back on the service's worker thread.
        Robolectric.buildService(Registration.class).create().get().onHandleIntent(started);
        idle();
        assertTrue(shown(context.getString(R.string.ALERTS_FAILED)));
        SwitchCompat toggle = shownList(settings, 0).findViewById(R.id.settings_cell_switch);
        assertFalse(toggle.isChecked());
        assertTrue(toggle.isEnabled());
    }

    @Test
    public void alertsFollowTheLastSiteTurnedOnAndTagItsRegistration() throws Exception {
        NotificationUtils.saveIntrusionAlarmValue(context, "AAAAAA000001", true);
        NotificationUtils.saveIntrusionAlarmValue(context, "BBBBBB000002", true);
        assertTrue(NotificationUtils.haveIntrusionAlarmValue(context, "BBBBBB000002"));
        assertFalse(NotificationUtils.haveIntrusionAlarmValue(context, "AAAAAA000001"));
        String lang = java.util.Locale.getDefault().getLanguage().toUpperCase();
        assertEquals("001A25BBBBBB000002;ALARM_INTRUSION_" + lang, NotificationUtils.getTagsForRegistrations(context, "001A25BBBBBB000002"));
        assertEquals("001A25AAAAAA000001", NotificationUtils.getTagsForRegistrations(context, "001A25AAAAAA000001"));
    }

    static class Registration extends RegistrationIntentService {
        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }

    private static boolean shown(String title) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && text != null && title.equals(text.getText().toString())) return true;
        }
        return false;
    }
}
