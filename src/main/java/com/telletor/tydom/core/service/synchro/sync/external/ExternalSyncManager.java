/*
 * Coordinates one Tydom-to-application pass over up to four JSON files, each handled by its own
 * sub-sync that reports back through onSyncDone. synchronize blocks overlapping runs with _started
 * and posts the work to the synchro thread. synchronizeInThread records the pending files and
 * starts a reset or a download for each. onSyncDone ticks them off and sends one result code to
 * the listener when none remain. initialize must run before synchronize so the sub-syncs receive a
 * site.
 */
package com.telletor.tydom.core.service.synchro.sync.external;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.SynchroHelper;
import com.telletor.tydom.core.service.synchro.sync.ISyncListener;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to synchronize the Site with the application
 * Tydom ---> Application
 */
public class ExternalSyncManager implements IExternalSync {

    private final Logger _log = LoggerFactory.getLogger(ExternalSyncManager.class);

    /**
     * Set when synchronize posts a run, and cleared when the last file reports.
     */
    private volatile boolean _started;
    private ISyncListener _syncListener;

    private ExternalSyncGroups _extSyncGroups;
    private ExternalSyncMoms _extSyncMoms;
    private ExternalSyncScenarios _extSyncScenarios;
    private ExternalSyncSite _extSyncSite;
    private SynchroHelper.SynchroThread _thread;
    /**
     * Files still waiting for their onSyncDone in the current run.
     */
    private ArrayList<EnumFiles> _filesList;
    private Site _site;
    /**
     * Starts each run as SUCCESS and stays TRANSFERT_FAILURE for the rest of the run once any file
     * fails.
     */
    private int _syncListenerCode;

    /**
     * Constructor
     * @param context the context
     * @param syncListener listener that will receive events
     * @param thread the thread
     */
    public ExternalSyncManager(Context context, ISyncListener syncListener, SynchroHelper.SynchroThread thread){
        _syncListener = syncListener;

        _extSyncGroups = new ExternalSyncGroups(context, this);
        _extSyncMoms = new ExternalSyncMoms(context, this);
        _extSyncScenarios = new ExternalSyncScenarios(context, this);
        _extSyncSite = new ExternalSyncSite(context, this);

        _thread = thread;
    }

    /**
     * Initialize the synchronization
     * @param site the site
     */
    public void initialize(Site site) {
        _site = site;
    }

    /**
     * Synchronize the Site files ---> Application
     * @param filesMap the files to synchronize (a value of 0 resets the file)
     */
    public void synchronize(final ArrayMap<EnumFiles, Long> filesMap){
        boolean running;
        // Test-and-set under the lock, so two concurrent callers can't both start a run; the
        // second one gets ALREADY_RUNNING on its own thread and posts nothing.
        synchronized (this) {
            running = _started;
            _started = true;
        }
        if(running){
            _syncListener.onExternalSyncDone(ISyncListener.ALREADY_RUNNING);
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronizeInThread(filesMap);
            }
        };

        _thread.postTask(task);
    }

    // =================================================
    // PRIVATE METHOD
    // =================================================

    private void synchronizeInThread(final ArrayMap<EnumFiles, Long> filesMap){

        // Filled before any sub-sync starts, because reset reports through onSyncDone before
        // returning and the list must already hold every key.
        _filesList = new ArrayList<>(filesMap.keySet());
        _syncListenerCode = ISyncListener.SUCCESS;

        // An empty map ends the run at once with SUCCESS, since no sub-sync would ever call back.
        if(filesMap.size() == 0){
            _started = false;
            _syncListener.onExternalSyncDone(_syncListenerCode);
        }

        // Order is site, groups, scenario, mom. A value of 0 resets the stored file, and any other
        // value fetches it. Example: {site_json=5, groups_json=0} leaves [site_json] pending after
        // the groups reset reports, and the run ends when the site request reaches state 2 or 3.
        if(filesMap.containsKey(EnumFiles.site_json)){
            if(filesMap.get(EnumFiles.site_json) == 0){
                _extSyncSite.reset(_site);
            }
            else {
                _extSyncSite.synchronize(_site);
            }
        }
        if(filesMap.containsKey(EnumFiles.groups_json)){
            if(filesMap.get(EnumFiles.groups_json) == 0){
                _extSyncGroups.reset(_site);
            }
            else {
                _extSyncGroups.synchronize(_site);
            }
        }
        if(filesMap.containsKey(EnumFiles.scenario_json)) {
            if(filesMap.get(EnumFiles.scenario_json) == 0){
                _extSyncScenarios.reset(_site);
            }
            else {
                _extSyncScenarios.synchronize(_site);
            }
        }
        if(filesMap.containsKey(EnumFiles.mom_json)){
            if(filesMap.get(EnumFiles.mom_json) == 0){
                _extSyncMoms.reset(_site);
            }
            else {
                _extSyncMoms.synchronize(_site);
            }
        }
    }

    @Override
    public void onSyncDone(EnumFiles file, boolean success) {
        _filesList.remove(file);

        if(!success){
            _log.warn("Can't get file {}", file.getFileName());
            _syncListenerCode = ISyncListener.TRANSFERT_FAILURE;
        }

        // The flag is cleared before notifying, so the listener may start a new run from inside
        // the callback.
        if(_filesList.size() == 0){
            _started = false;
            _syncListener.onExternalSyncDone(_syncListenerCode);
        }
    }
}
