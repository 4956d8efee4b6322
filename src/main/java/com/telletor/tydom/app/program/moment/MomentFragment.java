/*
 * Builds the moment summary screen as a list of MomentItem rows from the shared MomentViewModel:
 * name, colour, hour, astronomical clock, recurrence, equipment count and actions. In edit mode it
 * also adds a deactivation switch, a remove row and a save-and-back button, and it hides cancel
 * and add. MomentAdapter shows the rows and sends row clicks to the hosting MomentActivity. The
 * hour row is kept in timeItem so the time picker can rewrite its text later. Switch changes come
 * back through onSwitchCheckedChanged, which stores the inverse as the activation state.
 */
package com.telletor.tydom.app.program.moment;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.MomentViewModel;
import com.telletor.tydom.app.widgets.CustomDialog;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public class MomentFragment extends Fragment implements MomentAdapter.OnSwitchCheckedChangedListener {

    private MomentViewModel momentViewModel;

    private MomentAdapter momentAdapter;

    /**
     * The hour row, kept so onTimeSet can replace its text and refresh the adapter without
     * rebuilding the list.
     */
    private MomentItem timeItem;

    /**
     * Held in a field so its own neutral-button listener can dismiss it.
     */
    private CustomDialog desactivatedMomentDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.moment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Declared final so the anonymous click listeners below can capture it.
        final MomentActivity momentActivity = ((MomentActivity) getActivity());
        momentViewModel = momentActivity.getMomentViewModel();

        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_button);
        TextView addMomentButton = (TextView) view.findViewById(R.id.add_moment_button);

        // Edit mode swaps the cancel and add buttons for the back area, whose click saves changes.
        if (((MomentActivity) getActivity()).isEditMode()) {
            view.findViewById(R.id.moment_back).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.moment_back_button_image)).setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            addMomentButton.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.settings_text_item)).setText(momentViewModel.getName());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                momentActivity.onCancelClicked(v);
            }
        });

        addMomentButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                momentActivity.onAddClicked(v);
            }
        });

        // This area is made visible only in the edit-mode branch above; a click hands saving to
        // the activity.
        view.findViewById(R.id.moment_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                momentActivity.onSaveChanges(v);
            }
        });

        ArrayList<MomentItem> momentItems = new ArrayList<>();
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_NAME, MomentItem.TYPE_ITEM, getString(R.string.SETTINGS_NAME), null,
                momentViewModel.getName()));
        // The colour is boxed as a Long because the data-view row takes its value from the Object
        // data field.
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_COLOR, MomentItem.TYPE_ITEM_DATA_VIEW, getString(R.string.PROG_MOMENT_CELL_COLOR), null,
                Long.valueOf(momentViewModel.getColor())));

        if (((MomentActivity) getActivity()).isEditMode()) {
            momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_SECTION, MomentItem.TYPE_SECTION_EMPTY, ""));
            // The switch shows the inverse of activation: an activated moment gives Boolean false,
            // so the switch is off until the user deactivates it.
            momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_DEACTIVATION, MomentItem.TYPE_ITEM_DATA_SWITCH, getString(R.string.PROG_MOMENT_CELL_DEACTIVATE),
                    null, Boolean.valueOf(!momentViewModel.isActivated())));
        }

        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_SECTION_HOUR, MomentItem.TYPE_SECTION, getString(R.string.PROG_MOMENT_CELL_HOUR)));

        // Both stay null when no site is selected, and are passed as null to getAstronomicalTime.
        Double longitude = null, latitude = null;
        // Follows the device's 24-hour setting and is used to format the fixed hour below.
        boolean format = android.text.format.DateFormat.is24HourFormat(getContext());

        if (momentViewModel.isAstronomicalTimeEnable()) {
            SiteManager siteManager = new SiteManager(getContext().getContentResolver());
            Site.WithUser selectedSite = siteManager.getSelectedSite();
            if(selectedSite != null) {
                longitude = selectedSite.site().longitude();
                latitude = selectedSite.site().latitude();
            }

            // Computed for the day clicked in the activity from the site position, the sunrise or
            // sunset choice and the stored offset.
            int[] h = MomentUtils.getAstronomicalTime(((MomentActivity) getActivity()).getDayClicked(), longitude, latitude, momentViewModel.isSunrise(), momentViewModel.getOffset());

            // The astronomical row uses TYPE_ITEM_NO_ARROW and, since the astronomical flag is
            // already true here, shows the sunrise or sunset label with its offset.
            timeItem = new MomentItem(MomentActivity.ID_MOMENT_ITEM_HOUR, MomentItem.TYPE_ITEM_NO_ARROW, getString(R.string.PROG_MOMENT_CELL_HOUR), null,
                    momentViewModel.isAstronomicalTimeEnable() ? getTimeOffsetSunriseOrSunset() : MomentUtils.getTimeFromHourOfDay(format, h[0], h[1]));
            momentItems.add(timeItem);
        } else {
            // A fixed time uses TYPE_ITEM, so the row can be tapped, and shows the stored hour and
            // minute formatted for the device.
            timeItem = new MomentItem(MomentActivity.ID_MOMENT_ITEM_HOUR, MomentItem.TYPE_ITEM, getString(R.string.PROG_MOMENT_CELL_HOUR), null,
                    MomentUtils.getTimeFromHourOfDay(format, momentViewModel.getMomentHourOfDay(), momentViewModel.getMomentMinute()));
            momentItems.add(timeItem);
        }
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_ASTRONOMICAL, MomentItem.TYPE_ITEM, getString(R.string.PROG_MOMENT_CELL_ASTRO_CLOCK), null,
                momentViewModel.isAstronomicalTimeEnable()? getString(R.string.COMMON_ACTIVATE): getString(R.string.COMMON_DEACTIVATE)));
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_RECURRENCE, MomentItem.TYPE_ITEM, getString(R.string.PROG_MOMENT_CELL_RECURRENCE), null,
                getRecurrence(momentViewModel.getRecurrence())));
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_SECTION_EQUIPMENTS, MomentItem.TYPE_SECTION, getString(R.string.PROG_MOMENT_CELL_EQUIPMENTS)));
        // The data is the count of selected equipment, boxed as an Integer.
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_EQUIPMENTS, MomentItem.TYPE_ITEM, getString(R.string.PROG_MOMENT_CELL_SELECT_EQUIPMENTS), null,
                Integer.valueOf(momentViewModel.getNumberOfSelectedEquipments())));
        momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_ACTIONS, MomentItem.TYPE_ITEM_NO_DATA, getString(R.string.PROG_MOMENT_CELL_ACTIONS), null));
        if (((MomentActivity) getActivity()).isEditMode()) {
            momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_SECTION, MomentItem.TYPE_SECTION_EMPTY, ""));
            momentItems.add(new MomentItem(MomentActivity.ID_MOMENT_ITEM_REMOVE, MomentItem.TYPE_ITEM_NO_DATA, getString(R.string.PROG_MOMENT_CELL_REMOVE_MOMENT), null));
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.moment_items_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cast requires the host activity to implement OnMomentItemClickListener, which
        // receives every row click.
        momentAdapter = new MomentAdapter(getContext(), momentItems, (MomentAdapter.OnMomentItemClickListener) getActivity());
        momentAdapter.setSwitchCheckedChangedListener(this);
        recyclerView.setAdapter(momentAdapter);
    }

    /**
     * Builds the astronomical label as the sunrise or sunset string, a space, and the offset
     * formatted by MomentUtils. Returns an empty string when astronomical time is off.
     */
    private String getTimeOffsetSunriseOrSunset() {
        if (momentViewModel.isAstronomicalTimeEnable()) {
            String timeOffset = MomentUtils.getTimeOffset(momentViewModel.getOffset());
            if(momentViewModel.isSunrise()) {
                return getString(R.string.PROG_MOMENT_ASTRO_SUNRISE)+ " "+timeOffset;
            }
            else {
                return getString(R.string.PROG_MOMENT_ASTRO_SUNSET)+ " "+timeOffset;
            }
        } else {
            return "";
        }
    }

    /**
     * Gives the all-days string when the list has exactly seven entries. Otherwise it joins the
     * short names of the days present with ", ", always from Monday to Sunday whatever the list
     * order, so {FRIDAY, MONDAY} gives the Monday name, then the Friday one. An empty list gives
     * "".
     */
    private String getRecurrence(ArrayList<Integer> days) {
        String s = "";
        if (days.size() == 7) {
            s = getString(R.string.DAY_ALL_DAYS);
        } else {
            if (days.contains(MomentUtils.MONDAY)) {
                s += getString(R.string.DAY_MONDAY_SHORT);
            }
            if (days.contains(MomentUtils.TUESDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_TUESDAY_SHORT);
            }
            if (days.contains(MomentUtils.WEDNESDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_WEDNESDAY_SHORT);
            }
            if (days.contains(MomentUtils.THURSDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_THURSDAY_SHORT);
            }
            if (days.contains(MomentUtils.FRIDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_FRIDAY_SHORT);
            }
            if (days.contains(MomentUtils.SATURDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_SATURDAY_SHORT);
            }
            if (days.contains(MomentUtils.SUNDAY)) {
                if (!s.isEmpty()) {
                    s += ", ";
                }
                s += getString(R.string.DAY_SUNDAY_SHORT);
            }
        }
        return s;
    }

    /**
     * Opens a time picker set to the stored hour and minute in the device's 12- or 24-hour style.
     * When a time is set, it writes the time to the view model first, then reformats timeItem from
     * the view model's values and redraws the list.
     */
    protected void showTimePickerDialog() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), R.style.TimePickerTheme,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        momentViewModel.setTime(hourOfDay, minute);
                        timeItem.setData(MomentUtils.getTimeFromHourOfDay(DateFormat.is24HourFormat(getContext()),
                                momentViewModel.getMomentHourOfDay(), momentViewModel.getMomentMinute()));
                        momentAdapter.notifyDataSetChanged();
                    }
                },
                momentViewModel.getMomentHourOfDay(), momentViewModel.getMomentMinute(), DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }

    @Override
    public void onSwitchCheckedChanged(boolean isChecked) {
        // The switch means "deactivated", so a checked switch stores activated = false; only that
        // case shows the notice dialog.
        momentViewModel.setActivated(!isChecked);
        if (isChecked) {
            showDesactivatedMomentDialog();
        }
    }

    /**
     * The dialog has only an OK button, wired to the neutral callback, which dismisses it; the
     * other two callbacks do nothing.
     */
    private void showDesactivatedMomentDialog() {
        desactivatedMomentDialog = new CustomDialog(getContext(), getString(R.string.PROG_MOMENT_DEACTIVATE), getString(R.string.PROG_MOMENT_NOT_PLAY),
                getString(R.string.COMMON_OK), new CustomDialog.OnClickButtonDialogListener() {

            @Override
            public void OnNeutralButtonDialogClick() {
                desactivatedMomentDialog.dismiss();
            }

            @Override
            public void OnNegatifButtonDialogClick() {

            }

            @Override
            public void OnPositifButtonDialogClick() {

            }

        });
        desactivatedMomentDialog.show();
    }
}
