/*
 * Checks the maintenance screens against a site seeded with two dimmable lamps. The synthesis
 * screen must list the light usage with a count of 2. The installation list must show each lamp
 * and, for the lamp tapped, open an InstallationDetailFragment that displays its usage.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.maintenance.InstallationDetailFragment;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.model.Device;
import com.telletor.tydom.contract.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Maintenance synthesis and installation. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

    @Test
    public void installationListsTheProductsByUsageWithTheirDetail() {
        Site site = site();
        EndpointManager endpoints = new EndpointManager(context().getContentResolver());
        DeviceManager devices = new DeviceManager(context().getContentResolver());
        String meta = "[{\"name\":\"level\",\"type\":\"numeric\",\"permission\":\"rw\",\"min\":0,\"max\":100,\"step\":1,\"unit\":\"%\"}]";
        String data = "[{\"name\":\"level\",\"value\":0,\"validity\":\"upToDate\"}]";
        for (int i = 1; i <= 2; i++) {
            Device device = devices.createDevice(site, 1000 + i, "Lamp " + i, "light");
            endpoints.createEndpoint(site, device, 1, "Lamp " + i, "light", data, meta, null, "light", "light");
        }
        SettingsActivity activity = open();
        tap(activity, R.string.MAINTENANCE_SYNTHESE);
        // The usage row must contain a text view reading exactly "2", the number of light
        // endpoints seeded above.
        assertTrue(contains(row(activity, activity.getString(R.string.CG_DD_USAGE_LIGHT)), "2"));
        activity.onBackPressed();
        // Idling after the back press lets the fragment pop finish before the menu is searched
        // again.
        idle();
        tap(activity, R.string.MAINTENANCE_INSTALLATION);
        // This line only checks that Lamp 1 is listed; row() throws when the text is absent.
        row(activity, "Lamp 1");
        tap(activity, "Lamp 2");
        assertEquals(InstallationDetailFragment.class, shown(activity).getClass());
        // The detail screen must show the usage label of the tapped lamp.
        row(activity, activity.getString(R.string.CG_DD_USAGE_LIGHT));
    }
}
