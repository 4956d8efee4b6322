/*
 * Drives the site screens by taps: adding the first site through AddFirstSiteActivity, adding and
 * deleting sites from the login screen's settings, and keeping one checked row while the delete
 * list scrolls. Stored sites are created and read back through the SiteManager made in setUp. The
 * helpers work on the live view tree. findList returns the first shown RecyclerView, and row
 * returns the child of that list holding a TextView with exactly the given text. tap clicks a view
 * and then advances the main looper by one second, so posted work and screen changes settle before
 * the next lookup.
 */
package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.app.site.AddFirstSiteActivity;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;

/** Add a site; manage sites from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    private SiteManager sites;

    @Before
    public void setUp() throws Exception {
        GatewayRig.phoneOnLoopback();
        sites = new SiteManager(RuntimeEnvironment.getApplication().getContentResolver());
    }

    @Test
    public void firstSiteIsAddedWithNameIdentifierAndLocationThenItsLoginOpens() {
        // Both extras are set to true. The test then expects the activity to finish and to open
        // ConnectTydomActivity with isNewSite.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFirstSiteActivity.class)
                .putExtra("isFirstLaunch", true).putExtra("backToConnectActivity", true);
        AddFirstSiteActivity activity = Robolectric.buildActivity(AddFirstSiteActivity.class, start).setup().get();
        tap(activity.findViewById(R.id.add_first_site_button));

        tap(row(activity, R.string.SETTINGS_NAME));
        ((EditText) activity.findViewById(R.id.settings_site_name_edit_text)).setText("Chalet");
        tap(activity.findViewById(R.id.settings_site_name_back_button));

        tap(row(activity, R.string.SETTINGS_SITE_IDENTIFIER));
        ((EditText) activity.findViewById(R.id.site_identifiant_edit_text)).setText("A1B2C3");
        tap(activity.findViewById(R.id.site_identifiant_back_button));

        tap(row(activity, R.string.SETTINGS_SITE_LOCATION));
        ((MapView) activity.findViewById(R.id.site_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                map.performLongClick(new LatLng(45.5, 6.25));
            }
        });
        tap(activity.findViewById(R.id.settings_site_localisation_back_button));
        tap(activity.findViewById(R.id.add_site_button));

        // Saving must also make the new site the selected one, since it is read back through
        // getSelectedSite.
        Site site = sites.getSelectedSite().site();
        assertEquals("Chalet", site.name());
        assertEquals("A1B2C3", site.address());
        assertEquals(45500000d, site.latitude(), 0);
        assertEquals(6250000d, site.longitude(), 0);
        // getNextStartedActivity removes the returned intent from Robolectric's queue, so each
        // start is checked once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectTydomActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNewSite", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSettingsAddASiteAndDeleteTheChosenOneThenTheLastOne() {
        sites.createSite("A1B2C3", 0, null, "Chalet", true, 0d, 0d, true, true);
        // Flat gets false as the fifth argument and Chalet true. The first deletion removes Flat
        // and must leave only Chalet.
        sites.createSite("D4E5F6", 0, null, "Flat", false, 0d, 0d, true, true);
        ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class).setup().get();

        tap(activity.findViewById(R.id.settings_button));
        tap(row(activity, R.string.SETTINGS_SITE_ADD));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFirstSiteActivity.class.getName(), add.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and false.
        assertFalse(add.getBooleanExtra("isFirstLaunch", true));

        tap(row(activity, R.string.SETTINGS_SITE_DELETE));
        tap(row(activity, "Flat"));
        tap(activity.findViewById(R.id.delete_site_button));
        // dialog_positif_button confirms the deletion; the count is then read from SiteManager,
        // not from the list on screen.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button));
        assertEquals(1, sites.getSites().size());
        assertEquals("Chalet", sites.getSites().get(0).site().name());

        // The delete list is reopened through its settings row before the second choice.
        tap(row(activity, R.string.SETTINGS_SITE_DELETE));
        tap(row(activity, "Chalet"));
        tap(activity.findViewById(R.id.delete_site_button));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positif_button));
        assertEquals(0, sites.getSites().size());
        // Removing the last site must open AddFirstSiteActivity; the default of false makes the
        // isFirstLaunch extra required.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFirstSiteActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("isFirstLaunch", false));
    }

    @Test
    public void aCheckedSiteStaysTheOnlyCheckedOneWhileTheDeleteListScrolls() {
        // Creates twenty sites, Site 10 to Site 29, with identifiers A1B2 followed by the number;
        // only Site 10 gets true as the fifth argument.
        for (int i = 10; i < 30; i++)
            sites.createSite("A1B2" + i, 0, null, "Site " + i, i == 10, 0d, 0d, true, true);
        ConnectTydomActivity activity = Robolectric.buildActivity(ConnectTydomActivity.class).setup().get();
        tap(activity.findViewById(R.id.settings_button));
        tap(row(activity, R.string.SETTINGS_SITE_DELETE));
        tap(row(activity, "Site 10"));

        RecyclerView list = findList(activity.getWindow().getDecorView());
        // The first row's height is the scroll step; 19 steps of one row each move past the 19
        // rows after Site 10.
        int rowHeight = list.getChildAt(0).getHeight();
        for (int step = 0; step < 19; step++) {
            list.scrollBy(0, rowHeight);
            // After every step, each attached row other than Site 10's must have an unchecked box.
            // Rows are views that RecyclerView reuses, so a reused view must not keep Site 10's
            // check.
            for (int i = 0; i < list.getChildCount(); i++)
                if (!contains(list.getChildAt(i), "Site 10"))
                    assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.settings_cell_check)).isChecked());
        }
        // Scrolling back the same 19 steps brings Site 10's row into the attached children again,
        // since row only searches those.
        for (int step = 0; step < 19; step++)
            list.scrollBy(0, -rowHeight);
        assertTrue(((CheckBox) row(activity, "Site 10").findViewById(R.id.settings_cell_check)).isChecked());
    }

    private static void tap(View view) {
        // performClick returns false when no click listener ran, so a tap on a dead view fails the
        // test here.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(Activity activity, int text) {
        return row(activity, activity.getString(text));
    }

    /** The list row showing this text. */
    private static View row(Activity activity, String text) {
        // Only children currently attached to the list are searched. A row scrolled out of view is
        // not found, and the AssertionError names the missing text.
        RecyclerView list = findList(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (contains(child, text)) return child;
        }
        throw new AssertionError("no row " + text);
    }

    private static RecyclerView findList(View view) {
        // isShown passes over RecyclerViews that are hidden themselves or under a hidden ancestor.
        // The search is depth first and returns the first match, or null when there is none.
        if (view instanceof RecyclerView && view.isShown()) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // The match is on the whole text of any TextView in the subtree. EditText and CheckBox
        // extend TextView, so their text counts too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
