/*
 * Checks the top-level settings menu on a site whose gateway info gives a product name and
 * software version. Tests tap entries by label and check which fragment fills fragment_container,
 * the URL loaded into a WebView, or the intent started for an external link. One test recreates
 * the activity while the photos screen is shown and then delivers a permission grant. Another runs
 * the tablet layout, where the menu stays in master_fragment beside the detail screen.
 */
package com.telletor.tydom.settings;

import static com.telletor.tydom.settings.SettingsRig.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.telletor.tydom.app.AboutFragment;
import com.telletor.tydom.app.CGUFragment;
import com.telletor.tydom.app.ConfidentialityPolicyFragment;
import com.telletor.tydom.app.LegalNoticesFragment;
import com.telletor.tydom.app.PdfFragment;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsFragment;
import com.telletor.tydom.app.settings.SettingsMyGroupsFragment;
import com.telletor.tydom.app.settings.SettingsMyProductsFragment;
import com.telletor.tydom.app.settings.SettingsMyScenarioFragment;
import com.telletor.tydom.app.settings.SettingsMySitesFragment;
import com.telletor.tydom.app.settings.SettingsAlertsFragment;
import com.telletor.tydom.app.settings.photos.SettingsMyPhotosFragment;
import com.telletor.tydom.app.settings.maintenance.InstallationFragment;
import com.telletor.tydom.app.settings.maintenance.SyntheseFragment;
import com.telletor.tydom.contract.TydomContract;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings menu, about, support links and legal pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    private SettingsActivity activity;

    @Before
    public void setUp() {
        site();
        ContentValues info = new ContentValues();
        info.put("product_name", "GW-100");
        info.put("main_version_sw", "03.04.05");
        // The info row for address ID is inserted before open(), so the About screen can show
        // "GW-100" and "03.04.05".
        context().getContentResolver().insert(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(ID, 0), info);
        activity = open();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        // Each pair maps a menu label to the fragment class its tap should show.
        Object[][] entries = {{R.string.SETTING_MY_EQUIPMENT, SettingsMyProductsFragment.class},
                {R.string.SETTINGS_MY_SITES, SettingsMySitesFragment.class}, {R.string.SETTINGS_SCENARIOS, SettingsMyScenarioFragment.class},
                {R.string.COMMON_PHOTOS, SettingsMyPhotosFragment.class}, {R.string.SETTINGS_GROUPS, SettingsMyGroupsFragment.class},
                {R.string.ALERTS, SettingsAlertsFragment.class},
                {R.string.MAINTENANCE_SYNTHESE, SyntheseFragment.class}, {R.string.MAINTENANCE_INSTALLATION, InstallationFragment.class},
                {R.string.SETTINGS_ABOUT, AboutFragment.class}, {R.string.SETTINGS_CGU, CGUFragment.class},
                {R.string.SETTINGS_PRIVACY_POLICY, ConfidentialityPolicyFragment.class},
                {R.string.SETTINGS_LEGAL_NOTICES, LegalNoticesFragment.class}};
        // After each entry, a back press and idle must return to SettingsFragment so the next
        // label can be found in the menu; the first mismatch stops the loop at that entry.
        for (Object[] entry : entries) {
            tap(activity, (Integer) entry[0]);
            assertEquals(entry[1], shown(activity).getClass());
            activity.onBackPressed();
            idle();
            assertEquals(SettingsFragment.class, shown(activity).getClass());
        }
    }

    @Test
    public void supportLinksOpenTheirAddresses() {
        tap(activity, R.string.SETTINGS_MENU_SECTION_HELP);
        assertEquals(PdfFragment.class, shown(activity).getClass());
        WebView pdf = shown(activity).getView().findViewById(R.id.webView);
        // The help entry opens a PdfFragment whose WebView loads the help URL, percent-encoded
        // with Uri.encode, inside an embedding viewer URL.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(activity.getString(R.string.URL_HELP)),
                shadowOf(pdf).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        // These links leave the app: each tap must start an ACTION_VIEW intent whose data string
        // equals the matching URL resource.
        int[][] links = {{R.string.SETTINGS_WEBSITE, R.string.URL_INTERNET_SITE}, {R.string.SETTINGS_CONTACT_US, R.string.URL_CONTACT_US},
                {R.string.SETTINGS_FIND_SUPPORT, R.string.URL_FIND_INSTALLER}};
        for (int[] link : links) {
            tap(activity, link[0]);
            // getNextStartedActivity consumes the intent, so each loop pass sees only the intent
            // from its own tap.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(activity.getString(link[1]), browser.getDataString());
        }
    }

    @Test
    public void aboutShowsTheAppAndGatewayVersions() {
        tap(activity, R.string.SETTINGS_ABOUT);
        // Each row() call throws when its text is not shown, so these three calls are the
        // assertions.
        row(activity, "1.0");
        row(activity, "GW-100");
        row(activity, "03.04.05");
    }

    @Test
    public void legalPagesShowTheirText() throws Exception {
        // Pairs each legal entry with the back button of its page.
        int[][] pages = {{R.string.SETTINGS_CGU, R.id.cgu_back_button}, {R.string.SETTINGS_PRIVACY_POLICY, R.id.policy_back_button},
                {R.string.SETTINGS_LEGAL_NOTICES, R.id.legal_notices_back_button}};
        for (int[] page : pages) {
            tap(activity, page[0]);
            String url = shadowOf((WebView) shown(activity).getView().findViewById(R.id.webview)).getLastLoadedUrl();
            try (InputStream in = activity.getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().length() > 100);
            }
            // The page's own back button must return to the menu so the next entry can be tapped.
            tap(shown(activity).getView().findViewById(page[1]));
        }
    }

    @Test
    public void rotatedOnThePhotosScreenShowsItAloneAndOpensTheGalleryOnceAllowed() {
        // Builds its own controller instead of calling open(), so the same controller can recreate
        // the activity as a rotation does.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        tap(controller.get(), R.string.COMMON_PHOTOS);
        controller.recreate();
        idle();
        SettingsActivity rotated = controller.get();
        // Counts fragments attached to fragment_container. Exactly one means recreation did not
        // stack a second photos screen on the restored one.
        int screens = 0;
        for (Fragment fragment : rotated.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_container) screens++;
        }
        assertEquals(1, screens);
        assertEquals(SettingsMyPhotosFragment.class, shown(rotated).getClass());
        // Delivers a granted storage permission result with request code 13570 straight to the
        // activity; the next started activity must target the external images content URI.
        rotated.onRequestPermissionsResult(13570, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(rotated).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsTheMenuBesideMyProducts() throws Exception {
        // The static _isOnTabletAlreadyDone flag of AppUtils is cleared by reflection before the
        // run and again in finally. This way both this sw600dp run and the tests after it start
        // with the flag false.
        java.lang.reflect.Field done = com.telletor.tydom.app.AppUtils.class.getDeclaredField("_isOnTabletAlreadyDone");
        done.setAccessible(true);
        done.set(null, false);
        try {
            tabletMenu();
        } finally {
            done.set(null, false);
        }
    }

    /**
     * On a tablet, open() must put the menu in master_fragment and My products in
     * fragment_container. Tapping About then replaces only the detail pane, and SettingsFragment
     * stays as master.
     */
    private void tabletMenu() {
        SettingsActivity tablet = open();
        assertNotNull(tablet.getSupportFragmentManager().findFragmentById(R.id.master_fragment));
        assertEquals(SettingsMyProductsFragment.class, shown(tablet).getClass());
        tap(tablet, R.string.SETTINGS_ABOUT);
        assertEquals(AboutFragment.class, shown(tablet).getClass());
        assertEquals(SettingsFragment.class, tablet.getSupportFragmentManager().findFragmentById(R.id.master_fragment).getClass());
    }
}
