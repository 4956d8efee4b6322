/*
 * Shows and edits a program's suspend setting, held in the view model that the host
 * ProgramActivity owns. A switch or cell turns suspension on or off, two radio buttons choose
 * between suspending indefinitely and suspending until a set moment, and date and time pickers set
 * that moment. Each handler writes into the view model and then calls updateScreen to show or hide
 * the option rows. The view model also calls back through onSuspendChanged. onCreateView must run
 * first because it sets the binding and view model that every handler uses, and onPause persists
 * whatever was edited.
 */
package com.telletor.tydom.app.program.suspend;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.SuspendProgramLayoutBinding;
import com.telletor.tydom.app.program.ProgramActivity;
import com.telletor.tydom.app.viewmodel.ProgramViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SuspendFragment extends Fragment implements ProgramViewModel.SuspendListener {

    private SuspendProgramLayoutBinding binding;
    private List<RadioButton> radioButtons = new ArrayList<>();

    private ProgramViewModel programViewModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = DataBindingUtil.inflate(inflater, R.layout.suspend_program_layout, container, false);
        // The cast requires the host activity to be a ProgramActivity; under any other host this
        // line throws ClassCastException.
        programViewModel = ((ProgramActivity) getActivity()).getProgramViewModel();
        binding.setProgram(programViewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the suspend listener, so later changes in the view model
        // reach onSuspendChanged and refresh the row visibility.
        programViewModel.getSuspendMoment(this);

        ((TextView) view.findViewById(R.id.header_title)).setText(getText(R.string.PROG_SUSPEND_TITLE));

        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // The two buttons form a hand-made radio group: processRadioButtonClick unchecks every
        // entry of this list except the one just checked.
        radioButtons.add(binding.indefinitelyCheckbox);
        radioButtons.add(binding.untilCheckbox);

        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check starts the group logic; the unchecks it causes re-enter this
                    // listener with isChecked false.
                    if (isChecked) {
                        processRadioButtonClick(buttonView);
                    }

                    // This branch runs whether the button was checked or unchecked, keyed only by
                    // which button changed. Example: checking "until" first unchecks
                    // "indefinitely", whose nested call sets indefinitely true and hides the rows;
                    // then the outer call finishes with the "until" branch, setting until true and
                    // showing the rows. The state of the button that was clicked therefore wins.
                    if (buttonView.getId() == binding.indefinitelyCheckbox.getId()) {
                        programViewModel.setSuspendIndefinitely(true);
                        programViewModel.setSuspendUntil(false);
                        binding.dateCell.setVisibility(View.GONE);
                        binding.hourCell.setVisibility(View.GONE);

                    } else if (buttonView.getId() == binding.untilCheckbox.getId()) {
                        programViewModel.setSuspendIndefinitely(false);
                        programViewModel.setSuspendUntil(true);
                        binding.dateCell.setVisibility(View.VISIBLE);
                        binding.hourCell.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        binding.suspendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch passes the negation of the current flag, the opposite of what the
                // cell below passes for the same state.
                onSwitchOrCellClick(!programViewModel.isSuspendActivated());
            }
        });
        binding.suspendCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the current flag makes a tap on the cell toggle suspension: when active
                // it is cleared, and when inactive it is activated.
                onSwitchOrCellClick(programViewModel.isSuspendActivated());
            }
        });
        binding.indefinitelyCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when this option is not already chosen; checking the radio button then
                // runs the listener above, which also clears the until flag and hides the date and
                // hour rows.
                if (!programViewModel.isSuspendIndefinitely()) {
                    programViewModel.setSuspendIndefinitely(true);
                    binding.indefinitelyCheckbox.setChecked(true);
                }
            }
        });
        binding.untilCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!programViewModel.isSuspendUntil()) {
                    programViewModel.setSuspendUntil(true);
                    binding.untilCheckbox.setChecked(true);
                }
            }
        });
        binding.dateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        binding.hourCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog();
            }
        });

        // Sets the first row visibility from the view model before any click happens.
        updateScreen();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Persisting here saves edits each time the screen leaves the foreground, not only when
        // leaving through the back button.
        programViewModel.persistSuspend();
    }

    /**
     * While suspended, the two option rows show, and the date and hour rows show only if "until"
     * is checked. When active with "indefinitely" chosen, the date and hour rows are left as the
     * radio listener set them. When suspension is off, all four rows hide.
     */
    private void updateScreen() {
        if (programViewModel.isSuspendActivated()) {
            binding.indefinitelyCell.setVisibility(View.VISIBLE);
            binding.untilCell.setVisibility(View.VISIBLE);
            if (binding.untilCheckbox.isChecked()) {
                binding.dateCell.setVisibility(View.VISIBLE);
                binding.hourCell.setVisibility(View.VISIBLE);
            }
        } else {
            binding.indefinitelyCell.setVisibility(View.GONE);
            binding.untilCell.setVisibility(View.GONE);
            binding.dateCell.setVisibility(View.GONE);
            binding.hourCell.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons are compared by identity, so only the exact view that fired stays checked.
     */
    private void processRadioButtonClick(CompoundButton buttonView) {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton != buttonView) {
                radioButton.setChecked(false);
            }
        }
    }

    /**
     * A true argument clears suspension and resets the choice to indefinitely, with a zeroed date
     * and time. The true last argument to updateUntilTime is used only here; the time picker
     * passes false. A false argument only marks suspension active and keeps the stored choice and
     * moment.
     */
    public void onSwitchOrCellClick(boolean activate) {
        if (activate) {
            programViewModel.setSuspendActivated(false);

            programViewModel.setSuspendIndefinitely(true);
            programViewModel.setSuspendUntil(false);
            programViewModel.updateUntilDate(0, 0, 0);
            programViewModel.updateUntilTime(0, 0, true);
        } else {
            programViewModel.setSuspendActivated(true);
        }

        updateScreen();
    }

    private void showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.DatePickerTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePickerDialog reports monthOfYear zero-based, with January as 0, and it is
                // passed on unchanged.
                programViewModel.updateUntilDate(year, monthOfYear, dayOfMonth);
            }
        }, programViewModel.getSuspendUntilYear(), programViewModel.getSuspendUntilMonth(), programViewModel.getSuspendUntilDayOfMonth());
        // Earlier days cannot be picked. The minimum is the current time less 10000 ms, that is
        // ten seconds.
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 10000);
        datePickerDialog.show();
    }

    private void showTimePickerDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.TimePickerTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay is always 0 to 23, whether the dialog displays 12-hour or 24-hour
                // format.
                programViewModel.updateUntilTime(hourOfDay, minute, false);
            }
        }, programViewModel.getSuspendUntilHourOfDay(), programViewModel.getSuspendUntilMinute(), DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }

    /**
     * Called by the view model once this fragment is registered in onViewCreated; it only
     * refreshes row visibility.
     */
    @Override
    public void onSuspendChanged() {
        updateScreen();
    }
}
