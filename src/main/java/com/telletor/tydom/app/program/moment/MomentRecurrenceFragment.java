/*
 * Lets the user choose on which weekdays a moment recurs, using seven day checkboxes plus an
 * all-days checkbox, each with a clickable cell that toggles it. The checked days are loaded from
 * the host activity's MomentViewModel when the view is created, and are written back only when the
 * back button is pressed. onCheckedChanged is the single handler for all eight checkboxes. It
 * keeps the all-days box in step with the seven day boxes and makes sure at least one day stays
 * checked. It detaches itself while it changes boxes, so its own changes do not call it again.
 */
package com.telletor.tydom.app.program.moment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.databinding.MomentRecurrenceLayoutBinding;
import com.telletor.tydom.app.viewmodel.MomentViewModel;

import java.util.ArrayList;

public class MomentRecurrenceFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared with the host activity; this fragment reads the recurrence once on view creation and
     * writes it only from the back button, so toggles made here are not stored until then.
     */
    private MomentViewModel momentViewModel;
    private MomentRecurrenceLayoutBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding =
                DataBindingUtil.inflate(inflater, R.layout.moment_recurrence_layout, container, false);

        // The host must be a MomentActivity, otherwise this cast throws ClassCastException.
        momentViewModel = ((MomentActivity) getActivity()).getMomentViewModel();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set the header title
        TextView titleTextView = (TextView) view.findViewById(R.id.header_title);
        titleTextView.setText(getString(R.string.PROG_MOMENT_RECURRENCE_TITLE));

        //Set the back button
        view.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day list is rebuilt from the checkbox states at the moment of the click, so
                // whatever is checked on screen is what gets saved.
                momentViewModel.setRecurrence(getDaysRecurrence());
                getActivity().onBackPressed();
            }
        });

        //Set days recurrence
        checkDaysRecurrence(momentViewModel.getRecurrence());
        // The listener is attached only after the saved days have been applied, so restoring the
        // initial state does not run onCheckedChanged and cannot alter the restored selection.
        setCheckChangeListener(this);
        setCellClickListener();
    }

    /**
     * CompoundButton.setChecked notifies the listener whenever the state changes, so every
     * setChecked call below would re-enter this method unless the listener were removed first and
     * put back at the end.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        //Remove listener to avoid a loop
        setCheckChangeListener(null);

        //Check all days manually
        if (compoundButton.getId() == binding.allDayCheckbox.getId() && (binding.allDayCheckbox.isPressed() || binding.allDayCell.isPressed())) {
            // This branch runs only while the all-days checkbox or its cell reports being pressed;
            // checking it checks every day, and unchecking it clears every box.
            if (b) {
                setAllCheck(true);
            } else {
                setAllCheck(false);
                // After clearing, only the activity's clicked day is checked again, so unchecking
                // all days still leaves exactly one day selected.
                ArrayList<Integer> currentDays = new ArrayList();
                // Maps the activity's value onto the 1 to 7 Monday-to-Sunday constants: a value of
                // 2 gives 1 (MONDAY), and a value of 1 gives 0, which is mapped to 7 (SUNDAY).
                int dayClicked = ((MomentActivity) getActivity()).getDayClicked() - 1;
                currentDays.add(dayClicked == 0 ? 7 : dayClicked);
                checkDaysRecurrence(currentDays);
            }
        }

        //Check all days
        if (getDaysRecurrence().size() == 7) {
            // Runs after any change, so checking the seventh day by hand also checks all-days, and
            // unchecking any single day unchecks it.
            binding.allDayCheckbox.setChecked(true);
        } else {
            binding.allDayCheckbox.setChecked(false);
        }

        //Check at least one day
        if (getDaysRecurrence().size() == 0) {
            // If the change left no day checked, the box that triggered it is checked again. For
            // example, with only Tuesday checked, unchecking Tuesday re-checks it. If the event
            // came from the all-days box, nothing is re-checked here.
            if (compoundButton.getId() == binding.mondayCheckbox.getId()) {
                binding.mondayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.tuesdayCheckbox.getId()) {
                binding.tuesdayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.wednesdayCheckbox.getId()) {
                binding.wednesdayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.thursdayCheckbox.getId()) {
                binding.thursdayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.fridayCheckbox.getId()) {
                binding.fridayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.saturdayCheckbox.getId()) {
                binding.saturdayCheckbox.setChecked(true);
            } else if (compoundButton.getId() == binding.sundayCheckbox.getId()) {
                binding.sundayCheckbox.setChecked(true);
            }
        }

        //Replace the listener
        setCheckChangeListener(this);
    }

    /**
     * Returns the checked days as MomentUtils constants, always in Monday-to-Sunday order, with no
     * duplicates; it returns an empty list when nothing is checked.
     */
    private ArrayList<Integer> getDaysRecurrence() {
        ArrayList<Integer> days = new ArrayList();
        if (binding.mondayCheckbox.isChecked()) {
            days.add(MomentUtils.MONDAY);
        }
        if (binding.tuesdayCheckbox.isChecked()) {
            days.add(MomentUtils.TUESDAY);
        }
        if (binding.wednesdayCheckbox.isChecked()) {
            days.add(MomentUtils.WEDNESDAY);
        }
        if (binding.thursdayCheckbox.isChecked()) {
            days.add(MomentUtils.THURSDAY);
        }
        if (binding.fridayCheckbox.isChecked()) {
            days.add(MomentUtils.FRIDAY);
        }
        if (binding.saturdayCheckbox.isChecked()) {
            days.add(MomentUtils.SATURDAY);
        }
        if (binding.sundayCheckbox.isChecked()) {
            days.add(MomentUtils.SUNDAY);
        }
        return days;
    }

    /**
     * Only ever checks boxes and never unchecks them, so the given days are added to the current
     * selection. Duplicate or unknown values have no effect. An empty list changes no day box, and
     * the all-days box is then recomputed from whatever is checked.
     */
    private void checkDaysRecurrence(ArrayList<Integer> checkedDays) {
        if (checkedDays.contains(MomentUtils.MONDAY)) {
            binding.mondayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.TUESDAY)) {
            binding.tuesdayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.WEDNESDAY)) {
            binding.wednesdayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.THURSDAY)) {
            binding.thursdayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.FRIDAY)) {
            binding.fridayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.SATURDAY)) {
            binding.saturdayCheckbox.setChecked(true);
        }
        if (checkedDays.contains(MomentUtils.SUNDAY)) {
            binding.sundayCheckbox.setChecked(true);
        }

        //Check all days
        if (getDaysRecurrence().size() == 7) {
            binding.allDayCheckbox.setChecked(true);
        } else {
            binding.allDayCheckbox.setChecked(false);
        }
    }

    /**
     * Each cell toggles its own checkbox. When the listener is attached, that toggle runs
     * onCheckedChanged exactly as a direct tap on the box would.
     */
    private void setCellClickListener() {
        binding.mondayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.mondayCheckbox.setChecked(!binding.mondayCheckbox.isChecked());
            }
        });
        binding.tuesdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.tuesdayCheckbox.setChecked(!binding.tuesdayCheckbox.isChecked());
            }
        });
        binding.wednesdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.wednesdayCheckbox.setChecked(!binding.wednesdayCheckbox.isChecked());
            }
        });
        binding.thursdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.thursdayCheckbox.setChecked(!binding.thursdayCheckbox.isChecked());
            }
        });
        binding.fridayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.fridayCheckbox.setChecked(!binding.fridayCheckbox.isChecked());
            }
        });
        binding.saturdayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.saturdayCheckbox.setChecked(!binding.saturdayCheckbox.isChecked());
            }
        });
        binding.sundayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.sundayCheckbox.setChecked(!binding.sundayCheckbox.isChecked());
            }
        });
        binding.allDayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.allDayCheckbox.setChecked(!binding.allDayCheckbox.isChecked());
            }
        });
    }

    /**
     * Passing null detaches the handler from all eight checkboxes at once, and passing this
     * reattaches it.
     */
    private void setCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        binding.mondayCheckbox.setOnCheckedChangeListener(listener);
        binding.tuesdayCheckbox.setOnCheckedChangeListener(listener);
        binding.wednesdayCheckbox.setOnCheckedChangeListener(listener);
        binding.thursdayCheckbox.setOnCheckedChangeListener(listener);
        binding.fridayCheckbox.setOnCheckedChangeListener(listener);
        binding.saturdayCheckbox.setOnCheckedChangeListener(listener);
        binding.sundayCheckbox.setOnCheckedChangeListener(listener);
        binding.allDayCheckbox.setOnCheckedChangeListener(listener);
    }

    /**
     * The all-days box is set as well, so callers get a consistent state without a separate sync
     * step.
     */
    private void setAllCheck(boolean bool) {
        binding.mondayCheckbox.setChecked(bool);
        binding.tuesdayCheckbox.setChecked(bool);
        binding.wednesdayCheckbox.setChecked(bool);
        binding.thursdayCheckbox.setChecked(bool);
        binding.fridayCheckbox.setChecked(bool);
        binding.saturdayCheckbox.setChecked(bool);
        binding.sundayCheckbox.setChecked(bool);
        binding.allDayCheckbox.setChecked(bool);
    }
}
