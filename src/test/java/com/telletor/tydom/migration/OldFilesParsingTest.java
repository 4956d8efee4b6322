/*
 * Tests of the migration's readers that need no gateway. One writes old gateway files for a site
 * and runs Migration.startTydomMigration directly. It then checks the stored endpoints, the JSON
 * the call returns, the file versions it reads and the position saved on the site. The other feeds
 * one preferences string to ParsingJSONPreferences and checks long ids, favourites, codes and
 * energies.
 */
package com.telletor.tydom.migration;

import static com.telletor.tydom.migration.OldAppMigrationTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.oldconfiguration.rooms.OldRoom;
import com.telletor.tydom.app.migration.oldconfiguration.sites.EnergyData;
import com.telletor.tydom.app.migration.parsing.json.ParsingJSONPreferences;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old app's and the old gateway's files as the migration reads them. */
@RunWith(RobolectricTestRunner.class)
public class OldFilesParsingTest {

    /**
     * Initialised for each test, since JUnit builds a new instance per test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oldGatewaySiteFileBecomesDevicesAndTheMigrationFileForTheGateway() throws Exception {
        Site site = new SiteManager(app.getContentResolver()).createSite("A1B2C3", 0, null, "Home", true, 0d, 0d, true, true).site();
        // The old gateway files are looked up in "sites/site" followed by the site's row id.
        File dir = new File(app.getFilesDir(), "sites/site" + site._id());
        // Three devices are listed, but only two end up as endpoints and in the returned JSON, so
        // one of these uris is not converted. The geo element carries the position checked at the
        // end.
        write(new File(dir, "site.xml"), "<site><geo latitude=\"48.85\" longitude=\"2.35\"/><devices>"
                + "<device uri=\"x2d:LightDimmer v2/1\" id=\"101\" name=\"Lamp\" networkName=\"light\"/>"
                + "<device uri=\"x2d:ShutterPositioner v2/2\" id=\"102\" name=\"Blind\"/>"
                + "<device uri=\"x2d:AlarmPeripheral v1/3\" id=\"103\" name=\"Detector\"/>"
                + "</devices></site>");
        // With the version array [3,1,5], getLocalOldSiteXmlFileVersion must return 3 (the first
        // element) and getLocalOldMomJsonFileVersion must return 5 (the third).
        write(new File(dir, "versions.json"), "{\"version\":[3,1,5]}");
        Migration migration = new Migration(app);

        // Returns the JSON for the gateway and, as a side effect, stores the converted endpoints
        // for the site.
        String json = migration.startTydomMigration(site);

        List<Endpoint.WithUser> endpoints = new EndpointManager(app.getContentResolver()).getEndpointsList(site);
        assertEquals(2, endpoints.size());
        JSONArray devices = new JSONObject(json).getJSONArray("devices");
        assertEquals(2, devices.length());
        // The first converted device carries exactly one endpoint.
        assertEquals(1, devices.getJSONObject(0).getJSONArray("endpoints").length());
        assertEquals(3, migration.getLocalOldSiteXmlFileVersion(site));
        assertEquals(5, migration.getLocalOldMomJsonFileVersion(site));
        // The site row is read again by address and user 0 to see the latitude and longitude taken
        // from site.xml.
        Site located = new SiteManager(app.getContentResolver()).getSiteFromAddress("A1B2C3", 0).site();
        assertEquals(48.85, located.latitude(), 1e-4);
        assertEquals(2.35, located.longitude(), 1e-4);
    }

    @Test
    public void preferencesKeepLongDeviceIdsStringFavouritesAndSkipEnergiesWithoutType() throws Exception {
        ParsingJSONPreferences parser = new ParsingJSONPreferences();
        // The room's device ids mix a value beyond the int range with a small one. The favourites
        // mix a string and a number. One energy entry has no "energy" key.
        String prefs = "{\"rooms\":[{\"id\":1,\"name\":\"Salon\",\"picto\":\"kitchen\",\"devices\":[10010001311,42]}],"
                + "\"favourites\":[\"10010008501\",7],\"application\":{\"installerCode\":\"1234\",\"userCode\":\"\","
                + "\"energyDatas\":[{\"counter\":1},{\"energy\":\"gas\",\"counter\":3.5}]}}";

        List<OldRoom> rooms = parser.parseRooms(prefs);
        // Both ids come back as longs, so 10010001311 keeps its full value rather than being cut
        // to an int.
        assertEquals(Arrays.asList(10010001311L, 42L), rooms.get(0).getDevicesList());
        // The string "10010008501" and the number 7 are both read as longs.
        assertEquals(Arrays.asList(10010008501L, 7L), parser.parseFavourites(prefs));
        // "permissions" is missing: reading stops there, after the codes
        assertEquals("1234", parser.parseApplication(prefs).getInstallerCode());
        // The entry without an energy type is dropped. The gas entry stays, and its date is null
        // because it had no "date".
        List<EnergyData> energies = parser.getEnergyData(new JSONObject(prefs).getJSONObject("application"));
        assertEquals(1, energies.size());
        assertEquals("gas", energies.get(0).getEnergy());
        assertNull(energies.get(0).getDate());
    }
}
