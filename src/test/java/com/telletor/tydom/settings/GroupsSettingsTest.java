/*
 * Drives the group settings screens of a SettingsActivity end to end, using SettingsRig to seed a
 * site, tap rows by their shown text and confirm dialogs. The test seeds a default group name
 * config, two dimmable lamps and one group stored without a name, then creates a light group
 * holding both lamps, names it, picks a picto, saves it, marks it favourite and deletes it. After
 * each step it re-reads the provider through GroupManager, and the living helper finds the created
 * group by its name rather than by id.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.GridView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Manage groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupsSettingsTest {

    @Test
    public void groupOfTwoLightsIsCreatedNamedGivenAPictoMadeFavouriteAndDeleted() {
        Site site = site();
        ContentValues config = new ContentValues(); // as the splash screen seeds it
        // The config row is inserted before the activity opens; the list is then expected to show
        // the unnamed group as "Group 1".
        config.put("defaults_groups_params", R.string.SETTINGS_GROUPS_DEFAULT_NAME);
        context().getContentResolver().insert(TydomContract.TydomConfigContract.getUriGroupConfig(R.array.all_groups_params), config);
        EndpointManager endpoints = new EndpointManager(context().getContentResolver());
        // Each lamp gets one read-write numeric level from 0 to 100 in steps of 1, currently 0,
        // which makes it a dimmable light.
        String meta = "[{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}]";
        String data = "[{\"name\":\"level\",\"value\":0,\"validity\":\"upToDate\"}]";
        for (int i = 1; i <= 2; i++) {
            // Device ids 1001 and 1002 keep the lamps apart, and each device carries one endpoint
            // with id 1.
            Device device = new DeviceManager(context().getContentResolver()).createDevice(site, 1000 + i, "Lamp " + i, "light");
            endpoints.createEndpoint(site, device, 1, "Lamp " + i, "light", data, meta, null, "light", "light");
        }
        new GroupManager(context().getContentResolver()).createGroup(site, null, "light", false, "light", "light", 0, false); // stored with no name
        SettingsActivity activity = open();
        tap(activity, R.string.SETTINGS_GROUPS);
        assertNotNull(row(activity, "Group 1"));
        // Creation flow: pick the light usage, select both lamps in the equipment list, then back
        // out to the creation form.
        tap(activity.findViewById(R.id.add_group_cell));
        tap(activity, R.string.CG_DD_USAGE_LIGHT);
        tap(activity, R.string.SETTINGS_GROUPS_SELECT_EQUIPMENTS_TEXT);
        tap(activity, "Lamp 1");
        tap(activity, "Lamp 2");
        tap(activity.findViewById(R.id.back_button));
        tap(activity, R.string.SETTINGS_NAME);
        ((EditText) activity.findViewById(R.id.settings_name_edit_text)).setText("Living");
        tap(activity.findViewById(R.id.back_button));
        tap(activity, R.string.SETTINGS_PICTO);
        GridView pictos = activity.findViewById(R.id.product_settings_picto_grid_view);
        // Clicks the grid item at position 1 with id 1; the group is later expected to hold a
        // non-null picto.
        pictos.performItemClick(null, 1, 1);
        tap(activity.findViewById(R.id.back_button));
        // The provider checks below run only after add_button has saved the group.
        tap(activity.findViewById(R.id.add_button));

        GroupManager groups = new GroupManager(context().getContentResolver());
        // The group is looked up by name because its id is assigned by the provider during
        // creation.
        Group.WithAll group = living(groups, site);
        assertEquals(2, groups.getEndpointsInGroup(site, group.getId()).size());
        assertNotNull(group.getPicto());
        tap(activity, "Living");
        tap(activity, R.string.COMMAND_FAVOURITE_TITLE);
        // The favourite dialog is confirmed with its neutral button, and the flag is re-read from
        // the provider rather than from the earlier group object.
        dialog(R.id.dialog_neutral_button);
        assertTrue(living(groups, site).getFavorite());

        tap(activity, R.string.SETTINGS_SITE_ADVANCED_OPTIONS);
        tap(activity, R.string.SETTINGS_DELETE);
        // Deletion is confirmed with the positive button. Afterwards no group named Living
        // remains, yet both lamp endpoints are still stored, so deleting a group leaves its
        // members.
        dialog(R.id.dialog_positif_button);
        assertNull(living(groups, site));
        assertEquals(2, endpoints.getEndpointsList(site).size());
    }

    /**
     * Scans the site's groups in order and returns the first one named "Living", or null when
     * there is none; putting the constant first means a group with a null name never throws.
     */
    private static Group.WithAll living(GroupManager groups, Site site) {
        for (Group.WithAll group : groups.getGroupsListWithAll(site)) {
            if ("Living".equals(group.getName())) return group;
        }
        return null;
    }
}
