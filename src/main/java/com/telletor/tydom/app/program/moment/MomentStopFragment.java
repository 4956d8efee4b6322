/*
 * Edits an optional stop time for a moment, held in the host activity's MomentViewModel, which is
 * also bound to the layout. A switch marks whether a stop time is used, and the hour cell opening
 * the time picker is visible only while that switch is on. Turning the switch on when the model
 * has no stop time enabled seeds the stop time with the device's current time. Leaving through the
 * back button with the switch off resets the stop time in the model.
 */
package com.telletor.tydom.app.program.moment;

import android.app.TimePickerDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.MomentStopLayoutBinding;
import com.telletor.tydom.app.viewmodel.MomentViewModel;

import java.util.Calendar;

public class MomentStopFragment extends Fragment {
    private MomentViewModel momentViewModel;
    /**
     * Looked up by id in onViewCreated; updateScreen and the cell click handler rely on it being
     * set there first.
     */
    private SwitchCompat stopSwitch;
    private MomentStopLayoutBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding =
                DataBindingUtil.inflate(inflater, R.layout.moment_stop_layout, container, false);

        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();
        binding.setMoment(momentViewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Set the header title
        TextView titleTextView = (TextView) view.findViewById(R.id.header_title);
        titleTextView.setText(getString(R.string.PROG_MOMENT_ASTRO_STOP_TITLE));

        //Set the stop switch
        View stopCell = view.findViewById(R.id.stop_cell);
        stopSwitch = (SwitchCompat) view.findViewById(R.id.stop_switch);

        //Set the back button
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop time is cleared only on leaving, so the time entered earlier survives
                // switching off and on again while this screen is open.
                if (!binding.stopSwitch.isChecked()) {
                    momentViewModel.resetStopTime();
                }
                getActivity().onBackPressed();
            }
        });

        // Update screen
        stopSwitch.setChecked(momentViewModel.isStopTimeEnable());
        // The switch is set from the model before updateScreen runs, so an existing stop time is
        // shown without being overwritten by the current time.
        updateScreen();

        //Toggle the stop switch when its cell is clicked
        stopCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stopSwitch.isChecked()) {
                    stopSwitch.setChecked(false);
                } else {
                    stopSwitch.setChecked(true);
                }
                // Refreshing after the toggle shows or hides the hour cell and, when switching on,
                // may seed the stop time.
                updateScreen();
            }
        });

        binding.hourCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });
    }

    private void updateScreen() {
        if (stopSwitch.isChecked()) {
            binding.hourCell.setVisibility(View.VISIBLE);
            // The current hour and minute are written only when the model does not report an
            // enabled stop time, so a time already set is kept.
            if (!momentViewModel.isStopTimeEnable()) {
                Calendar c = Calendar.getInstance();
                momentViewModel.setStopTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            }
        } else {
            // INVISIBLE hides the cell but keeps its space in the layout.
            binding.hourCell.setVisibility(View.INVISIBLE);
        }
    }

    private void showTimePickerDialog() {
        // The picker opens on the model's stored stop hour and minute, in 12- or 24-hour mode
        // following the device setting. Only a confirmed choice writes to the model, so cancelling
        // leaves it unchanged.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.TimePickerTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                momentViewModel.setStopTime(hour, minute);
            }
        }, momentViewModel.getStopHourOfDay(), momentViewModel.getStopMinute(), DateFormat.is24HourFormat(getContext()));

        timePickerDialog.show();
    }

}
