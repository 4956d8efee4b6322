/*
 * Drives the migration and synchronisation sequence for a site and reports steps, success or
 * failure to the registered IMigAndSyncListener objects. startMigAndSync starts the Tydom
 * migration with a 90-second watchdog. On mig_success it updates the consumption endpoint and
 * starts DbCleaningService. When the cleaning broadcast arrives it launches an internal sync
 * watched by a 30-second timer and a table observer. The second observer callback completes the
 * Tydom step, starts synchronisation and, if needed, the app migration, whose result ends the
 * flow. The _started flag gates every callback and timer, so stopMigAndSync silences late events.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.telletor.tydom.app.migration.IMigrationCallback;
import com.telletor.tydom.app.migration.MigrationManager;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.SiteSynchroInternalTableObserver;
import com.telletor.tydom.app.viewmodel.listener.IMigAndSyncListener;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.managers.impl.SiteSynchroManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigAndSyncViewModel implements IMigrationCallback, IResolverCallback {

    private Logger log = LoggerFactory.getLogger(MigAndSyncViewModel.class);

    /**
     * Each watchdog reports a failure when its delay expires before the expected callback, unless
     * removeCallbacksAndMessages has cleared the handler or _started is false.
     */
    private static final int OBSERVER_MIG_TIMEOUT = 90000; // milliseconds
    private static final int OBSERVER_SYNC_TIMEOUT = 30000; // milliseconds

    private Context _context;
    private ArrayList<IMigAndSyncListener> _listenerList = new ArrayList<>();
    private SiteManager _siteManager;
    private SiteSynchroManager _synchroManager;
    private RequestManager _requestMgr;
    private EndpointManager _endpointManager;
    private SiteSynchroInternalTableObserver _synchroObserver;
    private MigrationManager _migrationMgr;
    private Site _site;
    /**
     * Both watchdogs are posted to this single handler, so removeCallbacksAndMessages(null)
     * cancels whichever one is pending.
     */
    private Handler _observerHandler = new Handler();
    private boolean _started;
    /**
     * Counts the site_synchro_internal notifications with token 0 since the internal sync was
     * launched. It is reset to 0 just before the observer starts.
     */
    private int _queryCount;
    private BroadcastReceiver _dbCleaningStateReceiver;

    public MigAndSyncViewModel(Context context) {
        _context = context.getApplicationContext();

        _siteManager = new SiteManager(context.getContentResolver());
        _synchroManager = new SiteSynchroManager(context.getContentResolver());
        _requestMgr = new RequestManager(context.getContentResolver());
        _endpointManager = new EndpointManager(context.getContentResolver());
        _synchroObserver = new SiteSynchroInternalTableObserver(context.getContentResolver(), this);

        _dbCleaningStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself first, so a repeated cleaning broadcast cannot
                // launch a second internal sync.
                LocalBroadcastManager.getInstance(_context).unregisterReceiver(_dbCleaningStateReceiver);

                // A null result from syncInternal means the request could not be issued, and the
                // flow fails at once. Otherwise the 30-second watchdog is posted before the
                // observer starts, so a silent observer still ends in ERROR_INT_SYNC.
                if (_synchroManager.syncInternal(_site.address(), _site.user()) == null) notifyFailure(IMigAndSyncListener.ERROR_INT_SYNC);
                else {
                    // Observe site_synchro_internal to manage synchro callbacks
                    _queryCount = 0;
                    _observerHandler.postDelayed(new InternalSyncObserverRunnnable(), OBSERVER_SYNC_TIMEOUT);
                    _synchroObserver.start(_site.address(), _site.user(), null);
                }

            }
        };
    }

    public void addListener(IMigAndSyncListener listener) {
        _listenerList.add(listener);
    }

    public void removeListener(IMigAndSyncListener listener) {
        _listenerList.remove(listener);
    }

    @Override
    public void onSubscription(int queryToken, Object cookie) {

        if (!_started) return;
        if (queryToken == 0) {

            if (_queryCount == 1) {
                log.debug("manage site_synchro notification");
                notifyStep(IMigAndSyncListener.STEP3);
                // Reset observers
                _observerHandler.removeCallbacksAndMessages(null);
                _synchroObserver.stop();
                // Set preference
                setMigDone();
                // Site is synchronised, start synchro
                _synchroManager.startSynchro(_site.address(), _site.user());
                // Manage app migration
                if (!_site.preference_migration()) _migrationMgr.startAppMigrationProcess(_site);
                else notifySuccess();
            }
            _queryCount++;
        }
    }

    /**
     * The site must be set before the migration starts, because every later callback reads _site.
     * A new MigrationManager is created on each call.
     */
    public void startMigAndSync(Site site) {
        log.debug("Start migration and synchronisation");
        _site = site;
        _started = true;
        _observerHandler.postDelayed(new MigTydomObserverRunnnable(), OBSERVER_MIG_TIMEOUT);
        // Init migration manager
        _migrationMgr = new MigrationManager(_context, this);
        // Start Tydom Mig
        _migrationMgr.startTydomMigrationProcess(site);
    }

    /**
     * Plain synchronisation with no migration or watchdog: the listeners are told of success or
     * failure right away, based only on whether startSynchro returned null.
     */
    public void startSync(Site site) {
        _started = true;
        if (_synchroManager.startSynchro(site.address(), site.user()) == null) {
            log.error("Impossible to start synchronisation");
            notifyFailure(IMigAndSyncListener.ERROR_SYNC);
        } else notifySuccess();
    }

    /**
     * Safe to call at any stage: _started becomes false first, so any callback or runnable that is
     * already queued returns without notifying.
     */
    public void stopMigAndSync() {
        _started = false;
        _synchroObserver.stop();
        _observerHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(_dbCleaningStateReceiver);
        if (_migrationMgr != null) _migrationMgr.stopTydomMigration();
    }

    /**
     * Records the Tydom migration as done for the site through an API request and the site's flag.
     * Nothing is recorded when no site has been set.
     */
    private void setMigDone() {
        if (_site == null) return;
        _requestMgr.putTydomAPI(_site);
        _siteManager.setSiteTydomMigration(_site.address(), true, _site.user());
    }

    @Override
    public void onTydomMigrationChange(IMigrationCallback.State state) {

        if (!_started) return;
        switch (state) {
            case no_mig :
                // no_mig skips the migration and the DB cleaning, goes straight to synchronisation
                // and then to the app preference migration, unless the site's preference_migration
                // is already true.
                _migrationMgr.stopTydomMigration();
                _observerHandler.removeCallbacksAndMessages(null);
                _requestMgr.putTydomAPI(_site);
                if (_synchroManager.startSynchro(_site.address(), _site.user()) == null) {
                    notifyFailure(IMigAndSyncListener.ERROR_SYNC);
                    break;
                }
                if (!_site.preference_migration()) _migrationMgr.startAppMigrationProcess(_site);
                else notifySuccess();
                break;
            case mig_started :
                notifyStep(IMigAndSyncListener.STEP1);
                break;
            case mig_success :
                _migrationMgr.stopTydomMigration();
                notifyStep(IMigAndSyncListener.STEP2);
                // Tydom migration is done : update the consumption endpoint
                List<Endpoint.WithUser> endpointList = _endpointManager.getEndpointsListByLastUsage(_site, AppUsage.conso.name());
                // The update is sent only when exactly one endpoint has conso as its last usage;
                // zero endpoints skip it silently, and several are only logged.
                if (endpointList.size() == 1) {
                    _requestMgr.putUpdateDevice(_site, endpointList.get(0), "X3D", "x3d_pped", "rt2012_meas");
                } else if (endpointList.size() > 1) log.error("several endpoints with consumption usage, don't execute the update device");
                // Resets observers
                _observerHandler.removeCallbacksAndMessages(null);
                // Start db cleaning
                LocalBroadcastManager.getInstance(_context).registerReceiver(_dbCleaningStateReceiver, new IntentFilter("com.telletor.tydom.app.dbcleaningservice.DB_CLEANING"));
                // The service's result comes back through the local broadcast registered just
                // above, which continues the flow in _dbCleaningStateReceiver.
                Intent intent = new Intent(_context, DbCleaningService.class);
                intent.putExtra("site_addr", _site.address());
                intent.putExtra("user_id", _site.user());
                _context.startService(intent);
                break;
            case mig_failure :
                _migrationMgr.stopTydomMigration();
                _observerHandler.removeCallbacksAndMessages(null);
                notifyFailure(IMigAndSyncListener.ERROR_TYDOM_MIG);
                break;
            default:
                break;
        }
    }

    /**
     * The preference flag is saved even after stopMigAndSync, but listeners are notified only
     * while the flow is still running.
     */
    @Override
    public void onAppMigrationChange(IMigrationCallback.State state) {

        switch (state) {
            case mig_success:
                _siteManager.setPrefAppMigration(_site.address(), true, _site.user());
                if (_started) notifySuccess();
                break;
            case mig_failure:
                if (_started) notifyFailure(IMigAndSyncListener.ERROR_PREF_MIG);
                break;
            default:
                break;
        }
    }

    private void notifyStep(int step) {
        for (IMigAndSyncListener listener : _listenerList) listener.onMigAndSyncStep(step);
    }

    private void notifySuccess() {
        for (IMigAndSyncListener listener : _listenerList) listener.onMigAndSyncSuccess();
    }

    private void notifyFailure(int reason) {
        for (IMigAndSyncListener listener : _listenerList) listener.onMigAndSyncFailure(reason);
    }

    /**
     * Runs only if the 90-second delay passes without a mig_success, mig_failure or no_mig
     * callback clearing the handler.
     */
    private class MigTydomObserverRunnnable implements Runnable {
        @Override
        public void run() {
            if (!_started) return;
            log.error("No callback for Tydom migration");
            notifyFailure(IMigAndSyncListener.ERROR_TYDOM_MIG);
        }
    }

    private class InternalSyncObserverRunnnable implements Runnable {
        @Override
        public void run() {
            if (!_started) return;
            log.error("No callback for internal synchronisation");
            notifyFailure(IMigAndSyncListener.ERROR_INT_SYNC);
        }
    }
}
