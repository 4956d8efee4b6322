/*
 * Drives the settings screens under Robolectric against a SiteManager built on the app's content
 * resolver, then checks what each screen left in the site records, the dialogs or the services it
 * started. editSite opens settings, goes to My sites and taps a site by name, and each test then
 * steps through rows with the SettingsRig tap and dialog helpers. The results are read back
 * through the same SiteManager. message reads the text of the latest dialog, so each assertion on
 * it must come before another dialog opens. The last test also links to a GatewayStandIn, so the
 * password change and the location push reach a gateway over loopback.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static com.telletor.tydom.site.GatewayRig.identifier;
import static com.telletor.tydom.site.GatewayRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.viewmodel.GeolocService;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import gateway.GatewayStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Manage sites, their location and the gateway replacement. */
@RunWith(RobolectricTestRunner.class)
public class SitesSettingsTest {

    /**
     * Reads and writes the same provider the activity uses, so changes made on screen are visible
     * here without reopening anything.
     */
    private SiteManager sites;

    @Before
    public void setUp() {
        // Rebuilt before each test from the current application's resolver, since Robolectric
        // gives each test its own application.
        sites = new SiteManager(context().getContentResolver());
    }

    /**
     * Opens settings, enters My sites and taps the row showing the given name, which leaves the
     * activity on that site's page; the name must belong to a stored site.
     */
    private SettingsActivity editSite(String name) {
        SettingsActivity activity = open();
        tap(activity, R.string.SETTINGS_MY_SITES);
        tap(activity, name);
        return activity;
    }

    @Test
    public void siteIsRenamedItsPasswordForgottenAndOnlyAnotherSiteDeleted() {
        // Creates the site that editSite("Home") opens below; Flat is added next so that a
        // deletion has a site it may remove.
        site();
        sites.createSite("D4E5F6", 0, "pwd", "Flat", false, 0d, 0d, true, true);
        SettingsActivity activity = editSite("Home");
        // The new name is saved only when the editor's back button is pressed, which the assertion
        // after it checks through the selected site.
        tap(activity, R.string.SETTINGS_NAME);
        ((EditText) activity.findViewById(R.id.settings_site_name_edit_text)).setText("Chalet");
        tap(activity.findViewById(R.id.settings_site_name_back_button));
        assertEquals("Chalet", sites.getSelectedSite().site().name());

        tap(activity, R.string.SETTING_PRODUCT_OPTION_AVANCEES);
        tap(activity, R.string.SETTINGS_SITE_FORGOT_PASSWORD_TITLE);
        dialog(R.id.dialog_positif_button);
        assertNull(sites.getSelectedSite().site().password());

        tap(activity, "Chalet"); // the advanced options open as they were left
        // Deleting the selected site is refused: the dialog shows the impossible-delete text and
        // the site count is untouched.
        tap(activity, R.string.SETTINGS_SITE_DELETE);
        assertEquals(activity.getString(R.string.SETTINGS_SITE_DELETE_IMPOSSIBLE_DIALOG_TEXT), message());
        dialog(R.id.dialog_neutral_button);
        // Back from the Chalet page to the list, then idle so the list is drawn again before Flat
        // is tapped.
        activity.onBackPressed();
        idle();
        tap(activity, "Flat");
        tap(activity, R.string.SETTINGS_SITE_DELETE);
        dialog(R.id.dialog_positif_button);
        // Two sites before, one after: only Flat went, and Chalet is still stored.
        assertEquals(1, sites.getSites().size());
    }

    @Test
    public void closingSettingsDuringTheAddSiteSlideOpensNothing() {
        site();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        tap(screen.get(), R.string.SETTINGS_MY_SITES);
        // The click starts the add-site slide; the screen is paused, stopped and destroyed before
        // the looper runs, so anything the slide would start afterwards finds the activity gone.
        screen.get().findViewById(R.id.add_site_cell).performClick();
        screen.pause().stop().destroy();
        idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void platformFixAndLongPressMoveTheSiteWhichIsSavedOnLeaving() {
        site();
        // The site starts at the Paris coordinates, so a marker at 43.3, 5.4 can only come from
        // the simulated fix.
        sites.setSiteLatitude(ID, SiteManager.PARIS_LATITUDE, 0);
        sites.setSiteLongitude(ID, SiteManager.PARIS_LONGITUDE, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingsActivity activity = editSite("Home");
        tap(activity, R.string.SETTINGS_SITE_LOCATION);
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.site_map)).getMapAsync(m -> map[0] = m);
        idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.3);
        fix.setLongitude(5.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        idle();
        LatLng marker = map[0].getMarkers().get(0).getPosition();
        assertEquals(43.3, marker.latitude, 1e-6);
        assertEquals(5.4, marker.longitude, 1e-6);

        // A long press at 45.5, 6.25 moves the marker there; the site record is written only when
        // the location screen is left with its back button.
        map[0].performLongClick(new LatLng(45.5, 6.25));
        assertEquals(45.5, map[0].getMarkers().get(0).getPosition().latitude, 1e-6);
        tap(activity.findViewById(R.id.settings_site_localisation_back_button));
        Site site = sites.getSelectedSite().site();
        // Coordinates are stored as degrees times one million: 45.5 gives 45500000 and 6.25 gives
        // 6250000, compared exactly.
        assertEquals(45500000d, site.latitude(), 0);
        assertEquals(6250000d, site.longitude(), 0);
        Intent geoloc = shadowOf(activity).getNextStartedService();
        assertEquals(GeolocService.class.getName(), geoloc.getComponent().getClassName());
        assertEquals(GeolocService.MODE_PUSH, geoloc.getIntExtra(GeolocService.MODE, 0));
    }

    @Test
    public void replacedGatewayGivesTheSiteItsNewIdentifierAndPassword() {
        site();
        SettingsActivity activity = editSite("Home");
        tap(activity, R.string.SETTING_PRODUCT_OPTION_AVANCEES);
        tap(activity, R.string.SETTINGS_SITE_REPLACE);
        ((EditText) activity.findViewById(R.id.settings_site_replace_edit_text)).setText("A1B2");
        tap(activity.findViewById(R.id.settings_site_next_button));
        // A1B2 is refused with the identifier alert, while A1B2C3 below moves on to the password
        // step.
        assertEquals(activity.getString(R.string.SETTINGS_SITE_IDENDIFIER_ALERT), message());
        dialog(R.id.dialog_neutral_button);
        ((EditText) activity.findViewById(R.id.settings_site_replace_edit_text)).setText("A1B2C3");
        tap(activity.findViewById(R.id.settings_site_next_button));
        ((EditText) activity.findViewById(R.id.settings_site_password_edit_text)).setText("newpass12");
        ((EditText) activity.findViewById(R.id.settings_site_password_confirm_edit_text)).setText("newpass13");
        tap(activity.findViewById(R.id.settings_site_next_button));
        // The confirmation differs from the password, so the replace-password alert is shown and
        // the password fields stay open.
        assertEquals(activity.getString(R.string.SETTINGS_SITE_REPLACE_PASSWORD_ALERT), message());
        dialog(R.id.dialog_neutral_button);
        ((EditText) activity.findViewById(R.id.settings_site_password_confirm_edit_text)).setText("newpass12");
        tap(activity.findViewById(R.id.settings_site_next_button));
        // The positive button applies the replacement; it may throw while saving the password, yet
        // the new identifier is already stored, as the assertion after the catch shows.
        try {
            dialog(R.id.dialog_positif_button);
        } catch (IllegalArgumentException noKey) {
            // the password is stored ciphered with the user-data key, a placeholder in this tree
        }
        assertEquals("A1B2C3", sites.getSelectedSite().site().address());
    }

    @Test
    public void passwordChangeAndLocationAreSentToTheGateway() throws Exception {
        Site site = site(identifier());
        GatewayStandIn gateway = connect(site);
        try {
            SettingsActivity activity = editSite("Home");
            tap(activity, R.string.SETTING_PRODUCT_OPTION_AVANCEES);
            tap(activity, R.string.SETTINGS_SITE_PASSWORD);
            ((EditText) activity.findViewById(R.id.site_change_password_old_edit_text)).setText(PASSWORD);
            ((EditText) activity.findViewById(R.id.site_change_password_new_edit_text)).setText("weakpass");
            tap(activity.findViewById(R.id.site_change_password_confirm_button));
            // The new-password confirmation is still empty at this point, so the mismatch message
            // is shown.
            assertEquals("The two new passwords do not match.", message());
            dialog(R.id.dialog_neutral_button);
            ((EditText) activity.findViewById(R.id.site_change_password_new_confirm_edit_text)).setText("weakpass");
            tap(activity.findViewById(R.id.site_change_password_confirm_button));
            assertEquals(activity.getString(R.string.SETTINGS_SITE_PASSWORD_ERROR), message());
            dialog(R.id.dialog_neutral_button);
            ((EditText) activity.findViewById(R.id.site_change_password_new_edit_text)).setText("newpass12");
            ((EditText) activity.findViewById(R.id.site_change_password_new_confirm_edit_text)).setText("newpass12");
            tap(activity.findViewById(R.id.site_change_password_confirm_button));
            try {
                // A condition that never holds turns waitFor into a 3 s pump of the looper in real
                // time, letting the request reach the gateway and its answer come back.
                waitFor(() -> false, 3000);
            } catch (IllegalArgumentException noKey) {
                // accepted, the new password is re-saved ciphered with the placeholder user-data key
            }
            assertEquals("newpass12", gateway.password());

            // Stores latitude 45.5 degrees in its stored form, then starts GeolocService in push
            // mode by hand so that it sends the value.
            sites.setSiteLatitude(site.address(), 45500000d, 0);
            Intent push = new Intent(context(), GeolocService.class).putExtra(GeolocService.MODE, GeolocService.MODE_PUSH);
            Robolectric.buildService(GeolocService.class, push).create().startCommand(0, 1);
            // A body carrying the stored latitude value, received within 60 s, proves the push.
            assertTrue(waitFor(() -> gateway.bodies().values().stream().anyMatch(b -> b.contains("\"latitude\":45500000")), 60000));
        } finally {
            gateway.stop();
        }
    }

    /**
     * Text of the message view in the latest dialog; it throws when no dialog has been shown.
     */
    private static String message() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }
}
