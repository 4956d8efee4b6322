/*
 * Tests a push from delivery to tap. The test builds the intent FcmListenerService receives and
 * runs the service directly. It then reads the notification posted through the shadowed
 * NotificationManager and starts SplashActivity from the notification's saved content intent. The
 * pushed site must become the selected one, and the notification must be gone once the screen is
 * open.
 */
package com.telletor.tydom.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telletor.tydom.app.SplashActivity;
import com.telletor.tydom.app.notification.FcmListenerService;
import com.telletor.tydom.contract.managers.impl.SiteManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A push delivered to FcmListenerService shows a notification whose tap opens its site. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deliveredPushShowsNotificationWhoseTapSelectsItsSite() throws Exception {
        SiteManager sites = new SiteManager(context.getContentResolver());
        // Two sites are created with true and false in the fifth argument. After the tap, the
        // selected site must be Cottage, the one addressed in the push.
        sites.createSite("AAAAAA000001", 0, "pwd", "Home", true, 0d, 0d, true, true);
        sites.createSite("BBBBBB000002", 0, "pwd", "Cottage", false, 0d, 0d, true, true);

        // The push carries both gcm.notification title and body and plain data keys. The
        // notification must show the data values, as the body text checked below ("at Cottage")
        // shows.
        Intent push = new Intent(context, FcmListenerService.class)
                .putExtra("gcm.notification.title", "Intrusion")
                .putExtra("gcm.notification.body", "Alarm triggered")
                .putExtra("title", "Intrusion")
                .putExtra("body", "Alarm triggered at Cottage")
                .putExtra("site", "001A25BBBBBB000002");
        // Robolectric does not deliver pushes, so the service is created and its start command run
        // with flags 0 and start id 1.
        Robolectric.buildService(FcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification must be posted for this single push.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Intrusion", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Alarm triggered at Cottage", n.extras.getString(Notification.EXTRA_TEXT));

        // Tapping the notification: its PendingIntent opens SplashActivity on the pushed site.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Window focus is given by hand so the splash screen goes on. Idling the main looper then
        // runs the work it posted.
        splash.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();

        // The site's address is matched from the push's "site" value, which has a prefix in front
        // of the stored address.
        assertEquals("BBBBBB000002", sites.getSelectedSite().site().address());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
