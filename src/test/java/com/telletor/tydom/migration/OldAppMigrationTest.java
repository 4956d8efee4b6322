/*
 * Integration tests of taking over the old app's data. Files in the old layouts are written under
 * the app's files directory, together with the old shared preferences, and are read when the app
 * starts and when it logs in to a gateway started through GatewayRig. The first test goes from the
 * splash screen to the login, then checks the sites, preferences, rooms, favourites and energies
 * stored in the content provider. The second logs in through ConnectTydomActivity and waits, in
 * turn, for the converted devices, the cleaning service and the internal sync to reach the
 * gateway. Each test that starts a gateway stores it in a field that tearDown stops.
 */
package com.telletor.tydom.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.SplashActivity;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.viewmodel.DbCleaningService;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppRoom;
import com.telletor.tydom.contract.managers.impl.DeviceManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.EnergyManager;
import com.telletor.tydom.contract.managers.impl.RoomManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Energy;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.site.GatewayRig;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old app's configuration is taken over on first start and first connection. */
@RunWith(RobolectricTestRunner.class)
public class OldAppMigrationTest {

    /** An old-app device id, beyond the int range as the old app numbered them. */
    private static final long OLD_ID = 10010001311L;

    /**
     * Set by each test once its files are written. JUnit builds a new instance for each test, so
     * the field stays null in a test that fails before the gateway starts.
     */
    private GatewayStandIn gateway;

    @After
    public void tearDown() throws Exception {
        GatewayRig.stop(gateway);
    }

    /**
     * Writes text as UTF-8 and creates the parent directories first, so nested paths such as
     * "sites/site_<address>/preferences.json" can be written into an empty files directory. An
     * existing file is overwritten. The method is static and package-visible because
     * OldFilesParsingTest imports it.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void twoSitesTheirPreferencesRoomsAndFavouritesAreMigrated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two fresh identifiers are drawn. The gateway will run under home, while chalet only
        // appears in the old site list.
        String home = GatewayRig.identifier(), chalet = GatewayRig.identifier();
        // The old site list holds two sites. The first site's username is written lower-cased,
        // while the gateway is started with home as generated. The checks on the selected site
        // below rely on the two being matched.
        write(new File(app.getFilesDir(), "sites/general/tabSites.xml"), "<tydom><sites>"
                + "<site number=\"0\" name=\"Maison\" username=\"" + home.toLowerCase() + "\" passwordProtection=\"yes\" longitude=\"2.35\" latitude=\"48.85\"/>"
                + "<site number=\"1\" name=\"Chalet\" username=\"" + chalet + "\" passwordProtection=\"yes\"/></sites></tydom>");
        // Old app settings in its own preference file. PrefDisplayCost is expected to come back as
        // PREF_DISPLAY_COST through PreferenceConnector after the login.
        app.getSharedPreferences("SharedPreferencesItydom", Context.MODE_PRIVATE).edit()
                .putString("CGUVersion", "1.0").putBoolean("PrefDisplayCost", true).commit();
        // Per-site preferences live in a directory named "site_" plus the address. They hold one
        // elec energy with cost 0.15, two rooms (Salon holds OLD_ID, Bureau is empty) and OLD_ID
        // as a string favourite.
        write(new File(app.getFilesDir(), "sites/site_" + home + "/preferences.json"), "{\"application\":{\"installerCode\":\"\","
                + "\"userCode\":\"\",\"permissions\":0,\"isGeneralThermic\":true,\"isHomeRefresh\":false,\"energyDatas\":"
                + "[{\"energy\":\"elec\",\"counter\":12.5,\"cost\":0.15,\"date\":\"2017-01-02 10:00\"}],\"version\":\"1\",\"firstSynchroPopup\":false},"
                + "\"rooms\":[{\"id\":1,\"name\":\"Salon\",\"picto\":\"kitchen\",\"devices\":[" + OLD_ID + "]},"
                + "{\"id\":2,\"name\":\"Bureau\",\"picto\":\"office\",\"devices\":[]}],\"favourites\":[\"" + OLD_ID + "\"]}");
        // The password given here must match the one the login below sends.
        gateway = GatewayRig.start(home, "secret12");

        // The splash screen is given window focus by hand so that it goes on from its start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        // A one-element array lets the lambda keep the intent it polls for, since a lambda can
        // only capture effectively final locals.
        final Intent[] login = new Intent[1];
        // Polls for up to 60 seconds until the splash screen has queued its next activity; that
        // intent is reused for the login.
        assertTrue(GatewayRig.waitFor(() -> (login[0] = shadowOf(splash).getNextStartedActivity()) != null, 60000));
        SiteManager sites = new SiteManager(app.getContentResolver());
        List<Site.WithUser> imported = sites.getSites();
        // Both sites of the old list must be imported. The second one is then looked up by its own
        // address with user 0.
        assertEquals(2, imported.size());
        assertEquals("Chalet", sites.getSiteFromAddress(chalet, 0).site().name());
        // The first site of the old list, Maison, must be the selected one.
        Site site = sites.getSelectedSite().site();
        assertEquals("Maison", site.name());
        // the old device as the gateway's data left it in the app
        EndpointManager endpoints = new EndpointManager(app.getContentResolver());
        // Creates device 9 and an endpoint whose id is OLD_ID before the login. This gives the
        // migrated room and favourite an endpoint to point at.
        endpoints.createEndpoint(site, new DeviceManager(app.getContentResolver()).createDevice(site, 9, "Lamp", "light"),
                OLD_ID, "Lamp", "light", null, null, null, "light", "light");

        // Logging in with the intent the splash screen queued is what runs the preference
        // migration for the selected site.
        assertTrue(GatewayRig.login(login[0], "secret12"));

        // The site row is read again, since the migration changed its flags after the earlier
        // read.
        site = sites.getSelectedSite().site();
        assertTrue(site.preference_migration());
        assertTrue(site.general_thermic());
        assertTrue(PreferenceConnector.readBoolean(app, "PREF_DISPLAY_COST", false));
        List<AppRoom> rooms = new RoomManager(app.getContentResolver(), site).getRooms();
        assertEquals(2, rooms.size());
        // The order of the rooms is not relied on: Salon is taken from whichever position it
        // holds.
        AppRoom salon = "Salon".equals(rooms.get(0).getName()) ? rooms.get(0) : rooms.get(1);
        // The room holds one item: the endpoint created above for OLD_ID.
        assertEquals(1, salon.getItems().size());
        Endpoint.WithUser lamp = endpoints.getEndpointsList(site).get(0);
        assertTrue(lamp.endpoint_user().favorite());
        Energy elec = new EnergyManager(app.getContentResolver(), site).getEnergys().get(0);
        // The cost of 0.15 comes from the energyDatas entry. Its "date" must give a reset-counter
        // date that is not null.
        assertEquals(0.15, elec.cost(), 1e-9);
        assertNotNull(elec.date_raz_counter());
    }

    @Test
    public void theGatewaysOldDatabaseIsConvertedPostedAndFollowedByTheInternalSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = GatewayRig.identifier();
        // Here the site is created directly, with no old site list. Its old gateway files go under
        // "sites/site" plus the row id, with no underscore, unlike the address-named directory
        // checked at the end.
        Site site = new SiteManager(app.getContentResolver()).createSite(id, 0, null, "Home", true, 0d, 0d, true, true).site();
        File old = new File(app.getFilesDir(), "sites/site" + site._id());
        write(new File(old, "site.xml"), "<site><devices><device uri=\"x2d:LightDimmer v2/1\" id=\"101\" name=\"Lamp\"/></devices></site>");
        write(new File(old, "versions.json"), "{\"version\":[1,0,0]}");
        gateway = GatewayRig.start(id, "secret12");
        // Sets the info JSON the gateway answers with during the login.
        gateway.setInfo("{\"apiMode\":false,\"TYDOM.dat\":1,\"bdd.json\":0,\"passwordEmpty\":false,\"updateAvailable\":false}");

        final ConnectTydomActivity login = Robolectric.buildActivity(ConnectTydomActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret12");
        // The click sends the typed password and starts the login that leads to the gateway
        // migration.
        login.findViewById(R.id.login_connexion_button).performClick();
        // the converted devices are posted; the gateway's info then carries a newer bdd file
        // version (its path is ciphered, so the app cannot route it here: write what it carries)
        assertTrue(GatewayRig.waitFor(() -> posted("\"devices\""), 60000));
        // The bdd file version is written straight into the site's stored info for this address
        // and user.
        ContentValues info = new ContentValues();
        info.put("bdd_file_version", 1);
        Uri infoUri = TydomContract.TydomSiteContract.getUriWithAddressAndInfo(id, site.user());
        // update returns the number of rows changed. When no info row exists yet it returns 0 and
        // the values are inserted instead, so the step works in both cases.
        if (app.getContentResolver().update(infoUri, info, null, null) == 0) app.getContentResolver().insert(infoUri, info);
        // the photo cleaning service the migration starts, as the platform runs it
        final Intent[] cleaning = new Intent[1];
        // Each poll pops one queued service. Services of other classes are discarded until the
        // cleaning service shows up or 30 seconds pass.
        assertTrue(GatewayRig.waitFor(() -> (cleaning[0] = shadowOf(app).getNextStartedService()) != null
                && cleaning[0].getComponent().getClassName().equals(DbCleaningService.class.getName()), 30000));
        // Robolectric does not run started services, so the popped intent is run here with flags 0
        // and start id 1.
        Robolectric.buildService(DbCleaningService.class, cleaning[0]).create().startCommand(0, 1);

        // then the internal sync posts the app's files, the site file listing the migrated device
        assertTrue(GatewayRig.waitFor(() -> posted("\"name\":\"Lamp\"") && posted("\"scenarios\":[]"), 120000));
        // The site is re-read on each poll until its tydom_migration flag is set.
        assertTrue(GatewayRig.waitFor(() -> new SiteManager(app.getContentResolver()).getSelectedSite().site().tydom_migration(), 120000));
        // the old site directory now carries the site address
        assertTrue(new File(app.getFilesDir(), "sites/site_" + id + "/bdd_mig.json").exists());
    }

    /**
     * Scans every body the gateway kept. A plain substring match anywhere in any request counts as
     * posted.
     */
    private boolean posted(String text) {
        for (String body : gateway.bodies().values()) if (body.contains(text)) return true;
        return false;
    }
}
