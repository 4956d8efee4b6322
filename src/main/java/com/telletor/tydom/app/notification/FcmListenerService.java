/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity with the message's site address attached. onMessageReceived picks the title, body
 * and site from the message and records a "notification_received" analytics event. It then passes
 * the three strings to sendNotification, which builds the tap intent, creates the channel on
 * Android O and later, and posts the notification. The id used for posting is drawn from a
 * process-wide counter into an instance field just before sendNotification reads it.
 */
package com.telletor.tydom.app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.telletor.tydom.app.NotificationUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.SplashActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cette classe sert implémenter le service pour la gestion des messages reçu du server FCM
 *
 */
public class FcmListenerService extends FirebaseMessagingService {

    /**
     * The channel created on Android O and later and the builder both use this id, so the
     * notification is posted to the channel that was created.
     */
    private static String CHANNEL_ID = "channel-01";
    private static String CHANNEL_NAME = "Channel Name";
    private static int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;
    /**
     * Starts at 0 when the class loads and hands out 0, 1, 2 and so on, so notifications posted in
     * one process never share an id and never replace each other.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);
    private int NOTIFICATION_ID;

    /**
     * Réception d'un message FCM et affichage de la notification correspondante
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Read notification from remoteMessage
        String body = "";
        // The app name stays the title only when the message has neither a notification part nor
        // data.
        String title = getString(R.string.app_name);
        String siteAddress = "";
        NOTIFICATION_ID = notificationIdCounter.getAndIncrement();

        if (remoteMessage.getNotification() != null) {
            body = remoteMessage.getNotification().getBody();
            title = remoteMessage.getNotification().getTitle();
        }
        // Data wins over the notification part: with a non-empty data map, all three values come
        // only from it, and a key missing there yields null even if the notification part had a
        // value.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            body = remoteMessage.getData().get(NotificationUtils.BODY);
            title = remoteMessage.getData().get(NotificationUtils.TITLE);
            siteAddress = remoteMessage.getData().get(NotificationUtils.SITE);
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        UserProfiling.addEvent(firebaseAnalytics, "notification_received");

        // On affiche la notification
        sendNotification(siteAddress,title,body);
    }

    /**
     * Notifié l'utilisateur
     * @param siteAddress
     * @param title
     * @param body
     */
    private void sendNotification(String siteAddress,String title, String body) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(NotificationUtils.SITE,siteAddress);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The millisecond clock truncated to int gives each notification its own request code, so
        // FLAG_UPDATE_CURRENT does not rewrite the site extra of an earlier notification's pending
        // intent.
        int requestCode = (int)System.currentTimeMillis();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode , intent, flags);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder looks up "notification_logo" and "notification_color" by name; getIdentifier
        // returns 0 when either is absent, and ContextCompat.getColor then throws, so both
        // resources must exist.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,CHANNEL_NAME,IMPORTANCE));

        // Builder du rendu de la notification
        android.support.v4.app.NotificationCompat.Builder notificationBuilder =
                new android.support.v4.app.NotificationCompat.Builder(this, CHANNEL_ID)
                .setDefaults(~0)
                .setSmallIcon(this.getResources().getIdentifier("notification_logo", "drawable", this.getPackageName()))
                .setColor(ContextCompat.getColor(this,this.getResources().getIdentifier("notification_color", "color", this.getPackageName())))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentTitle(title)
                .setContentText(body)
                .setTicker(title)
                .setLights(ContextCompat.getColor(this,this.getResources().getIdentifier("notification_color", "color", this.getPackageName())),500, 3000)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        // Affichage de la notification
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
