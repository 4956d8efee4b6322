/*
 * Robolectric tests of the first-launch path from the splash screen, which acts once its window
 * gains focus. The first test follows the launches: the terms screen is started for a result,
 * accepting it stores the terms version, and the splash then starts the first-site screen flagged
 * as a first launch. The second test stores the version beforehand, toggles focus, and counts how
 * many first-site launches follow.
 */
package com.telletor.tydom.app;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telletor.tydom.app.site.AddFirstSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    /** A first launch shows the terms; accepting them moves on to adding a first site. */
    @Test
    public void termsThenFirstSite() throws Exception {
        // The splash acts on window focus, which setup() does not give, so focus is set by hand.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        ShadowActivity shadow = shadowOf(splash.get());

        ShadowActivity.IntentForResult terms = shadow.getNextStartedActivityForResult();
        // The terms launch is also on the plain started list; taking it off here leaves the later
        // polling with only what comes next.
        shadow.getNextStartedActivity();
        assertEquals(CGUActivity.class.getName(), terms.intent.getComponent().getClassName());

        CGUActivity cgu = Robolectric.buildActivity(CGUActivity.class, terms.intent).setup().get();
        // The terms come from a page bundled in the app's assets.
        assertEquals("file:///android_asset/html/cgu.html", shadowOf((WebView) cgu.findViewById(R.id.webview)).getLastLoadedUrl());
        cgu.findViewById(R.id.bValid).performClick();
        assertTrue(cgu.isFinishing());

        // Hands the terms screen's result back to the splash, as the system would when it
        // finishes.
        shadow.receiveResult(terms.intent, shadowOf(cgu).getResultCode(), shadowOf(cgu).getResultIntent());
        Intent next = null;
        // Polls up to 100 rounds of 20 ms real sleep plus 100 ms of looper time, because the next
        // launch does not come straight after the result; if nothing comes, next stays null and
        // the assertion below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadow.getNextStartedActivity();
        }
        assertEquals(AddFirstSiteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirstLaunch", false));
        // Accepting records the terms version, "1.0", the same value the second test stores to
        // skip the terms.
        assertEquals("1.0", PreferenceConnector.readString(splash.get(), "PREF_CGU_VERSION", ""));
    }

    /** Focus leaving and coming back while the splash shows (a dialog closed) does not launch a second time. */
    @Test
    public void regainedFocusOpensTheFirstSiteScreenOnce() throws Exception {
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "PREF_CGU_VERSION", "1.0");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        splash.windowFocusChanged(false);
        splash.windowFocusChanged(true);
        ShadowActivity shadow = shadowOf(splash.get());
        int started = 0;
        // All 100 rounds run without stopping at the first launch, so a second launch would also
        // be counted.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next = shadow.getNextStartedActivity(); next != null; next = shadow.getNextStartedActivity())
                if (AddFirstSiteActivity.class.getName().equals(next.getComponent().getClassName())) started++;
        }
        assertEquals(1, started);
    }
}
