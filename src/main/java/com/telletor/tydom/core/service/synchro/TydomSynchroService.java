package com.telletor.tydom.core.service.synchro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service associé à la synchronisation des modifications entre les services internes et externes.
 */
public class TydomSynchroService extends Service {

    /** Le Binder du service. */
    private TydomSynchroBinder _mBinder;

    /** Le logger. */
    private Logger log = LoggerFactory.getLogger(TydomSynchroService.class);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        log.debug("onBind {}", intent);

        // Création du binder.
        _mBinder = new TydomSynchroBinder(this.getApplicationContext());

        return _mBinder;
    }

    @Override
    public void onDestroy() {
        _mBinder.onDestroy();
    }
}
