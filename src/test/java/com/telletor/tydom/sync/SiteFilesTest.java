/*
 * Round trips through the JSON handlers of a site: each test builds a connected site with
 * DeviceFixture, reads a file's content with get and writes it back with set, which must return
 * true. The groups test does this for a site with no groups. The alarm-zone test deletes the zones
 * between get and set, so the Garage zone found afterwards can only come from the content that set
 * parsed.
 */
package com.telletor.tydom.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;

import com.telletor.tydom.contract.managers.impl.AlarmZoneManager;
import com.telletor.tydom.contract.managers.impl.json.JsonGroups;
import com.telletor.tydom.contract.managers.impl.json.JsonSite;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The site and groups files the sync exchanges with the gateway. */
@RunWith(RobolectricTestRunner.class)
public class SiteFilesTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void theGroupsFileOfASiteWithoutGroupsIsReadBack() {
        Site site = DeviceFixture.connectedSite();
        JsonGroups groups = new JsonGroups(resolver);
        assertTrue(groups.set(site, groups.get(site)));
    }

    @Test
    public void theSiteFileCarriesTheAlarmZonesAndRestoresThem() {
        Site site = DeviceFixture.connectedSite();
        AlarmZoneManager zones = new AlarmZoneManager(resolver, site);
        zones.createAlarmZone(site, "Garage");
        JsonSite json = new JsonSite(resolver);
        String content = json.get(site);
        zones.deleteAlarmZones();

        assertTrue(json.set(site, content));
        // The zone is read back through the same AlarmZoneManager, proving it returned with its
        // name.
        assertEquals("Garage", zones.getAlarmZones().get(0).name());
    }
}
