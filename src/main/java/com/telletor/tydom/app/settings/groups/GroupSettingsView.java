/*
 * Shows a group's settings as a vertical list: setGroupViewModel reads the group from a
 * GroupViewModel, builds an ordered list of SettingItem rows and hands it to a new
 * GroupSettingsAdapter. Which rows appear depends on whether the group is the all-group, on its
 * first and last usages, and on whether its id is -1. The view must sit in a SettingsActivity
 * context, because that context is cast and passed to the adapter. Until setGroupViewModel is
 * called the list has no adapter and shows nothing.
 */
package com.telletor.tydom.app.settings.groups;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.GroupViewModel;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;

public class GroupSettingsView extends RecyclerView {

    private GroupViewModel groupViewModel;

    public GroupSettingsView(Context context) {
        super(context);
    }

    public GroupSettingsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSettingsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the whole row list and a fresh adapter on each call, so calling it again replaces
     * what was shown. Example: the all-group with an id other than -1 and a last usage other than
     * klineWindowFrench gets the picto row, the favourite switch, a blank section header and the
     * advanced row holding only the association sub-item.
     */
    public void setGroupViewModel(GroupViewModel groupViewModel) {
        this.groupViewModel = groupViewModel;

        ArrayList<SettingItem> dataSet = new ArrayList<>();
        // The all-group gets no name row here, and further down no equipments rows and no delete
        // option.
        if (!groupViewModel.isGroupAll()) {
            SettingItem settingItemName = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_NAME), SettingItem.TYPE_ITEM_WITH_IMAGE);
            settingItemName.setExtraData(groupViewModel.getName());
            dataSet.add(settingItemName);
        }

        // The picto row is always present and carries the first and last usage names along with
        // the picto.
        SettingItem settingItemPicto = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_PICTO), SettingItem.TYPE_ITEM_WITH_IMAGE, groupViewModel.getPicto());
        settingItemPicto.setStringUsage(groupViewModel.getFirstUsage().name());
        settingItemPicto.setStringLastUsage(groupViewModel.getLastUsage().name());
        dataSet.add(settingItemPicto);

        // The equipments rows need both conditions: an ordinary group, and a first usage for which
        // getGroupUsage returns null.
        if (!groupViewModel.isGroupAll() && AppUsage.getGroupUsage(groupViewModel.getFirstUsage().name()) == null) { //Group special dont show equipmentsTitleSettings and associateEquipmentsSettings
            SettingItem equipmentsTitleSettings = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_SCENARIOS_MENU_EQUIPMENTS), SettingItem.TYPE_SECTION_WITH_NO_IMAGE);
            dataSet.add(equipmentsTitleSettings);
            SettingItem associateEquipmentsSettings = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_GROUPS_SELECT_EQUIPMENTS_TEXT), SettingItem.TYPE_ITEM_WITH_NO_IMAGE);
            // The row's extra data is the equipment count that the view model computes from the
            // context.
            associateEquipmentsSettings.setExtraData(groupViewModel.getNumberOfEquipments(getContext()));
            dataSet.add(associateEquipmentsSettings);
        }

        //Advanced Options
        if (groupViewModel.get_id() != -1L) {
            // The favourite, separator and advanced rows are built only when the group's id is not
            // -1.
            dataSet.add(new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.COMMAND_FAVOURITE_TITLE), SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH));

            // This header has an empty title and only separates the favourite switch from the
            // advanced options.
            dataSet.add(new SettingItem(groupViewModel.get_id(), "", SettingItem.TYPE_SECTION_WITH_NO_IMAGE));
            ArrayList<SettingItem> advancedOptions = new ArrayList<>();
            SettingItem proAssociation = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTING_PRODUCT_MODE_ASSO), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
            advancedOptions.add(proAssociation);
            // The inversion switch is offered only when the last usage is klineWindowFrench, and
            // its current value travels in the extra data.
            if (AppUsage.klineWindowFrench.equals(groupViewModel.getLastUsage())) {
                SettingItem windowFrenchInversion = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTING_GROUP_WIDGET_BEHAVIOR_FRENCH_WINDOWS), SettingItem.TYPE_SUBITEM_WITHOUT_IMAGE_SWITCH);
                windowFrenchInversion.setExtraData(groupViewModel.getWindowsFrenchInversion());
                advancedOptions.add(windowFrenchInversion);
            }
            if (!groupViewModel.isGroupAll()) {
                SettingItem deleteGroup = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_DELETE), SettingItem.TYPE_SUBITEM_WITH_IMAGE_NO_ARROW);
                advancedOptions.add(deleteGroup);
            }
            // The association sub-item is always added above, so this check passes whenever this
            // block runs. The advanced row is a switch row that holds the collected sub-items.
            if (advancedOptions.size() != 0) {
                SettingItem advancedOptionsItem = new SettingItem(groupViewModel.get_id(), getContext().getString(R.string.SETTINGS_SITE_ADVANCED_OPTIONS), SettingItem.TYPE_ITEM_WITH_IMAGE_SWITCH);
                advancedOptionsItem.setSubItems(advancedOptions);
                dataSet.add(advancedOptionsItem);
            }
        }

        this.setHasFixedSize(true);
        this.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter also receives the saved expanded state of the advanced options and the
        // favourite flag. Casting the context throws ClassCastException if the view is not inside
        // a SettingsActivity.
        GroupSettingsAdapter expandableAdapter = new GroupSettingsAdapter(getContext(), dataSet, getAdvancedOptionChecked(), groupViewModel.isFavorite(), (SettingsActivity) getContext());
        this.setAdapter(expandableAdapter);
    }

    /**
     * Reads a stored preference flag, which is false when it was never written.
     */
    private boolean getAdvancedOptionChecked() {
        return PreferenceConnector.readBoolean(getContext(), "PREF_ENDPOINT_ADVANCED_OPTIONS_CHECKED", false);
    }
}
