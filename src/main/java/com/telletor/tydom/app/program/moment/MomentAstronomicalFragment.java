/*
 * Runs the astronomical-time screen of the moment editor and writes each clock cursor move into
 * the MomentViewModel shared through MomentActivity. It computes sunrise and sunset for the
 * selected site on the relevant day and hands them to the clock view. When the moment has a
 * recurrence and astronomical time is on, it also restores the saved sunrise choice and offset.
 * Tapping the cell toggles the switch, which shows or hides the clock and the stop cell, and
 * leaving with the switch off resets the astronomical time. onCreateView must run first because it
 * sets the binding and view model that onViewCreated uses.
 */
package com.telletor.tydom.app.program.moment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.MomentAstronomicalLayoutBinding;
import com.telletor.tydom.app.viewmodel.MomentViewModel;
import com.telletor.tydom.app.widgets.astronomicalclockview.AstronomicalClockView;
import com.telletor.tydom.app.widgets.calendarview.WeekViewUtil;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.Calendar;
import java.util.Locale;

/**
 * Moment fragment with data.
 */
public class MomentAstronomicalFragment extends Fragment implements AstronomicalClockView.OnCursorMoveListener {

    private MomentViewModel momentViewModel;
    private MomentAstronomicalLayoutBinding binding;
    private int sunriseTime;
    private int sunsetTime;
    private SwitchCompat astronomicalSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.moment_astronomical_layout, container, false);
        // The host must be a MomentActivity; sharing its view model is what carries the edits made
        // here to the rest of the editor.
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();
        binding.setMoment(momentViewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.header_title)).setText(getString(R.string.PROG_MOMENT_ASTRO_TITLE));

        View astronomicalCell = view.findViewById(R.id.astronomical_cell);
        astronomicalSwitch = view.findViewById(R.id.astronomical_switch);
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch off, the stored astronomical time is cleared on the way out;
                // with it on, the values set through onCursorMove are kept.
                if (!binding.astronomicalSwitch.isChecked()) {
                    momentViewModel.resetAstronomicalTime();
                }
                getActivity().onBackPressed();
            }
        });

        // The switch is set from the view model before updateScreen, so the clock's visibility
        // matches the stored state when the screen opens.
        astronomicalSwitch.setChecked(momentViewModel.isAstronomicalTimeEnable());
        updateScreen();

        astronomicalCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (astronomicalSwitch.isChecked() == true) {
                    astronomicalSwitch.setChecked(false);
                } else {
                    astronomicalSwitch.setChecked(true);
                }
                updateScreen();
            }
        });

        // By default the sun times are computed for the current date.
        Calendar sunriseCalendar = Calendar.getInstance(Locale.getDefault());

        // For a recurring moment the date comes from WeekViewUtil, using Monday and the day
        // clicked in the activity.
        if (!momentViewModel.getRecurrence().isEmpty()) {
            sunriseCalendar = WeekViewUtil.getDayOfCurrentWeek(Calendar.MONDAY, ((MomentActivity) getActivity()).getDayClicked());

            // Only a recurring moment with astronomical time enabled gets its saved sunrise choice
            // and offset restored; otherwise the clock view keeps its own initial values.
            if (momentViewModel.isAstronomicalTimeEnable()) {
                binding.astronomicalClockView.setInitialSunrise(momentViewModel.isSunrise());
                binding.astronomicalClockView.setInitialOffset(momentViewModel.getOffset());
            }
        }

        Site.WithUser site = new SiteManager(getContext().getContentResolver()).getSelectedSite();

        // These stay null when no site is selected, and the nulls are passed on to MomentUtils as
        // they are.
        Double longitude = null;
        Double latitude = null;

        if (site != null) {
            longitude = site.site().longitude();
            latitude = site.site().latitude();
        }

        sunriseTime = MomentUtils.getSunriseTime(sunriseCalendar, longitude, latitude);
        sunsetTime = MomentUtils.getSunsetTime(sunriseCalendar, longitude, latitude);

        binding.astronomicalClockView.setOnCursorMoveListener(this);
        binding.astronomicalClockView.setSunrise(sunriseTime);
        binding.astronomicalClockView.setSunset(sunsetTime);

        binding.stopCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the stop screen and adds it to the back stack, so going back returns to
                // this screen.
                MomentStopFragment momentAlarmDaysFragment = new MomentStopFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.settings_back_enter, R.anim.settings_exit, R.anim.settings_popenter,
                        R.anim.settings_popexit)
                        .replace(R.id.fragment_container, momentAlarmDaysFragment)
                        .addToBackStack(momentAlarmDaysFragment.getTag())
                        .commit();
            }
        });
    }

    /**
     * INVISIBLE hides the clock and stop cell while keeping their layout space.
     */
    private void updateScreen() {
        if (astronomicalSwitch.isChecked()) {
            binding.astronomicalClockLayout.setVisibility(View.VISIBLE);
            binding.stopCell.setVisibility(View.VISIBLE);
        } else {
            binding.astronomicalClockLayout.setVisibility(View.INVISIBLE);
            binding.stopCell.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCursorMove(boolean value, int position) {
        // Each cursor move is written straight into the view model, with no local copy kept.
        momentViewModel.setAstronomicalTime(value, position);
    }

}
