/*
 * Drives the program screen and the moment editor through Robolectric as a user would, then checks
 * the week view model, the stored moments and the messages recorded for the gateway. Each test
 * first builds ProgramActivity into the shared controller field. Around each edit, moment pauses
 * it and starts MomentActivity from the intent it asked to start, and backToProgram hands the
 * result back and resumes it, so the two are called in that order. Gestures and list taps go
 * through ProgramRig, and DeviceFixture idles the looper and reads back the last message sent
 * under a name.
 */
package com.telletor.tydom.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.program.ProgramActivity;
import com.telletor.tydom.app.program.moment.MomentActivity;
import com.telletor.tydom.app.program.moment.MomentUtils;
import com.telletor.tydom.app.widgets.calendarview.WeekView;
import com.telletor.tydom.app.widgets.calendarview.WeekViewEvent;
import com.telletor.tydom.contract.managers.AppMoment;
import com.telletor.tydom.contract.managers.impl.MomentManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The week calendar, moments, astronomical moments and suspending the program. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * Set by each test before any helper runs; moment, backToProgram and tapEventAt all read the
     * activity from it, so a helper called before the assignment fails on null.
     */
    private ActivityController<ProgramActivity> program;

    /** Runs MomentActivity from the intent the program screen started and hands its result back. */
    private MomentActivity moment(Intent intent) {
        // The program screen is paused as if the editor had come in front of it, and backToProgram
        // resumes it later.
        program.pause();
        // setup() takes the editor through create, start and resume with the program's intent, so
        // it reads the day, hour or moment id extras just as in a real launch.
        return Robolectric.buildActivity(MomentActivity.class, intent).setup().get();
    }

    /**
     * Delivers the editor's result code and data to the program screen the way the system would
     * for the intent it started, then resumes the screen and drains the looper so the reloaded
     * events are visible to the assertions.
     */
    private void backToProgram(Intent started, MomentActivity moment) {
        // The editor must have called finish(); if it has not, the result read on the next line
        // would not be final.
        assertTrue(moment.isFinishing());
        shadowOf(program.get()).receiveResult(started, shadowOf(moment).getResultCode(), shadowOf(moment).getResultIntent());
        program.resume();
        DeviceFixture.idle();
    }

    /** Taps the week calendar where an event of the first visible day at hour lies (60dp an hour, 40dp header). */
    private Intent tapEventAt(WeekView week, int hour) {
        // The calendar is expected to scroll the hour to the top unless that passes the end of the
        // day; with a 640 high view the grid shows 600, so the scroll is at most 1440 - 600 = 840,
        // hour 9 gives y = 40 + 540 - 540 + 10 = 50 and hour 20 gives y = 40 + 1200 - 840 + 10 =
        // 410.
        float scroll = Math.min(hour * 60, 24 * 60 - (week.getHeight() - 40));
        // x = 60 falls in the first visible day column, and the 10 extra lands just inside the
        // event rather than on its top edge.
        ProgramRig.tap(week, 60, 40 + hour * 60 - scroll + 10);
        return shadowOf(program.get()).getNextStartedActivityForResult().intent;
    }

    /**
     * One moment repeated on two days gives two events sharing the moment's id; switching it off
     * marks both deactivated, and deleting it removes the events and the stored moment.
     */
    @Test
    public void momentAddedOnTwoDaysShowsInTheWeekThenIsDeactivatedAndRemoved() {
        Site site = ProgramRig.siteWithShutterAndLight();
        program = Robolectric.buildActivity(ProgramActivity.class).setup();
        WeekView week = program.get().findViewById(R.id.weekView);

        // an empty slot of the first visible day opens a new moment there, at that hour
        ProgramRig.tap(week, 60, 100);
        // A tap on an empty slot starts the editor for a new moment, carrying the tapped day and
        // hour as extras.
        Intent add = shadowOf(program.get()).getNextStartedActivityForResult().intent;
        // The defaults 0 and -1 only apply if the extras are missing; the later checks would then
        // fail because no event has that day or hour.
        int day = add.getIntExtra(MomentActivity.MOMENT_DAY, 0);
        int hour = add.getIntExtra(MomentActivity.MOMENT_HOUR_OF_DAY, -1);
        MomentActivity moment = moment(add);
        ProgramRig.tapRow(moment, R.id.moment_items_list, "Select products");
        ProgramRig.tapRow(moment, R.id.settings_list, "Light");
        ProgramRig.screen(moment).findViewById(R.id.back_button).performClick();
        ProgramRig.tapRow(moment, R.id.moment_items_list, "Repeat");
        // Picks a second day different from the first, Tuesday when the slot is a Monday and
        // Monday otherwise, so the repeat always adds a distinct day.
        ProgramRig.screen(moment).findViewById(day == Calendar.MONDAY ? R.id.tuesday_cell : R.id.monday_cell).performClick();
        ProgramRig.screen(moment).findViewById(R.id.back_button).performClick();
        ProgramRig.screen(moment).findViewById(R.id.add_moment_button).performClick();
        backToProgram(add, moment);

        List<WeekViewEvent> events = program.get().getProgramViewModel().getEvents();
        // One event per repeated day, so two, even though only one moment was stored.
        assertEquals(2, events.size());
        long id = events.get(0).getId();
        List<Integer> days = new ArrayList<>();
        for (WeekViewEvent event : events) {
            assertEquals(id, event.getId());
            assertEquals(hour, event.getStartTime().get(Calendar.HOUR_OF_DAY));
            days.add(event.getStartTime().get(Calendar.DAY_OF_WEEK));
        }
        // Calendar.DAY_OF_WEEK constants are compared directly with the day extra, so both days
        // must appear.
        assertTrue(days.contains(day) && days.contains(day == Calendar.MONDAY ? Calendar.TUESDAY : Calendar.MONDAY));

        // the calendar went to the moment's first day: tapping its event opens it; switch it off
        Intent edit = tapEventAt(week, hour);
        // The tap hit the moment's event, because the intent now carries its id instead of a day
        // and hour; -1 would show the tap missed.
        assertEquals(id, edit.getLongExtra(MomentActivity.MOMENT_ID, -1));
        moment = moment(edit);
        ProgramRig.tapRow(moment, R.id.moment_items_list, "Moment off");
        // Confirms the switch-off through the dialog's neutral button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral_button).performClick();
        ProgramRig.screen(moment).findViewById(R.id.moment_back).performClick();
        backToProgram(edit, moment);
        // Checks the stored moment through MomentManager, not only the calendar, so a change that
        // only reached the view would fail here.
        assertFalse(new MomentManager(moment.getContentResolver(), site).getMoment(id).isActive());
        for (WeekViewEvent event : program.get().getProgramViewModel().getEvents())
            assertTrue(event.isDeactivated());

        // remove it
        edit = tapEventAt(week, hour);
        moment = moment(edit);
        ProgramRig.tapRow(moment, R.id.moment_items_list, "Delete the moment");
        // The positive button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button).performClick();
        backToProgram(edit, moment);
        assertTrue(program.get().getProgramViewModel().getEvents().isEmpty());
        // After deletion the manager returns null for the old id.
        assertNull(new MomentManager(moment.getContentResolver(), site).getMoment(id));
    }

    /**
     * The hour shown for an astronomical moment must match MomentUtils for the site's coordinates
     * and stay near the sun time plus the shift; the saved event then starts at that same minute.
     */
    @Test
    public void astronomicalMomentShowsTheSunTimeOfTheSitePosition() {
        Site site = ProgramRig.siteWithShutterAndLight();
        SiteManager sites = new SiteManager(RuntimeEnvironment.getApplication().getContentResolver());
        // The same two values are set as latitude and longitude here and passed below as longitude
        // first, then latitude.
        sites.setSiteLatitude(site.address(), 48856600, site.user());
        sites.setSiteLongitude(site.address(), 2352200, site.user());
        program = Robolectric.buildActivity(ProgramActivity.class).setup();
        // Adding from the toolbar starts the editor without a tapped slot.
        program.get().findViewById(R.id.toolbar_add_moment).performClick();
        Intent add = shadowOf(program.get()).getNextStartedActivityForResult().intent;
        MomentActivity moment = moment(add);

        ProgramRig.tapRow(moment, R.id.moment_items_list, "Astronomical clock on");
        ProgramRig.screen(moment).findViewById(R.id.astronomical_cell).performClick();
        android.view.View clock = ProgramRig.screen(moment).findViewById(R.id.astronomical_clock_view);
        // A tap at the clock's right edge, half way down, moves the cursor and so changes the
        // shift or the sunrise flag held by the editor's moment.
        ProgramRig.tap(clock, clock.getWidth() - 1, clock.getHeight() / 2f);
        AppMoment edited = moment.getMomentViewModel().getMoment();
        // The expected time is computed from the editor's own day, coordinates, sunrise flag and
        // shift, and returned as hour in [0] and minute in [1].
        int[] expected = MomentUtils.getAstronomicalTime(moment.getDayClicked(), 2352200d, 48856600d, edited.isSunrise(), edited.getShift());
        String shown = ((TextView) ProgramRig.screen(moment).findViewById(R.id.hour_textview)).getText().toString();
        assertEquals(MomentUtils.getTimeFromHourOfDay(false, expected[0], expected[1]), shown);
        int sun = edited.isSunrise() ? MomentUtils.getSunriseTime(Calendar.getInstance(), 2352200d, 48856600d)
                : MomentUtils.getSunsetTime(Calendar.getInstance(), 2352200d, 48856600d);
        // Today's sun time plus the shift must lie within 20 minutes of the expected time, which
        // leaves room for the editor's day differing from today; for example a sunset at 1200
        // minutes with shift 30 accepts 1210 to 1250.
        assertEquals(sun + edited.getShift(), expected[0] * 60 + expected[1], 20);

        ProgramRig.screen(moment).findViewById(R.id.back_button).performClick();
        ProgramRig.screen(moment).findViewById(R.id.add_moment_button).performClick();
        // Adding brings up a dialog, and its negative button is pressed before the result goes
        // back.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negatif_button).performClick();
        backToProgram(add, moment);
        WeekViewEvent event = program.get().getProgramViewModel().getEvents().get(0);
        // Both sides are in minutes of the day, so 7:05 compares as 425.
        assertEquals(expected[0] * 60 + expected[1], event.getStartTime().get(Calendar.HOUR_OF_DAY) * 60 + event.getStartTime().get(Calendar.MINUTE));
    }

    /**
     * Suspending until a chosen date and time sends that moment in seconds to the gateway;
     * switching the suspension off sends 0.
     */
    @Test
    public void programIsSuspendedUntilADateThenResumed() {
        ProgramRig.siteWithShutterAndLight();
        program = Robolectric.buildActivity(ProgramActivity.class).setup();
        program.get().findViewById(R.id.toolbar_suspend_program).performClick();
        DeviceFixture.idle();
        // Opening the suspend screen fetches the current suspension first.
        assertTrue(DeviceFixture.lastSent("getSuspendMoment") != null);
        ProgramRig.screen(program.get()).findViewById(R.id.suspend_cell).performClick();
        ProgramRig.screen(program.get()).findViewById(R.id.until_cell).performClick();
        ProgramRig.screen(program.get()).findViewById(R.id.date_cell).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2031, Calendar.MARCH, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramRig.screen(program.get()).findViewById(R.id.hour_cell).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DeviceFixture.idle();
        ProgramRig.screen(program.get()).findViewById(R.id.back_button).performClick();
        DeviceFixture.idle();

        // The expected instant is built in UTC with seconds set to 0 and compared in whole
        // seconds.
        Calendar until = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        until.set(2031, Calendar.MARCH, 14, 9, 30, 0);
        String sent = DeviceFixture.lastSent("putSuspendMoment");
        // the chosen minute; the app keeps the seconds of the moment the dialog opened
        long to = Long.parseLong(sent.replaceAll(".*\\{\"to\":(\\d+)\\}]$", "$1"));
        // The sent time may exceed the chosen minute by 0 to 59 seconds, so 30 seconds into the
        // minute passes and a minute early fails.
        assertTrue(sent, to - until.getTimeInMillis() / 1000 >= 0 && to - until.getTimeInMillis() / 1000 < 60);

        // resume
        program.get().findViewById(R.id.toolbar_suspend_program).performClick();
        ProgramRig.screen(program.get()).findViewById(R.id.suspend_cell).performClick();
        ProgramRig.screen(program.get()).findViewById(R.id.back_button).performClick();
        DeviceFixture.idle();
        // Toggling the suspend cell again and leaving sends a zero end time.
        assertTrue(DeviceFixture.lastSent("putSuspendMoment").endsWith("{\"to\":0}]"));
    }

    /**
     * Dragging the astronomical cursor beyond the clock's right edge must leave the moment on
     * sunset with a shift no greater than 120.
     */
    @Test
    public void astronomicalCursorDraggedPastTheEdgeKeepsTheShiftInRange() {
        ProgramRig.siteWithShutterAndLight();
        program = Robolectric.buildActivity(ProgramActivity.class).setup();
        program.get().findViewById(R.id.toolbar_add_moment).performClick();
        MomentActivity moment = moment(shadowOf(program.get()).getNextStartedActivityForResult().intent);
        ProgramRig.tapRow(moment, R.id.moment_items_list, "Astronomical clock on");
        ProgramRig.screen(moment).findViewById(R.id.astronomical_cell).performClick();
        android.view.View clock = ProgramRig.screen(moment).findViewById(R.id.astronomical_clock_view);

        // a frame is drawn, the window widens the clock and it is drawn again; then the cursor is
        // dragged to the right, past the view's edge, and the next frame is drawn
        draw(clock);
        // The clock is laid out again at twice its width, as a wider window would, so it is drawn
        // once at each size before the drag.
        clock.layout(clock.getLeft(), clock.getTop(), clock.getLeft() + 2 * clock.getWidth(), clock.getBottom());
        draw(clock);
        // The drag runs a sixth of the way down the view.
        float y = clock.getHeight() / 6f;
        long t = android.os.SystemClock.uptimeMillis();
        // getWidth() already returns the doubled width here; with 400 the drag starts at x = 50.
        clock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, clock.getWidth() / 8f, y, 0));
        // Ten moves step (width + 100) / 10 each, so with width 400 the moves go 100, 150 and so
        // on to 550, beyond the right edge by 150.
        for (int k = 1; k <= 10; k++)
            clock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * k, android.view.MotionEvent.ACTION_MOVE, clock.getWidth() / 8f + (clock.getWidth() + 100) * k / 10f, y, 0));
        // The release point equals the last move, width * 9/8 + 100, so the finger does not jump
        // on release.
        clock.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, clock.getWidth() * 9 / 8f + 100, y, 0));
        draw(clock);
        DeviceFixture.idle();

        AppMoment edited = moment.getMomentViewModel().getMoment();
        assertFalse(edited.isSunrise());
        // The shift is passed as the failure message so a broken run shows the value reached.
        assertTrue(String.valueOf(edited.getShift()), edited.getShift() <= 120);
    }

    /**
     * Runs the view's drawing code on a bitmap canvas of its current size; Bitmap.createBitmap
     * throws if the view has a zero width or height, so the view must already be laid out.
     */
    private static void draw(android.view.View view) {
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
