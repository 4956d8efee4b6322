/*
 * A single Robolectric test of a launch by another app. A site is created, the EXTERNAL_LAUNCH
 * intent is resolved through the package manager to HomeActivity, and the activity is started with
 * that intent. SettingsActivity is then opened twice. The first time, back_caller_button is
 * visible and clicking it finishes the screen. The second time the button is gone, so the click
 * ends the external-launch state. GatewayRig.forgetConnections runs after each test.
 */
package com.telletor.tydom.externalcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.site.GatewayRig;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The partner app launches this one; Settings then offers "back to caller". */
@RunWith(RobolectricTestRunner.class)
public class ExternalLaunchTest {

    @After
    public void tearDown() throws Exception {
        GatewayRig.forgetConnections();
    }

    @Test
    public void partnerLaunchShowsBackToCallerWhichEndsTheSessionAndClosesTheTask() {
        Application app = RuntimeEnvironment.getApplication();
        new SiteManager(app.getContentResolver()).createSite("5E6F70", 0, null, "Home", true, 0d, 0d, true, true);
        Intent launch = new Intent("com.telletor.tydom.EXTERNAL_LAUNCH").addCategory(Intent.CATEGORY_DEFAULT).setPackage(app.getPackageName());
        // Proves the manifest maps this action to HomeActivity; without a matching filter, target
        // is null and the next line throws.
        ResolveInfo target = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(HomeActivity.class, launch.setClassName(app, target.activityInfo.name)).setup();
        // Advances the main looper by one second so tasks posted with a delay during the launch
        // run before Settings opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View back = settings.findViewById(R.id.back_caller_button);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(settings.isFinishing());

        // A new SettingsActivity built after the click, used to show that the state the click
        // cleared stays cleared.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, again.findViewById(R.id.back_caller_button).getVisibility());
    }
}
