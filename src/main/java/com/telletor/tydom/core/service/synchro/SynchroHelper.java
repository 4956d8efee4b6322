package com.telletor.tydom.core.service.synchro;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.observer.IObserverListener;
import com.telletor.tydom.core.service.synchro.observer.external.ExternalObserver;
import com.telletor.tydom.core.service.synchro.observer.internal.InternalObserver;
import com.telletor.tydom.core.service.synchro.resolver.IRequestListener;
import com.telletor.tydom.core.service.synchro.resolver.SingleRequestObserver;
import com.telletor.tydom.core.service.synchro.sync.ISyncListener;
import com.telletor.tydom.core.service.synchro.sync.external.ExternalSyncManager;
import com.telletor.tydom.core.service.synchro.sync.internal.InternalSyncManager;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsable de la synchronisation interne et externe.
 */
public class SynchroHelper implements IRequestListener, IObserverListener, ISyncListener {

    /**
     * <p>
     * Permet d'activer, si besoin, la désynchronisation avec le service.
     * </p>
     * <p>
     * Valeur par défaut, true;
     * </p>
     */
    private static final boolean ENABLE_SYNCHRO_SERVICE = true;

    /**
     * Temps à attendre pour poster une commande Ext -> Int lorsque des modifications sont
     * détectées.
     * <p>
     * Valeur par défaut, 2000.
     * </p>
     */
    private static final int EXTERNAL_CONF_CHANGE_TIME_TO_WAIT = 2000;

    /**
     * Nombre de retry autorisé.
     * <p>
     * Valeur par défaut, 1.
     * </p>
     */
    private static final int EXTERNAL_RETRY = 1;// 1 retry autorisé

    /**
     * Temps à attendre pour poster une commande Int -> Ext lorsque des modifications sont
     * détectées.
     * <p>
     * Valeur par défaut, 2000.
     * </p>
     */
    private static final int INTERNAL_CONF_CHANGE_TIME_TO_WAIT = 2000;

    /**
     * Temps à attendre avant de poster un retry suite à un échec de synchronisation.
     * <p>
     * Valeur par défaut, 10000.
     * </p>
     */
    private static final int EXTERNAL_CONF_CHANGE_RETRY = 10_000;

    /**
     * Liste des états possibles pour la synchronisation.
     */
    private enum SyncState {
        /** Non démarré. Service approuvé qui n'a pas commencé la synchronisation. */
        not_started,
        /** Start pending. Le processus de synchronisation a été lancé. */
        starting,
        /**
         * Ready. Etat indiquant les observateurs sont en fonctionnement. Toutes les requetes
         * peuvent être lancées.
         */
        ready,
        /** Prepare internal sync. valeur transitoire. La synchronisation interne est lancée. */
        prepare_internal_sync,
        /** Run internal sync. La synchro interne est en cours. */
        run_internal_sync,
        /** Prepare external sync. valeur transitoire. La synchronisation externe est lancée. */
        prepare_external_sync,
        /** Run external sync. La synchro externe est en cours. */
        run_external_sync
    }

    /** Objet représentant le site sur lequel le helper travaille */
    private Site _site;
    /** Le contexte de l'application. */
    private Context _context;
    /** Le content resolver. */
    private ContentResolver _contentResolver;
    /** Requests observer. */
    private SingleRequestObserver _requestObserver;
    /** Fichiers Ext associés au site. */
    private ExternalObserver _externalObserver;
    /** Fichiers Int associés au site. */
    private InternalObserver _internalObserver;
    /** Internal sync manager. */
    private InternalSyncManager _internalSyncManager;
    /** Sync manager. */
    private ExternalSyncManager _externalSyncManager;
    /** La version des fichiers. */
    private ArrayMap<EnumFiles, Long> _externalFilesVersionMap;
    /** Handler de la synchro externe. */
    private Handler _externalConfHandler;
    /** Handler de la synchro interne. */
    private Handler _internalConfHandler;
    /** L'état global de la synchro. */
    private int _synchroAllState = TydomContract.TydomNotificationContract.STATE_STOP;
    /** L'état de la synchro. */
    private SyncState _syncState;
    /** Synchro thread. */
    private SynchroThread _synchroThread;
    /** Indique que les requetes de startup ont été envoyées. */
    private boolean _startUpRequestsSent;
    /** Indique qu'une synchro interne est en attente. */
    private boolean _pendingInternalSync;
    /** Indique que les groupes AML/Volet ont été placés. */
    private boolean _allGroupSet;
    /** Nombre de retry de la synchro externe. */
    private int _externalRetry;

    /** Intent de notification de synchro externe. */
    private Intent _extSyncIntent;
    /** Le logger. */
    private final Logger _log = LoggerFactory.getLogger(SynchroHelper.class);

    /**
     * Must run on a thread with a Looper. Both conf handlers bind to it, so delayed syncs run on
     * that thread, not on the synchro thread.
     */
    public SynchroHelper(Context context) {
        this._externalFilesVersionMap = new ArrayMap<EnumFiles, Long>();
        this._syncState = SyncState.not_started;

        this._externalConfHandler = new Handler();
        this._internalConfHandler = new Handler();

        this._synchroThread = new SynchroThread();
        this._extSyncIntent = new Intent(TydomContract.TydomSynchroContract.BROADCAST_ACTION_EXT_SYNC_DONE);

        _context = context.getApplicationContext();
        _contentResolver = context.getContentResolver();
        _requestObserver = new SingleRequestObserver(context.getContentResolver());
        _externalObserver = new ExternalObserver(context, this);
        _internalObserver = new InternalObserver(context, this);
        _externalSyncManager = new ExternalSyncManager(context, this, _synchroThread);
        _internalSyncManager = new InternalSyncManager(context, this, _synchroThread);

        // Démarrage synchro thread et handler.
        _synchroThread.start();
        // getLooper() only yields a looper once the thread is started, so this must follow
        // start(). postTask before this call finds no handler.
        _synchroThread.prepareHandler();
    }

    /**
     * Initialisation du site.
     * 
     * @param site le site.
     */
    public void initialise(Site site) {
        // Set first: checkBdd and every later notification or request URI read _site.
        _site = site;

        checkBdd();

        // Initialisations des observers, sync manager.
        _externalObserver.initialize(site);
        _internalObserver.initialize(site);
        _externalSyncManager.initialize(site);
        _internalSyncManager.initialize(site);
    }

    /**
     * Initialisation de la synchronisation. Le service est vu comme "démarré".
     */
    public void start() {
        // Only the constructor sets not_started and stop() never restores it, so start() succeeds
        // at most once per helper. setAllState below reads _site, so initialise must have run.
        if (_syncState != SyncState.not_started) {
            _log.error("Synchro already started");
            return;
        }
        // Mise à jour d'un état interne.
        setAllState(TydomContract.TydomNotificationContract.STATE_START);

        // Initialisation d'un état interne.
        _syncState = SyncState.starting;

        // Pas encore envoyé.
        _startUpRequestsSent = false;

        // Démarrage des observers.
        _externalObserver.start();
        _internalObserver.start();

        // The flag limits the all-groups setup to one pass. ExternalConfRunnnable clears it when
        // groups.json comes back at version 0.
        if (!_allGroupSet) {
            // Ajout de Groupes d'utilisation "light" et "shutter",
            // si besoin.
            setUpAllGroups();
            _allGroupSet = true;
        }
    }

    /**
     * Interrogation du status global des 2 synchro.
     * 
     * @return l'état global de la synchronisation.
     */
    public int getSynchroAllState() {
        return _synchroAllState;
    }

    /**
     * Lance une synchronisation interne.
     */
    public void synchroInternal() {

        if (!_allGroupSet) {
            // Ajout de Groupes d'utilisation "light" et "shutter",
            // si besoin.
            setUpAllGroups();
            _allGroupSet = true;
        }

        // Always resyncs all four files, whatever was modified. It leaves _syncState unchanged and
        // does not require start() first.
        List<EnumFiles> files = new ArrayList<>();
        files.add(EnumFiles.groups_json);
        files.add(EnumFiles.mom_json);
        files.add(EnumFiles.scenario_json);
        files.add(EnumFiles.site_json);

        _log.debug("synchro internal");

        // Lancement de la synchro interne.
        _internalSyncManager.synchronize(files);
    }

    /**
     * Arrête la synchronisation.
     */
    public void stop() {

        // Supprime toutes les actions sur la synchronisation.
        // de ce fait elle ne peut plus être lancée.
        _externalConfHandler.removeCallbacksAndMessages(null);
        // Only runnables not yet run are dropped. _syncState is left as is, and a sync already
        // handed to a manager still reports through the done callbacks.
        _internalConfHandler.removeCallbacksAndMessages(null);

        // Arrêt des observeurs.
        _externalObserver.stop();
        _internalObserver.stop();

        // Mise à jour d'un état interne.
        setAllState(TydomContract.TydomNotificationContract.STATE_STOP);
    }

    /**
     * Destroy synchro.
     */
    public void onDestroy() {
        _log.debug("onDestroy");
        // Stop first so no pending runnable can launch a sync after the synchro thread quits.
        this.stop();

        // Arrêt du thread de synchronisation.
        _synchroThread.quit();
    }

    /**
     * Mise à jour de l'état global de la synchronisation (interne et externe) et notification
     * si la valeur change.
     * 
     * @param state l'état.
     */
    private void setAllState(int state) {
        // Change le champ que si la valeur a changé.
        if (_synchroAllState == state) {
            // Notify only on change. The field starts at 1, the value stop() sets, so stop()
            // before any start() notifies nothing. Values used here: 0 started, 1 stopped, 2
            // device meta request finished.
            return;
        }

        _synchroAllState = state;
        // The notification is an update with no values on the synchro-all URI.
        Uri notifyUri = TydomContract.TydomNotificationContract.getUriForSynchroAll(_site.address(), _site.user());
        _contentResolver.update(notifyUri, null, null, null);
    }

    /**
     * Vérification de la base.
     */
    private void checkBdd() {
        Uri uriSiteVersion = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(),
                _site.user());

        // Query des versions de fichier dans la BDD.
        Cursor c = _contentResolver.query(uriSiteVersion, null, null, null, null);

        // A null cursor skips creation. Rows are created only when the site has none, so an
        // existing partial set is left as is.
        if (c != null) {
            // Aucune version de fichier dans la bdd : création des entrées.
            if (c.getCount() == 0) {
                // One ContentValues is reused across the four inserts: site_uid, version 0 and
                // ismodified false stay, only name changes. Names are the constant names that
                // getEnumFiles expects.
                ContentValues insertFiles = new ContentValues();
                insertFiles.put("site_uid", _site._id());
                insertFiles.put("version", 0);
                insertFiles.put("ismodified", false);
                insertFiles.put("name", EnumFiles.groups_json.name());

                _contentResolver.insert(uriSiteVersion, insertFiles);
                insertFiles.put("name", EnumFiles.mom_json.name());
                _contentResolver.insert(uriSiteVersion, insertFiles);
                insertFiles.put("name", EnumFiles.scenario_json.name());
                _contentResolver.insert(uriSiteVersion, insertFiles);
                insertFiles.put("name", EnumFiles.site_json.name());
                _contentResolver.insert(uriSiteVersion, insertFiles);

            }
            c.close();
        }
    }

    /**
     * Vérifie si les groupes "All" "AML" et "Volet" sont placés. Si non les place. Evite de le
     * lancer plusieurs fois.
     */
    private void setUpAllGroups() {
        // Récupère le site sélectionné.
        Site site = new SiteManager(_contentResolver).getSelectedSite().site();

        // GroupManager.
        GroupManager groupManagerPlaced = new GroupManager(_contentResolver);
        // Groups are read and created for the site selected in SiteManager, which need not be
        // _site.
        AppGroupManager groupManager = new AppGroupManager(_contentResolver);

        // Vérification que tous les groupes light et volet global sont placés.
        boolean lightGroupPlaced = false;
        boolean shutterGroupPlaced = false;

        // Vérification si les groupes light et volet globaux sont placés.
        List<AppGroup> listGroup = groupManager.getGroupsListWithAll(site);
        // A group counts only if it is a group-all whose first usage matches. Light and shutter
        // are checked independently.
        for (AppGroup group : listGroup) {
            if (lightGroupPlaced == false) {
                if (AppUsage.light.equals(group.getFirstUsage()) && group.isGroupAll()) {
                    lightGroupPlaced = true;
                }
            }
            if (shutterGroupPlaced == false) {
                if (AppUsage.shutter.equals(group.getFirstUsage()) && group.isGroupAll()) {
                    shutterGroupPlaced = true;
                }
            }
        }

        // Création des groupes manquants.
        if (!lightGroupPlaced) {
            // Insertion en premier.
            List<AppGroup> groupListByType = groupManager.getGroupsListByUsage(site, AppUsage.light.name(), null);
            // Shifts every group of this usage down one to free position 1. Example: positions 1,
            // 2, 3 become 2, 3, 4, then the new all-group takes 1.
            for (AppGroup groupType : groupListByType) {
                groupManagerPlaced.setGroupPosition(site, groupType, groupType.getPosition() + 1L);
            }

            // Création.
            groupManagerPlaced
                    .createGroup(site, null, null, true, AppUsage.light.name(), "", 1L,
                            false);
        }
        // Same shift and creation for shutter, whatever the light result was.
        if (!shutterGroupPlaced) {
            // Insertion en premier.
            List<AppGroup> groupListByType = groupManager.getGroupsListByUsage(site, AppUsage.shutter.name(), null);
            for (AppGroup groupType : groupListByType) {
                groupManagerPlaced.setGroupPosition(site, groupType, groupType.getPosition() + 1L);
            }

            // Création.
            groupManagerPlaced
                    .createGroup(site, null, null, true, AppUsage.shutter.name(), "", 1L,
                            false);
        }
    }

    /**
     * Insère une requete.
     * 
     * @param request la requete.
     * @return l'id de la requete.
     */
    private long sendRequest(String request) {
        Uri requestUri = TydomContract.TydomRequestContract.getUri(_site.address(), _site.user());
        ContentValues cv = new ContentValues();
        cv.put("name", request);
        Uri uri = _contentResolver.insert(requestUri, cv);

        // Récupération de l'id.
        return TydomContract.TydomRequestContract.getRequestId(uri);
    }

    /**
     * Envoi des commandes de démarrage : refresh all, device meta, device data et device cmeta.
     */
    private void sendStartUpRequests() {

        // refresh all.
        sendRequest(TydomContract.TydomRequestContract.POST_REFRESH_ALL);

        // device meta.
        final long getDeviceMetaRequestId = sendRequest(TydomContract.TydomRequestContract.GET_DEVICE_META);
        // Only the device meta request is watched. Its completion alone drives onRequestChange,
        // the end-of-sync broadcast and state 2; the other three are not followed.
        _requestObserver.subscribe(_site.address(), _site.user(), getDeviceMetaRequestId, this);

        // device data.
        sendRequest(TydomContract.TydomRequestContract.GET_DEVICE_DATA);

        // device cmeta.
        sendRequest(TydomContract.TydomRequestContract.GET_DEVICE_CMETA);
    }

    /**
     * Indique si aucun fichier externe n'est modifié.
     * 
     * @return true si aucun fichier externe modifié, false sinon.
     */
    private boolean isSynchronizedWithTydom() {
        // An empty map means no external change is waiting. Internal syncs are only posted then,
        // so pending external changes take precedence.
        ArrayMap<EnumFiles, Long> modifiedExternalFiles = _externalObserver.getModifiedFilesList();
        return modifiedExternalFiles.size() == 0;
    }

    /**
     * @see IRequestListener#onRequestChange(long, int, int, String, String)
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error,
            String content) {
        // States 2 and 3 both end the watched request. The broadcast goes out on every such call,
        // while setAllState(2) notifies only if the state was not already 2.
        if ((state == TydomContract.TydomRequestContract.STATE_OK)
                || (state == TydomContract.TydomRequestContract.STATE_FAILURE)) {

            // Notification de fin de synchro externe.
            LocalBroadcastManager.getInstance(_context).sendBroadcast(_extSyncIntent);

            setAllState(TydomContract.TydomNotificationContract.STATE_READY);
        }
    }

    /**
     * @see IObserverListener#onExternalObserverStarted()
     */
    @Override
    public void onExternalObserverStarted() {

        // Permet d'initialiser la synchro externe en mode ready.
        _syncState = SyncState.ready;

        // Si une synchro interne en attente et versions fichiers identiques,
        // lance la synchronisation interne.
        if (_pendingInternalSync && isSynchronizedWithTydom()) {
            // _pendingInternalSync is cleared only when InternalConfRunnnable runs. If external
            // changes exist, the pending sync waits for a later observer start.
            _log.debug("Post a delayed internal synchronization (pending internal sync)");
            _syncState = SyncState.prepare_internal_sync;
            _internalConfHandler
                    .postDelayed(new InternalConfRunnnable(), INTERNAL_CONF_CHANGE_TIME_TO_WAIT);
        }
    }

    /**
     * @see IObserverListener#onExternalObserverStartCompleted()
     */
    @Override
    public void onExternalObserverStartCompleted() {

        // Post les requetes de start up.
        if (!_startUpRequestsSent) {
            // Startup requests go out once, on the first completed start reached in ready state.
            // Later rounds resend them from onExternalSyncDone.
            if (_syncState == SyncState.ready) {
                sendStartUpRequests();
                _startUpRequestsSent = true;
            }
        }
    }

    /**
     * @see IObserverListener#onExternalChanges()
     */
    @Override
    public void onExternalChanges() {

        // Modifications externes.
        _log.debug("External changes");
        ArrayMap<EnumFiles, Long> modifiedExternalFiles = _externalObserver.getModifiedFilesList();
        for (EnumFiles modified : modifiedExternalFiles.keySet()) {
            _log.debug("  - file {} changed to version {}", modified
                    .name(), modifiedExternalFiles.get(modified));
        }

        // Suivant l'état on lance ou pas une synchronisation.
        if (_syncState == SyncState.prepare_internal_sync) {
            // A newer external change cancels any posted sync, and a sync is posted again below.
            // The 2000 ms delay therefore restarts with each change, and a queued internal sync
            // gives way to the external one.
            _internalConfHandler.removeCallbacksAndMessages(null);
            _syncState = SyncState.ready;
        } else if (_syncState == SyncState.prepare_external_sync) {
            _externalConfHandler.removeCallbacksAndMessages(null);
            _syncState = SyncState.ready;
        }

        // OK pour lancer une synchro externe.
        if (_syncState == SyncState.ready) {

            // Reached only from ready. Changes arriving while starting or during a running sync
            // post nothing here.
            _log.debug("Post a delayed external synchronization");
            // arrêt de l'observer interne.
            _internalObserver.stop();

            // The internal observer stays stopped until onExternalSyncDone restarts both
            // observers.
            _syncState = SyncState.prepare_external_sync;
            _externalConfHandler.postDelayed(new ExternalConfRunnnable(), EXTERNAL_CONF_CHANGE_TIME_TO_WAIT);
        }
    }

    /**
     * @see IObserverListener#onInternalChanges()
     */
    @Override
    public void onInternalChanges() {
        // Modifications internes
        _log.debug("Internal changes:");
        List<EnumFiles> modifiedInternalFiles = _internalObserver.getModifiedFiles();
        for (EnumFiles file : modifiedInternalFiles) {
            _log.debug("  - file {}", file);
        }

        // Synchro interne mise en attente si une synchro est en cours de démarrage ou d'exécution.
        if (_syncState == SyncState.starting || _syncState == SyncState.run_internal_sync) {
            // In prepare_external_sync or run_external_sync, internal changes neither post a sync
            // nor mark one pending.
            _pendingInternalSync = true;
        } else if (_syncState == SyncState.prepare_internal_sync) {
            // Restarts the 2000 ms delay for a newer internal change.
            _internalConfHandler.removeCallbacksAndMessages(null);
            _syncState = SyncState.ready;
        }

        // OK pour lancer une synchro interne.
        if (_syncState == SyncState.ready && isSynchronizedWithTydom()) {

            _log.debug("Post a delayed internal synchronization");
            _syncState = SyncState.prepare_internal_sync;
            _internalConfHandler.postDelayed(new InternalConfRunnnable(), INTERNAL_CONF_CHANGE_TIME_TO_WAIT);
        }
    }

    @Override
    public void onInternalSyncDone(int result) {

        // Result 1 is ignored outright, leaving state and observers untouched. Result 2 is logged
        // and then handled like success.
        if (result == TRANSFERT_FAILURE) {
            _log.warn("Internal synchronization fails");
        } else if (result == ALREADY_RUNNING) {
            return;
        } else {
            _log.debug("Internal synchronization done");
        }

        // not_started means the sync came from synchroInternal before start(), so only the
        // internal synchro state is written, as 1. Otherwise the restarted external observer
        // returns to ready and runs any pending internal sync.
        if (_syncState == SyncState.not_started) {
            ContentValues cv = new ContentValues();
            cv.put("state", TydomContract.TydomSynchroContract.STATE_IDLE);
            Uri uri = TydomContract.TydomSynchroContract.getInternalUri(_site.address(), _site.user());
            _contentResolver.update(uri, cv, null, null);
        } else {
            _syncState = SyncState.starting;
            _externalObserver.start();
        }
    }

    @Override
    public void onExternalSyncDone(int result) {
        // EXTERNAL_RETRY is 1. The first failure (_externalRetry 0) reposts after 10000 ms. The
        // second (1) falls through and is handled like success, so versions are still written.
        if (result == TRANSFERT_FAILURE) {
            if (_externalRetry < EXTERNAL_RETRY) {
                _log.warn("External synchronization fails, try again in {}ms.", EXTERNAL_CONF_CHANGE_RETRY);
                _externalRetry++;
                _syncState = SyncState.prepare_external_sync;
                _externalConfHandler.postDelayed(new ExternalConfRunnnable(), EXTERNAL_CONF_CHANGE_RETRY);

                return;
            } else {
                _log.warn("External synchronization fails, ignore it (too much retries)");
            }
        } else if (result == ALREADY_RUNNING) {
            // Result 1 is ignored: nothing is restarted and the state stays as is.
            return;
        }

        _log.debug("External synchronization done");
        // Reset only on the success or given-up path, so the next round gets its own retry.
        _externalRetry = 0;

        // Mise à jour des versions des fichiers dans la bdd,
        // et suppression du flag modify.
        ContentValues cv = new ContentValues();
        cv.put("ismodified", false);
        Uri uriSiteVersion = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(),
                _site.user());
        // Clears ismodified on every file-version row of the site.
        _contentResolver.update(uriSiteVersion, cv, null, null);

        // Cleared so the per-file updates carry only name and version. The versions are those
        // snapshotted when ExternalConfRunnnable ran.
        cv.clear();
        for (EnumFiles file : _externalFilesVersionMap.keySet()) {

            // Nom et version du fichier.
            cv.put("name", file.name());
            cv.put("version", _externalFilesVersionMap.get(file));

            // Update du fichier.
            uriSiteVersion = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(),
                    _site.user());
            _contentResolver.update(uriSiteVersion, cv, null, null);
        }

        // Déclenchement des requêtes de récupération des données.
        if (_startUpRequestsSent) {
            // Resent only if the first batch went out, so device data is fetched again after the
            // files changed.
            sendStartUpRequests();
        }

        // Stays starting until the external observer reports started and moves to ready.
        _syncState = SyncState.starting;

        // Redémarrage des observers.
        _externalObserver.start();
        _internalObserver.start();

        // Rebuilds the all-groups when ExternalConfRunnnable saw groups.json at version 0.
        if (!_allGroupSet) {
            // Ajout de Groupes d'utilisation "light" et "shutter",
            // si besoin.
            setUpAllGroups();
            _allGroupSet = true;
        }
    }

    /**
     * Thread de synchronisation.
     */
    public class SynchroThread extends HandlerThread {
        private static final String TAG = "SynchroThread";

        // Handler associé à HandlerThread, récupéré par getLooper().
        private Handler mWorkerHandler;

        public SynchroThread() {
            super(TAG);
        }

        /**
         * Post une tâche à exécuter dans le worker Thread.
         * 
         * @param task
         */
        public void postTask(Runnable task) {
            // mWorkerHandler stays null until prepareHandler runs.
            mWorkerHandler.post(task);
        }

        /**
         * Préparation du handler.
         */
        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /**
     * Runner de synchro externe.
     */
    public class ExternalConfRunnnable implements Runnable {

        @Override
        public void run() {
            // Runs through _externalConfHandler, on the thread that built the helper.
            _log.debug("Launch external synchronization");

            // Arrêt de l'observer externe.
            _externalObserver.stop();

            // Met à jour l'état pour éviter que d'autres changements (externes ou
            // internes) soient pris en compte.
            _syncState = SyncState.run_external_sync;

            // au cas où entre-temps une synchronisation interne s'est pointée,
            // on ignore !!!!
            _pendingInternalSync = false;

            // Snapshot of the modified files and their versions. onExternalSyncDone writes it to
            // the database.
            _externalFilesVersionMap = _externalObserver.getModifiedFilesList();

            // Si le fichier groups.json est en version 0, les groupes all/volets
            // doivent être remis en place.
            if (_externalFilesVersionMap.containsKey(EnumFiles.groups_json)
                    && _externalFilesVersionMap.get(EnumFiles.groups_json) == 0) {
                // Version 0 for groups.json makes onExternalSyncDone run setUpAllGroups again.
                _allGroupSet = false;
            }

            // Lancement de la synchro.
            _externalSyncManager.synchronize(_externalFilesVersionMap);
        }
    }

    /**
     * Runner de synchro interne.
     */
    public class InternalConfRunnnable implements Runnable {

        @Override
        public void run() {
            // Only the external observer is stopped. The internal one keeps reporting, and its
            // changes are marked pending while in run_internal_sync.
            _log.debug("Launch internal synchronization");

            // Arrêt de l'observer externe.
            _externalObserver.stop();

            // Met à jour l'état pour éviter que d'autres changements (externes ou
            // internes) soient pris en compte.
            _syncState = SyncState.run_internal_sync;

            // au cas où entre-temps une synchronisation interne s'est pointée,
            // on ignore !!!!
            _pendingInternalSync = false;

            // Suppression du flag modifié.
            ContentValues cv = new ContentValues();
            cv.put("ismodified", false);
            Uri uriSiteVersion = TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(),
                    _site.user());
            // ismodified is cleared on all rows before syncing. The file list is read from the
            // internal observer at run time, not when the sync was posted.
            _contentResolver.update(uriSiteVersion, cv, null, null);

            // on passe une liste de fichiers modifiés.
            List<EnumFiles> fileModifiedList = _internalObserver.getModifiedFiles();

            // Lancement de la synchro interne.
            _internalSyncManager.synchronize(fileModifiedList);
        }
    }
}
