/*
 * Builds the settings list of the selected site's groups and writes back the new positions after a
 * drag. The site and both managers are fixed in the constructor, so every later call works on the
 * site that was selected at construction time. getSettingsItemList loads all groups and has
 * sortItemsByUsage bucket them by first usage. It then emits hvac, then shutter, then light
 * sections, each sorted within itself. swapGroups stores two exchanged positions through
 * GroupManager.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingsMyGroupsViewModel {

    private AppGroupManager appGroupManager;
    private final GroupManager groupManager;

    private final Site site;

    /**
     * Resolves the selected site once, and all three collaborators share the context's content
     * resolver, so changing the site selection later does not affect this instance.
     */
    public SettingsMyGroupsViewModel(Context context) {

        site = new SiteManager(context.getContentResolver()).getSelectedSite().site();
        appGroupManager = new AppGroupManager(context.getContentResolver());
        groupManager = new GroupManager(context.getContentResolver());
    }

    /**
     * When hasHeaders is true, no header rows are added here and group rows use type 17 instead of
     * 7.
     */
    public List<SettingItem> getSettingsItemList(Context context, boolean hasHeaders) {
        List<AppGroup> groups = appGroupManager.getGroupsListWithAll(site);
        return sortItemsByUsage(context, groups, hasHeaders);
    }

    private ArrayList<SettingItem> sortItemsByUsage(Context context, List<AppGroup> groupsInfo, boolean hasHeaders) {
        ArrayList<SettingItem> listItems = new ArrayList<>();

        ArrayList<AppGroup> hvacItems = new ArrayList<>();
        ArrayList<AppGroup> lightItems = new ArrayList<>();
        ArrayList<AppGroup> shutterItems = new ArrayList<>();
        // Only hvac, light and shutter groups are kept. Any other first usage falls through the
        // switch, so that group is not shown. A null usage throws NullPointerException in this
        // enum switch.
        for (AppGroup item : groupsInfo) {
            switch (item.getFirstUsage()) {
                case hvac:
                    hvacItems.add(item);
                    break;
                case light:
                    lightItems.add(item);
                    break;
                case shutter:
                    shutterItems.add(item);
                    break;
            }
        }

        // Sections come out as hvac, shutter, light, and an empty bucket produces no header.
        // Example: groups light A, hvac B and shutter C with hasHeaders false give [HVAC header,
        // B, SHUTTER header, C, LIGHT header, A].
        if (hvacItems.size() > 0) {
            // Sorting uses AppGroup's natural ordering and only reorders within this bucket.
            Collections.sort(hvacItems);
            if (!hasHeaders) {
                // Header rows carry id -1 and type 0, so they never match a group id.
                listItems.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_HVAC), 0));
            }
            for (AppGroup group : hvacItems) {
                SettingItem group_item;
                if (!hasHeaders) {
                    group_item = new SettingItem(group.getId(), group.getName(), 7, group.getPicto());
                } else {
                    group_item = new SettingItem(group.getId(), group.getName(), 17, group.getPicto());
                }
                group_item.setDraggable(true);
                group_item.setAppEndpointUsage(group.getFirstUsage());
                group_item.setStringLastUsage(group.getLastUsage().toString());
                group_item.setStringUsage(group.getFirstUsage().toString());
                group_item.setEndpointType(EndpointType.getEndpointType(group.getType()));
                listItems.add(group_item);
            }
        }

        if (shutterItems.size() > 0) {
            Collections.sort(shutterItems);
            if (!hasHeaders) {
                listItems.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_SHUTTER), 0));
            }
            for (AppGroup group : shutterItems) {
                SettingItem group_item;
                if (!hasHeaders) {
                    group_item = new SettingItem(group.getId(), group.getName(), 7, group.getPicto());
                } else {
                    group_item = new SettingItem(group.getId(), group.getName(), 17, group.getPicto());
                }
                group_item.setDraggable(true);
                group_item.setAppEndpointUsage(group.getFirstUsage());
                group_item.setStringLastUsage(group.getLastUsage().toString());
                group_item.setStringUsage(group.getFirstUsage().toString());
                group_item.setEndpointType(EndpointType.getEndpointType(group.getType()));
                listItems.add(group_item);
            }
        }

        if (lightItems.size() > 0) {
            Collections.sort(lightItems);
            if (!hasHeaders) {
                listItems.add(new SettingItem(-1, context.getResources().getString(R.string.CG_DD_USAGE_LIGHT), 0));
            }
            for (AppGroup group : lightItems) {
                SettingItem group_item;
                if (!hasHeaders) {
                    group_item = new SettingItem(group.getId(), group.getName(), 7, group.getPicto());
                } else {
                    group_item = new SettingItem(group.getId(), group.getName(), 17, group.getPicto());
                }
                group_item.setDraggable(true);
                group_item.setAppEndpointUsage(group.getFirstUsage());
                group_item.setStringLastUsage(group.getLastUsage().toString());
                group_item.setStringUsage(group.getFirstUsage().toString());
                group_item.setEndpointType(EndpointType.getEndpointType(group.getType()));
                listItems.add(group_item);
            }
        }

        return listItems;
    }


    /**
     * The indices are used both to read ids from the given list and as the stored positions. The
     * group read at previousPosition is given newGroupPosition, and the group read at
     * newGroupPosition is given previousPosition. The list itself is only read.
     */
    public void swapGroups(List<SettingItem> list, int previousPosition, int newGroupPosition) {
        long groupPreviousPositionId = list.get(previousPosition).getId();
        AppGroup groupAPrevious = appGroupManager.getGroupByIds(site, groupPreviousPositionId);
        groupManager.setGroupPosition(site, groupAPrevious, newGroupPosition);

        long groupNewPositionId = list.get(newGroupPosition).getId();
        AppGroup groupANew = appGroupManager.getGroupByIds(site, groupNewPositionId);
        groupManager.setGroupPosition(site, groupANew, previousPosition);
    }

    /**
     * Counts every group the manager returns, including groups of other usages that
     * sortItemsByUsage leaves out, so it can exceed the number of group rows shown.
     */
    public int getNumberOfGroups() {
        return appGroupManager.getGroupsListWithAll(site).size();
    }

    /**
     * A group exists when getById returns a non-null group for the site fixed at construction.
     */
    public boolean isGroupExist(long groupId) {

        AppGroup appGroup = appGroupManager.getById(site, groupId);
        return appGroup != null;
    }
}
