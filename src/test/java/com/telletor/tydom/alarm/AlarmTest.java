/*
 * Robolectric tests of the alarm screens. Each test first stores one alarm endpoint, id 1006, with
 * data built by data() and optional label cdata. It then opens the home activity and drives the
 * keypad, the control list, the header icons or the settings screens. What the app sends is read
 * back through DeviceFixture.lastSent, while new alarm states are pushed with DeviceFixture.data
 * and awaited with waitFor, because the screens only see them once the provider delivers. The
 * static screen field ties home() to leave(), and the static context is set before each test for
 * every helper.
 */
package com.telletor.tydom.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmControlFragment;
import com.telletor.tydom.app.alarm.AlarmPasswordFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.alarm.AlarmSettingsCodeAccessFragment;
import com.telletor.tydom.app.settings.alarm.AlarmSettingsDownloadNoyauFragment;
import com.telletor.tydom.app.viewmodel.AlarmHomeProductsViewModel;
import com.telletor.tydom.app.viewmodel.AlarmProductsViewModel;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The alarm, from the home tile or the screens its code opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Static so the static helpers can reach it; app() refreshes it before each test because every
     * test gets its own application.
     */
    static Context context;
    /**
     * Set only by home(); tests that build other activities, such as the settings test, destroy
     * their own controller.
     */
    static ActivityController<HomeActivity> screen;

    @Before
    public void app() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Leaves the home screen, so its observers stop before the next test's provider comes up. */
    @After
    public void leave() {
        // Null when a test never called home(), as in the view-model and settings tests; the
        // lifecycle is walked in its normal order, not just destroyed.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
        DeviceFixture.idle();
    }

    static HomeActivity home() {
        // setup() runs create, start and resume; the idle that follows lets the screen load what
        // the provider holds before the test looks at it.
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        DeviceFixture.idle();
        return screen.get();
    }

    /**
     * The two metas differ only in their second field. Tests pair part1State data with four-digit
     * codes checked on the phone and zone1State data with six-digit codes sent to the gateway.
     */
    static final String TYXAL_META = "[{\"name\":\"alarmMode\",\"type\":\"string\"},{\"name\":\"part1State\",\"type\":\"string\"}]";
    static final String TYXAL_PLUS_META = "[{\"name\":\"alarmMode\",\"type\":\"string\"},{\"name\":\"zone1State\",\"type\":\"string\"}]";
    /** Zone 2 named "Garage" and one IR detector "Hall", as the gateway's "label" cdata gives them. */
    static final String LABELS = "[{\"name\":\"label\",\"values\":{\"zones\":[{\"id\":1,\"nameStd\":\"Garage\",\"number\":2}],"
            + "\"irVideo\":[{\"id\":3,\"nameStd\":\"Hall\",\"number\":1}]}}]";

    /** Alarm data with every defect false (a missing flag reads as a defect) and the given overrides. */
    static String data(String... overrides) {
        // Insertion order is kept, so an override replaces a default in place and the JSON order
        // stays fixed; an override for a key with no default is appended at the end.
        Map<String, String> d = new LinkedHashMap<>();
        d.put("alarmMode", "\"OFF\"");
        // Parts and IR detectors stop at 4, zones go to 8, so the data always has 4 part, 4 irv
        // and 8 zone entries.
        for (int i = 1; i <= 8; i++) {
            if (i <= 4) d.put("part" + i + "State", "\"UNUSED\"");
            if (i <= 4) d.put("irv" + i + "State", "\"UNAVAILABLE\"");
            d.put("zone" + i + "State", "\"UNUSED\"");
        }
        for (String b : new String[]{"systAutoProtect", "systBatteryDefect", "systSupervisionDefect", "systSectorDefect",
                "systTechnicalDefect", "systOpenIssue", "systAlarmDefect", "unitInternalDefect", "unackedEvent",
                "videoLinkDefect", "remoteSurveyDefect", "simDefect", "networkDefect", "inactiveProduct"}) {
            d.put(b, "false");
        }
        // Overrides come as name/value pairs, and values are already JSON: data("zone2State",
        // "\"OFF\"") turns that zone's "UNUSED" into "OFF". An odd count fails on overrides[i +
        // 1].
        for (int i = 0; i < overrides.length; i += 2) d.put(overrides[i], overrides[i + 1]);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : d.entrySet()) {
            // The first entry is opened with "[" and the rest with ","; data() alone starts
            // [{"name":"alarmMode","value":"OFF","validity":"upToDate"},...
            sb.append(sb.length() == 0 ? "[" : ",").append("{\"name\":\"").append(e.getKey()).append("\",\"value\":")
              .append(e.getValue()).append(",\"validity\":\"upToDate\"}");
        }
        return sb.append(']').toString();
    }

    /** The connected site with its alarm; labels as the gateway's cdata leaves them in the provider. */
    static Site alarm(String meta, String data, String labels) throws Exception {
        Site site = DeviceFixture.connectedSite();
        // The endpoint id 1006 is the number the command assertions expect at the start of each
        // sent payload.
        DeviceFixture.endpoint(site, 1006, "Alarm", "alarm", "alarm", meta, data, 0);
        // Without labels no cdata is written, and the screens fall back to whatever they show for
        // unnamed zones.
        if (labels != null) {
            ContentValues values = new ContentValues();
            values.put("cdata", labels);
            // The same 1006 and 1 that open every sent command pick the endpoint row to update.
            context.getContentResolver().update(
                    TydomContract.TydomEndpointContract.getUriWithEndpointId(site.address(), 1006, 1, site.user()), values, null, null);
        }
        return site;
    }

    static HomeActivity homeOnAlarm() {
        HomeActivity home = home();
        // Tapping the alarm tile shows the code keypad, not the control screen; control() skips
        // that step.
        DeviceFixture.tapTile(home, R.string.CG_DD_USAGE_ALARM);
        return home;
    }

    static Fragment shown(HomeActivity home) {
        return DeviceFixture.current(home);
    }

    /** Presses the keypad's keys; "<" is the clear key. */
    static void type(Fragment keypad, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character maps to a button id name, e.g. '4' to alarm_keyboard_button_4 and '<'
            // to alarm_keyboard_button_clear.
            String key = c == '<' ? "clear" : String.valueOf(c);
            int id = context.getResources().getIdentifier("alarm_keyboard_button_" + key, "id", context.getPackageName());
            keypad.getView().findViewById(id).performClick();
        }
        // One idle after all the presses runs whatever the clicks posted before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The alarm control screen, opened as the code keypad opens it once the code is accepted. */
    static AlarmControlFragment control(HomeActivity home, String password) {
        AlarmControlFragment control = new AlarmControlFragment();
        Bundle args = new Bundle();
        // The code normally handed over by the keypad goes in the arguments; commands from this
        // screen carry it as "pwd".
        args.putString(AlarmControlFragment.PASSWORD, password);
        control.setArguments(args);
        home.startFragment(control, false, true);
        ShadowLooper.idleMainLooper();
        return control;
    }

    /** The list laid out on a phone-sized screen, so its rows exist. */
    static ListView list(Fragment f, int listId) {
        ListView list = f.getView().findViewById(listId);
        // Exact 1080 by 1600 specs make the list create its row views; without a layout getChildAt
        // finds no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    static void clickRow(Fragment f, int listId, int position) {
        // Child indexes match adapter positions only while the list is scrolled to the top and the
        // row fits on screen; getChildAt gives null past the laid-out rows.
        list(f, listId).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The list is laid out again on each call, so the text read reflects data delivered since the
     * last call.
     */
    static String rowText(Fragment f, int listId, int position, int textId) {
        return ((TextView) list(f, listId).getChildAt(position).findViewById(textId)).getText().toString();
    }

    @Test
    public void fourDigitCodeCheckedHereRefusesAWrongCode() throws Exception {
        // Tyxal: 4 digits checked against the code an earlier version stored in clear.
        alarm(TYXAL_META, data("part1State", "\"OFF\""), null);
        // The stored code is 5678, so the typed 1111 must be refused on the phone.
        PreferenceConnector.writeString(context, "PREF_TYXAL_PASSWORD", "5678");
        HomeActivity home = homeOnAlarm();
        assertTrue(shown(home) instanceof AlarmPasswordFragment);
        type(shown(home), "1111");
        TextView message = shown(home).getView().findViewById(R.id.alarm_password_tv);
        assertEquals(context.getString(R.string.WRONG_ACCESS_CODE), message.getText().toString());
        // Nothing reaches the gateway for a refused four-digit code.
        assertEquals(null, DeviceFixture.lastSent("setDevicesCData"));
    }

    @Test
    public void sixDigitCodeIsSentToTheGatewayForChecking() throws Exception {
        alarm(TYXAL_PLUS_META, data("zone2State", "\"OFF\""), LABELS);
        HomeActivity home = homeOnAlarm();
        type(shown(home), "12<34567"); // a seventh digit is ignored
        // The clear key removed the 2, so 1, 2, clear, 3, 4, 5, 6, 7 leaves 134567 as the six
        // digits sent.
        assertTrue(DeviceFixture.lastSent("setDevicesCData").endsWith("1006, 1, authentCmd, {\"pwd\":\"134567\"}]"));
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aCodeCheckAnsweredAfterTheKeypadWasLeftIsIgnored() throws Exception {
        alarm(TYXAL_PLUS_META, data("zone2State", "\"OFF\""), LABELS);
        HomeActivity home = homeOnAlarm();
        type(shown(home), "123456");
        home.onBackPressed();
        DeviceFixture.idle();
        // The answer is handled on this thread, so a crash from it would reach this thread's
        // handler rather than fail the test directly.
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            DeviceFixture.answer(DeviceFixture.lastSent("setDevicesCData"), "", 500, "");
            // waitFor returns whether the condition became true within its wait; false means no
            // crash came.
            assertFalse(DeviceFixture.waitFor(() -> crash[0] != null));
        } finally {
            // Restored in finally so later tests keep the default handler even when the assertion
            // fails.
            main.setUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void armingAZoneOrTheWholeSystemSendsItsCommandAndTheReportedStateIsShown() throws Exception {
        Site site = alarm(TYXAL_PLUS_META, data("zone2State", "\"OFF\""), LABELS);
        HomeActivity home = home();
        AlarmControlFragment control = control(home, "123456");
        // Row 0 is the whole system and row 1 the only zone in use, zone 2, named by the labels.
        assertEquals("Garage", rowText(control, R.id.list_view, 1, R.id.header_alarm_tv));

        clickRow(control, R.id.list_view, 1);
        // The zone is sent by its number from the data, 2, not by its row position 1, and the
        // session code travels with the command.
        assertTrue(DeviceFixture.lastSent("setDevicesCData").endsWith("zoneCmd, {\"value\":\"ON\",\"pwd\":\"123456\",\"zones\":[2]}]"));
        clickRow(control, R.id.list_view, 0);
        assertTrue(DeviceFixture.lastSent("setDevicesCData").endsWith("alarmCmd, {\"value\":\"ON\",\"pwd\":\"123456\"}]"));

        // The gateway's report is simulated by replacing the endpoint data; the screen updates
        // only after the provider notifies it.
        DeviceFixture.data(site, 1006, data("alarmMode", "\"ON\"", "zone2State", "\"ON\""));
        assertTrue(DeviceFixture.waitFor(() -> context.getString(R.string.ALARME_MARCHE_TOTALE)
                .equals(rowText(control, R.id.list_view, 0, R.id.detail_alarm_tv))));
        // Once row 0 has changed, the same delivery has reached row 1, so no second wait is
        // needed.
        assertEquals(context.getString(R.string.ALARME_MARCHE), rowText(control, R.id.list_view, 1, R.id.detail_alarm_tv));
    }

    @Test
    public void zoneSevenShowsTheNameTheUserGaveIt() throws Exception {
        alarm(TYXAL_PLUS_META, data("zone7State", "\"OFF\""), "[{\"name\":\"label\",\"values\":{\"zones\":[{\"id\":6,\"nameCustom\":\"Porch\",\"number\":7}]}}]");
        // Only zone 7 is in use, so row 1 is zone 7, and its custom name from the label entry is
        // used.
        assertEquals("Porch", new AlarmHomeProductsViewModel(context).getAlarmList(context).get(1).getHeaderText());
        assertEquals("Porch", new AlarmProductsViewModel(context, null).getAlarmList(context).get(1).getHeaderText());
    }

    @Test
    public void armingIsRefusedOnSelfProtectionAndForcedOnAnOpenIssue() throws Exception {
        // The self-protection flag is set while part 1 is off, so arming must be blocked.
        Site site = alarm(TYXAL_META, data("part1State", "\"OFF\"", "systAutoProtect", "true"), null);
        HomeActivity home = home();
        AlarmControlFragment control = control(home, "1234");
        clickRow(control, R.id.list_view, 0);
        assertEquals(context.getString(R.string.SELF_PROTECTION_FAULT), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();
        // The four-digit meta sends through setDevicesData, not setDevicesCData, so this checks
        // nothing was sent that way.
        assertEquals(null, DeviceFixture.lastSent("setDevicesData"));

        DeviceFixture.data(site, 1006, data("part1State", "\"OFF\"", "systOpenIssue", "true"));
        // Waiting for the open-issue icon proves the new data arrived before the row is clicked
        // again.
        shownIcon(home, R.id.alarm_issue_iv);
        clickRow(control, R.id.list_view, 0);
        assertEquals(context.getString(R.string.CONFIRM_ON), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        // With an open issue the confirmed arm is sent as FORCED_ON rather than a plain ON.
        assertTrue(DeviceFixture.lastSent("setDevicesData").contains("FORCED_ON"));
    }

    static View rowSwitch(Fragment f, int position) {
        return list(f, R.id.list_view).getChildAt(position).findViewById(R.id.alarm_switch);
    }

    @Test
    public void aPartRefusedForSelfProtectionStaysOffWhenNoAnswerCame() throws Exception {
        alarm(TYXAL_META, data("part1State", "\"OFF\"", "systAutoProtect", "true"), null);
        HomeActivity home = home();
        AlarmControlFragment control = control(home, "1234");
        // Row 1 is part 1 in the four-digit meta; the self-protection dialog blocks the switch.
        clickRow(control, R.id.list_view, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();
        // Real time has to pass here, so this test takes over ten seconds.
        Thread.sleep(10500); // the wait for an answer to a sent command
        DeviceFixture.idle();
        // After the wait the switch must show the last reported state, off, not the state the tap
        // asked for.
        assertFalse(((SwitchCompat) rowSwitch(control, 1)).isChecked());
    }

    @Test
    public void zoneSwitchesComeBackWhenTheSystemLeavesPartialMode() throws Exception {
        Site site = alarm(TYXAL_PLUS_META, data("alarmMode", "\"PART\"", "zone2State", "\"OFF\""), LABELS);
        HomeActivity home = home();
        AlarmControlFragment control = control(home, "123456");
        // In PART mode the zone switches are hidden rather than gone, so the row keeps its place.
        assertEquals(View.INVISIBLE, rowSwitch(control, 1).getVisibility());
        DeviceFixture.data(site, 1006, data("alarmMode", "\"OFF\"", "zone2State", "\"OFF\""));
        // Waiting on row 0 ensures the OFF data was delivered before the zone switch is checked.
        assertTrue(DeviceFixture.waitFor(() -> context.getString(R.string.ALARME_ARRET)
                .equals(rowText(control, R.id.list_view, 0, R.id.detail_alarm_tv))));
        assertEquals(View.VISIBLE, rowSwitch(control, 1).getVisibility());
    }

    static String dialogText(int id) {
        // Idles first so a dialog opened by posted work exists before the latest one is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** A gateway recent enough for history and defaults, as the info sync stores it. */
    static void gatewayInfo(Site site) {
        ContentValues info = new ContentValues();
        // These values make the gateway count as recent enough, which the history and defaults
        // screens need.
        info.put("product_name", "TYDOM2");
        info.put("main_version_sw", "03.00.28");
        info.put("url_mediation", "");
        context.getContentResolver().insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user()), info);
    }

    /** Header icons follow the alarm's data as the provider delivers it. */
    static View shownIcon(HomeActivity home, int id) throws Exception {
        View icon = shown(home).getView().findViewById(id);
        // Fails if the icon is still not visible when waitFor gives up.
        assertTrue(DeviceFixture.waitFor(() -> icon.getVisibility() == View.VISIBLE));
        return icon;
    }

    static Fragment tapIcon(HomeActivity home, int id) throws Exception {
        // The tapped icon opens a new screen; the idle lets the transaction finish, so shown()
        // returns it.
        shownIcon(home, id).performClick();
        DeviceFixture.idle();
        return shown(home);
    }

    static String rows(Fragment f, int listId, int textId) {
        StringBuilder sb = new StringBuilder();
        // The adapter gives the row count, and each row is read from the laid-out list, so every
        // row has to fit in the 1600-pixel height.
        for (int i = 0; i < list(f, listId).getAdapter().getCount(); i++) sb.append(i == 0 ? "" : ", ").append(rowText(f, listId, i, textId));
        return sb.toString();
    }

    @Test
    public void historyAndOpenIssuesAskTheGatewayForTheirEntries() throws Exception {
        // The open-issue flag is what makes the issue icon appear for the second half of the test.
        Site site = alarm(TYXAL_PLUS_META, data("zone2State", "\"OFF\"", "systOpenIssue", "true"), LABELS);
        gatewayInfo(site);
        HomeActivity home = home();
        control(home, "123456");
        Fragment history = tapIcon(home, R.id.alarm_historique_iv);
        assertEquals(context.getString(R.string.ALARM_HISTORIC_ALL) + ", " + context.getString(R.string.ALARM_HISTORIC_ON_OFF) + ", "
                + context.getString(R.string.ALARM_HISTORIC_EVENTS), rows(history, R.id.alarm_list, R.id.alarm_item_cell_text));
        clickRow(history, R.id.alarm_list, 2);
        // Row 2 is the events entry, and it asks for the first page of EVENTS.
        assertTrue(DeviceFixture.lastSent("getDeviceCData").contains("1006, 1, name=histo&type=EVENTS&indexStart=0&nbElem="));

        home.onBackPressed();
        home.onBackPressed();
        DeviceFixture.idle();
        tapIcon(home, R.id.alarm_issue_iv);
        // The open-issues entries are asked for directly from the icon, starting at index 0.
        assertTrue(DeviceFixture.lastSent("getDeviceCData").contains("name=histo&type=OPEN_ISSUES&indexStart=0"));
    }

    @Test
    public void defaultsListTheirKindsAndLeavingAcknowledgesTheEvents() throws Exception {
        // Four flags give four rows, asserted in the order the screen lists them, which differs
        // from this argument order.
        Site site = alarm(TYXAL_PLUS_META, data("unackedEvent", "true", "systAutoProtect", "true", "inactiveProduct", "true",
                "systBatteryDefect", "true"), LABELS);
        gatewayInfo(site);
        HomeActivity home = home();
        control(home, "123456");
        Fragment defaults = tapIcon(home, R.id.alarm_default_iv);
        assertEquals(context.getString(R.string.ALARM_DEFAULTS_PENDING) + ", " + context.getString(R.string.ALARM_DEFAULTS_UNACKED) + ", "
                        + context.getString(R.string.ALARM_DEFAULTS_PRODUCTS_INACTIVE) + ", " + context.getString(R.string.ALARM_DEFAULTS_AUTOPROTECTION),
                rows(defaults, R.id.alarm_list, R.id.alarm_item_cell_text));
        // Row 3 is the self-protection row, so its history type is AUTOPROTECTION.
        clickRow(defaults, R.id.alarm_list, 3);
        assertTrue(DeviceFixture.lastSent("getDeviceCData").contains("name=histo&type=AUTOPROTECTION&indexStart=0"));

        home.onBackPressed();
        DeviceFixture.idle();
        // The first back leaves the defaults list; this one, on the control screen with an
        // unacknowledged event, asks whether to clear it.
        home.onBackPressed();
        assertEquals(context.getString(R.string.ALARM_DEFAULTS_CLEAR_DIALOG), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        // Confirming acknowledges the events with the session code.
        assertTrue(DeviceFixture.lastSent("setDevicesCData").endsWith("ackEventCmd, {\"pwd\":\"123456\"}]"));
    }

    @Test
    public void surveyListsTheDetectorsAndAsksForAPicture() throws Exception {
        // One IR detector is available, and the labels name it Hall with id 3.
        alarm(TYXAL_PLUS_META, data("irv4State", "\"AVAILABLE\""), LABELS);
        HomeActivity home = home();
        control(home, "123456");
        Fragment survey = tapIcon(home, R.id.alarm_oeil_iv);
        assertEquals("Hall", rows(survey, R.id.alarm_coup_oeil_list, R.id.alarm_coup_oeil_header_tv));
        clickRow(survey, R.id.alarm_coup_oeil_list, 0);
        // The picture request uses the label's id, 3, not its number 1.
        assertTrue(DeviceFixture.lastSent("setDevicesCData").endsWith("irvCmd, {\"irvId\":3}]"));
        assertEquals(context.getString(R.string.SMS_VIDEO_MESSAGE), dialogText(R.id.dialog_message));
    }

    @Test
    public void accessCodeChangeAsksForConfirmationAndTheKernelScreenGoesBack() throws Exception {
        Site site = alarm(TYXAL_META, data("alarmMode", "\"MAINTENANCE\""), null);
        // The first endpoint with alarm usage is the one stored above; its provider _id is what
        // the settings screens take.
        long alarmId = new EndpointManager(context.getContentResolver()).getEndpointsListByFirstUsage(site, "alarm").get(0).endpoint()._id();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        settings.startAlarmCodeAccessFragment(alarmId);
        DeviceFixture.idle();
        Fragment code = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(code instanceof AlarmSettingsCodeAccessFragment);
        // A four-digit code entered in maintenance mode is accepted and confirmed by a dialog.
        type(code, "4321");
        assertEquals(context.getString(R.string.ALARME_CODE_MODIFIE_TEXTE), dialogText(R.id.dialog_message));
        ShadowDialog.getLatestDialog().dismiss();

        settings.startAlarmDownloadNoyauFragment(alarmId);
        DeviceFixture.idle();
        Fragment kernel = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(kernel instanceof AlarmSettingsDownloadNoyauFragment);
        // The screen's own back button must leave it, which the next line checks.
        kernel.getView().findViewById(R.id.settings_alarm_download_noyau_back_button).performClick();
        DeviceFixture.idle();
        assertFalse(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlarmSettingsDownloadNoyauFragment);
        // Torn down here because leave() only handles the home screen.
        controller.pause().stop().destroy();
    }
}
