/*
 * Shows the program's moments in a WeekView calendar and lets the user open them in MomentActivity
 * to create, edit or delete them. Moments come from the ProgramViewModel held by the hosting
 * ProgramActivity. The WeekView pulls its events through onMonthChange, which either loads the
 * moments or applies the change that onActivityResult recorded in actionMoment and idMoment.
 * Tapping a day header switches to a one-day view, and the back button brings back the three-day
 * view (seven on tablets). Creating a moment first checks the total, per-day and same-hour limits.
 */
package com.telletor.tydom.app.program;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.program.moment.MomentActivity;
import com.telletor.tydom.app.viewmodel.ProgramViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.app.widgets.calendarview.MonthLoader;
import com.telletor.tydom.app.widgets.calendarview.WeekView;
import com.telletor.tydom.app.widgets.calendarview.WeekViewEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProgramFragment extends Fragment implements WeekView.EmptyViewLongPressListener, WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewClickListener, WeekView.DayClickListener, ProgramViewModel.SuspendListener {

    /**
     * These values match Calendar.DAY_OF_WEEK (SUNDAY 1 through SATURDAY 7), so getNameOfDay can
     * map a day from a Calendar straight to its name.
     */
    private static int MONDAY = 2;
    private static int TUESDAY = 3;
    private static int WEDNESDAY = 4;
    private static int THURSDAY = 5;
    private static int FRIDAY = 6;
    private static int SATURDAY = 7;
    private static int SUNDAY = 1;

    private WeekView weekView;

    private ProgramViewModel programViewModel;

    /**
     * Holds the day opened in the one-day view. showMultipleDays uses it to place the multi-day
     * view and then sets it back to null.
     */
    private Calendar singleDayClicked;
    private boolean onTablet;
    /**
     * Records the change that MomentActivity reported, waiting to be applied by onMonthChange.
     * onPause, onDayClick and showMultipleDays reset it to None.
     */
    private ActionMoment actionMoment = ActionMoment.None;
    /**
     * Id of the moment returned by MomentActivity, or -1 when there is none.
     */
    private long idMoment = -1;

    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

    private CustomDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.program_layout, container, false);
        // The view model is taken from the activity, so this fragment must be hosted by
        // ProgramActivity. The next call registers this fragment as the suspend listener that
        // receives onSuspendChanged.
        if (programViewModel == null) {
            programViewModel = ((ProgramActivity) getActivity()).getProgramViewModel();
        }
        programViewModel.getSuspendMoment(this);

        onTablet = getResources().getBoolean(R.bool.is_on_tablet);

        return v;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        weekView = (WeekView) (rootView).findViewById(R.id.weekView);
        weekView.setOnEventClickListener(this);
        weekView.setOnDayClickListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);
        weekView.setEmptyViewClickListener(this);
        weekView.setEmptyViewLongPressListener(this);

        // The visible day count must be set first, because the weekend check below reads
        // getNumberOfVisibleDays.
        showMultipleDays();

        if(!onTablet) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // On a weekend with three visible days, start from Friday so the whole weekend is shown
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY || weekView.getNumberOfVisibleDays() != 3) {
                weekView.goToToday();
            } else {
                // Moves back to Friday so that Friday, Saturday and Sunday all show. A Sunday
                // moves back 2 days and a Saturday 1 day.
                calendar.add(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? -2 : -1);
                weekView.goToDate(calendar);
            }
        }

        weekView.goToHour(Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code tells which screen sent the result. Code 1000, from
        // startMomentActivity, counts only an add. Code 1001, from onEventClick, counts an edit or
        // a removal. Any other pairing leaves actionMoment unchanged, but the id is still read.
        if (data != null) {
            if (requestCode == 1000 && resultCode == MomentActivity.CODE_MOMENT_ADD) {
                actionMoment = ActionMoment.Add;
            } else if (requestCode == 1001 && resultCode == MomentActivity.CODE_MOMENT_EDIT) { // Moment Edition
                actionMoment = ActionMoment.Edit;
            } else if (requestCode == 1001 && resultCode == MomentActivity.CODE_MOMENT_REMOVE) { // Moment Delete
                actionMoment = ActionMoment.Remove;
            }

            idMoment = data.getLongExtra("id", -1);
            if (idMoment != -1) {

                // On a tablet the date is kept. A removed moment is never navigated to, since it
                // no longer exists.
                Calendar gotoDate = programViewModel.getGoToDateFromMoment(idMoment, weekView.getNumberOfVisibleDays());

                if (!onTablet && actionMoment != ActionMoment.Remove)
                    weekView.goToDate(gotoDate);

                if (actionMoment != ActionMoment.Remove)
                    weekView.goToHour(programViewModel.getGoToHourFromMoment(idMoment, gotoDate));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the WeekView to refresh after coming back, for instance from MomentActivity, whose
        // result onActivityResult has already recorded.
        weekView.notifyDatasetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing here means a recorded change applies only until the fragment leaves the screen.
        // Later onMonthChange calls then take the None branch.
        actionMoment = ActionMoment.None;
        idMoment = -1;
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {

        // The loaded flag lives on the activity. Resetting it, as onEventClick and
        // onSuspendChanged do, makes the next call reload the moments. Once loaded, the pending
        // change is applied instead; an edit removes the event and then adds it again under the
        // same id. Both paths return the view model's whole event list.
        if (!((ProgramActivity) getActivity()).isEventsLoaded()) {
            programViewModel.loadMoments(newYear, newMonth);
            ((ProgramActivity) getActivity()).setEventsLoaded(true);
        } else {
            switch (actionMoment) {
                case None:
                    weekView.notifyDatasetChanged();
                    break;
                case Add:
                    programViewModel.addEvent(getActivity(), idMoment, newYear, newMonth);
                    break;
                case Edit:
                    programViewModel.removeEvent(idMoment);
                    programViewModel.addEvent(getActivity(), idMoment, newYear, newMonth);
                    break;
                case Remove:
                    programViewModel.removeEvent(idMoment);
                    break;
            }
        }

        return programViewModel.getEvents();
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {

        // When the clicked moment no longer exists in the view model, the moments are reloaded and
        // the flag is reset, so the next onMonthChange loads them again.
        if (programViewModel.isMomentExist(event.getMoment().getId())) {
            Intent intent = new Intent(getActivity(), MomentActivity.class);

            intent.putExtra("id", event.getMoment().getId());
            // Passes the day of week (1–7) of the event's start, not a date.
            intent.putExtra("dayClicked", event.getStartTime().get(Calendar.DAY_OF_WEEK));

            startActivityForResult(intent, 1001);
        } else {
            programViewModel.reloadMoments();
            ((ProgramActivity) getActivity()).setEventsLoaded(false);
            weekView.notifyDatasetChanged();
        }
    }

    @Override
    public void onEmptyViewLongPress(Calendar time) {

    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        // The minute is always 0, so a tap on an empty slot starts a moment on the whole hour.
        startMomentActivity(time.get(Calendar.DAY_OF_WEEK), time.get(Calendar.HOUR_OF_DAY), 0);
    }


    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onDayClick(Calendar day) {

        actionMoment = ActionMoment.None;

        singleDayClicked = day;
        // Switches to a one-day view of the tapped day. The back button handler returns to the
        // multi-day view through showMultipleDays.
        weekView.setNumberOfVisibleDays(1);
        weekView.goToDate(day);

        ((ProgramActivity) getContext()).activateBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMultipleDays();
            }
        });
    }

    public void showMultipleDays() {

        actionMoment = ActionMoment.None;

        ((ProgramActivity) getContext()).activateMenuButton();
        // Tablets show a whole week and skip the repositioning below.
        if (onTablet) {
            weekView.setNumberOfVisibleDays(7);
        } else {
            weekView.setNumberOfVisibleDays(3);

            // Applies the same Friday shift as onViewCreated to the day last opened. For example,
            // returning from a Sunday shows Friday to Sunday. The Calendar is changed in place and
            // then dropped.
            if (singleDayClicked != null) {
                if (singleDayClicked.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || singleDayClicked.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    singleDayClicked.add(Calendar.DAY_OF_MONTH, singleDayClicked.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? -2 : -1);

                weekView.goToDate(singleDayClicked);
            }
        }
        singleDayClicked = null;
    }

    public void startMomentActivity(int day, int hourOfDay, int minute) {

        // The limits are checked in order: total, then per day, then same hour. The first one
        // reached shows a dialog and stops, so no MomentActivity starts. Each limit is an integer
        // read from a theme attribute.
        if (programViewModel.getNumberOfMomentsInProgrammation() >= AppUtils.getAttrInteger(getContext(), R.attr.moment_total_limit)) {
            createDialog(getString(R.string.PROG_MOMENT_POPUP_LIMIT_TITLE), getString(R.string.PROG_MOMENT_POPUP_TOTAL_LIMIT_MESSAGE), getString(R.string.COMMON_OK));
        } else if (programViewModel.getNumberOfMomentsInDay(day) >= AppUtils.getAttrInteger(getContext(), R.attr.moment_day_limit)) {
            createDialog(getString(R.string.PROG_MOMENT_POPUP_LIMIT_TITLE), getString(R.string.PROG_MOMENT_POPUP_DAY_LIMIT_MESSAGE), getString(R.string.COMMON_OK));
        } else if (programViewModel.getNumberOfMomentsInDaySameHour(day, hourOfDay, minute) >= AppUtils.getAttrInteger(getContext(), R.attr.moment_day_same_hour_limit)) {
            createDialog(getString(R.string.PROG_MOMENT_POPUP_LIMIT_TITLE), getString(R.string.PROG_MOMENT_POPUP_SAME_HOUR_LIMIT_MESSAGE, getNameOfDay(day)), getString(R.string.COMMON_OK));
        } else {
            Intent intent = new Intent(getActivity(), MomentActivity.class);
            // The same day-of-week value goes in both "day" and "dayClicked".
            intent.putExtra("day", day);
            intent.putExtra("dayClicked", day);
            intent.putExtra("hourOfDay", hourOfDay);
            intent.putExtra("minute", minute);
            startActivityForResult(intent, 1000);
        }

    }

    /**
     * The dialog is kept in a field so that the neutral button's callback can dismiss it. The
     * other two buttons do nothing.
     */
    private void createDialog(String title, String message, String button){
        dialog = new CustomDialog(getActivity(), title,
                message, button,
                new CustomDialog.OnClickButtonDialogListener() {

                    @Override
                    public void OnPositifButtonDialogClick() {

                    }
                    @Override
                    public void OnNeutralButtonDialogClick() {
                        dialog.dismiss();
                    }
                    @Override
                    public void OnNegatifButtonDialogClick() {

                    }
                });

        dialog.show();
    }

    /**
     * Maps a DAY_OF_WEEK value to its localized name in lower case. A value outside 1–7 gives an
     * empty string.
     */
    private String getNameOfDay(int day) {
        String nameDays = "";

        if (MONDAY == day)
            nameDays = getString(R.string.DAY_MONDAY).toLowerCase();
        if (TUESDAY == day)
            nameDays = getString(R.string.DAY_TUESDAY).toLowerCase();
        if (WEDNESDAY == day)
            nameDays = getString(R.string.DAY_WEDNESDAY).toLowerCase();
        if (THURSDAY == day)
            nameDays = getString(R.string.DAY_THURSDAY).toLowerCase();
        if (FRIDAY == day)
            nameDays += getString(R.string.DAY_FRIDAY).toLowerCase();
        if (SATURDAY == day)
            nameDays += getString(R.string.DAY_SATURDAY).toLowerCase();
        if (SUNDAY == day)
            nameDays += getString(R.string.DAY_SUNDAY).toLowerCase();

        return nameDays;
    }

    @Override
    public void onSuspendChanged() {
        // This guard covers a call that arrives before the view exists. The activity check covers
        // a fragment no longer attached. Either way the flag is reset and the view refreshed only
        // when all of these are present.
        if (weekView != null && programViewModel != null) {
            programViewModel.reloadMoments();
            ProgramActivity activity = (ProgramActivity) getActivity();
            if (activity != null) {
                activity.setEventsLoaded(false);
                weekView.notifyDatasetChanged();
            }
        }
    }

    /**
     * The pending change that onMonthChange applies to the event list. None just refreshes the
     * view.
     */
    private enum ActionMoment {
        None,
        Add,
        Edit,
        Remove
    }
}
