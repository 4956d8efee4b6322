package com.telletor.tydom.app.notification;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Cette classe sert implémenter le service pour la gestion du refresh du token
 * d'enregistrement aux notifications
 *
 */
public class NotificationIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the Firebase instance ID token changes. Registration is redone by
     * RegistrationIntentService.
     */
    @Override
    public void onTokenRefresh() {
        //Startservice de gestion du refreshToken
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
