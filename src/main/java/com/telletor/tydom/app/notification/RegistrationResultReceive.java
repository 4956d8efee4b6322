/*
 * Carries the service's registration codes (1 to 4) back to a listener. ResultReceiver runs
 * onReceiveResult on the Handler given to the constructor, and this class forwards each code to
 * whichever Receive is currently set; codes arriving while none is set are dropped.
 */
package com.telletor.tydom.app.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 *
 * Classe d'écoute des résultats du service par l'activité
 *
 */
public class RegistrationResultReceive extends ResultReceiver {

    //PUBLIC CONSTANTE
    public static final int REGISTRATION_START = 1;
    public static final int REGISTRATION_END = 2;
    public static final int REGISTRATION_SUCCESS = 3;
    public static final int REGISTRATION_FAIL = 4;

    //CONSTANTE DE CLASS
    private static final String TAG = "RegistrationResultReceive";

    //CLASSE INNER
    public interface Receive {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    //DATA MEMBER
    private volatile Receive receive = null;

    public RegistrationResultReceive(Handler handler) {
        super(handler);
    }

    public void setReceive(Receive receive){
        this.receive = receive;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Reading the volatile field once keeps the null check and the call on the same object if
        // setReceive replaces it from another thread.
        Receive current = receive;
        if(current != null) current.onReceiveResult(resultCode,resultData);
    }
}
