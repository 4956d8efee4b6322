package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService). Built from the
 * extras FCM puts in its intent: "gcm.notification.title" and "gcm.notification.body" form the
 * notification payload; every other extra not named "from" or "google.*"/"gcm.*" is a data entry.
 */
public final class RemoteMessage {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * The data entries, or null when the message carries none.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value != null && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(value));
            }
        }
        return data.isEmpty() ? null : data;
    }

    /**
     * The notification payload, or null when the message has none.
     */
    public Notification getNotification() {
        String title = mBundle.getString(NOTIFICATION_PREFIX + "title");
        String body = mBundle.getString(NOTIFICATION_PREFIX + "body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
