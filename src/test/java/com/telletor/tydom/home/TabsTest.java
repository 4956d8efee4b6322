/*
 * Robolectric tests of the app's top-level navigation. Each test starts from a connected site set
 * up by DeviceFixture and drives HomeActivity or one tab activity. It then checks which activity
 * the click queues next, and which fragment ends up in the shared fragment container. setUp and
 * tearDown run around every test, so the site and the open screens do not carry over from one test
 * to the next.
 */
package com.telletor.tydom.home;

import static com.telletor.tydom.home.DeviceFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.favoris.FavorisActivity;
import com.telletor.tydom.app.favoris.FavorisFragment;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.rooms.RoomsActivity;
import com.telletor.tydom.app.rooms.RoomsFragment;
import com.telletor.tydom.app.services.ServicesActivity;
import com.telletor.tydom.app.services.ServicesFragment;
import com.telletor.tydom.app.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that home() and the tab screens find a connected site to show.
        connectedSite();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, including failing ones, so that screens opened through the fixture
        // do not remain for the next test.
        closeScreens();
    }

    @Test
    public void menuAndRoomsTabOpenTheirScreens() {
        HomeActivity home = home();
        home.findViewById(R.id.toolbar_icon_left).performClick();
        // Robolectric does not launch the next activity by itself. getNextStartedActivity only
        // pops the intent queued by the click, so the test checks the component that intent
        // targets.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.room).performClick();
        // The popped intent is kept, because the rooms screen is started from it below and so
        // receives exactly the extras the home screen put in.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RoomsActivity.class.getName(), next.getComponent().getClassName());
        // Starting the screen from the queued intent is left to the fixture's start. Without this
        // step RoomsActivity would never be created.
        RoomsActivity rooms = start(RoomsActivity.class, next);
        assertTrue(rooms.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RoomsFragment);
        // The started rooms screen must mark the rooms item as selected in its own bottom bar.
        assertEquals(R.id.room, ((BottomNavigationView) rooms.findViewById(R.id.bottom_bar)).getSelectedItemId());
    }

    @Test
    public void servicesScreenShowsItsFragment() {
        // The services screen is opened with a "selectedTab" extra of 4. The test then checks the
        // fragment and the title, not the effect of the extra.
        ServicesActivity services = start(ServicesActivity.class, new Intent().putExtra("selectedTab", 4));
        assertTrue(services.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ServicesFragment);
        // The expected title is the upper-cased SETTINGS_SERVICES string, so the toolbar must show
        // it upper-cased. toUpperCase uses the default locale of the test run.
        assertEquals(services.getString(R.string.SETTINGS_SERVICES).toUpperCase(), ((TextView) services.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void favouritesScreenShowsItsFragment() {
        // An empty intent is enough: even without extras, the favourites screen must place a
        // FavorisFragment in the container.
        FavorisActivity favourites = start(FavorisActivity.class, new Intent());
        assertTrue(favourites.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavorisFragment);
    }
}
