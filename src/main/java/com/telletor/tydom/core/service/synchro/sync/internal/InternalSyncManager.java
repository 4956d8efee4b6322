package com.telletor.tydom.core.service.synchro.sync.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.SynchroHelper;
import com.telletor.tydom.core.service.synchro.sync.ISyncListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to synchronize with tydom hubs the "internal" files, list of files managed by the application.
 */
public class InternalSyncManager implements IInternalSync {

	private final Logger _log = LoggerFactory.getLogger(InternalSyncManager.class);
	
	private ContentResolver _contentResolver;
	private ISyncListener _syncListener;
	
	private InternalSyncGroups _intSyncGroups;
	private InternalSyncMoms _intSyncMoms;
	private InternalSyncScenarios _intSyncScenarios;
	private InternalSyncSite _intSyncSite;
	
	private Site _site;
	/**
	 * Files whose result is still awaited. onSyncDone removes one entry per result and reports
	 * completion when it reaches zero.
	 */
	private ArrayList<EnumFiles> _filesList;
	private int _syncListenerCode;
	
	private volatile boolean _started;
	private SynchroHelper.SynchroThread _thread;
	
	public InternalSyncManager(Context ctx, ISyncListener listener, SynchroHelper.SynchroThread thread) {
		_contentResolver = ctx.getContentResolver();
		_syncListener = listener;
		
		_intSyncGroups = new InternalSyncGroups(ctx, this);
		_intSyncMoms = new InternalSyncMoms(ctx, this);
		_intSyncScenarios = new InternalSyncScenarios(ctx, this);
		_intSyncSite = new InternalSyncSite(ctx, this);
		_thread = thread;
	}

	public void initialize(Site site)  {
		_site = site;
	}

	/**
	 * Method called to synchronize the files contained in the filesList. All the file synchronizations are
	 * requested at once, in the synchro thread. This method is not thread blocking.
	 * @param filesList : files on which we ask a synchronization
	 */
	public void synchronize(List<EnumFiles> filesList) {
		boolean running;
		synchronized (this) {
			running = _started;
			_started = true;
		}
		if(running) {
			/* Code 1: a synchronization is already in progress */
			_syncListener.onInternalSyncDone(ISyncListener.ALREADY_RUNNING);
			return;
		}
		

		/* Call synchronization in the thread */
		final List<EnumFiles> persistedList = new ArrayList<EnumFiles>(filesList);
		// The list was copied before posting, so later changes to the caller's list do not affect
		// the queued task.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				synchronizeInThread(persistedList);
			}
		};
		_thread.postTask(task);
	}
	
	
	/**
	 * Runs on the synchro thread. Each syncer only posts its request here; results arrive later
	 * through onSyncDone.
	 */
	private void synchronizeInThread(List<EnumFiles> filesList) {
		// Holds the pending files for this run and replaces the list of any earlier run.
		_filesList = new ArrayList<EnumFiles>(filesList);
		/* Code 0: synchronization OK */
		_syncListenerCode = ISyncListener.SUCCESS;
		
		/* Nothing to synchronize */
		if(filesList.size() == 0) {
			_started = false;
			_syncListener.onInternalSyncDone(_syncListenerCode);
		}
		
		// An unknown enum value matches no case and posts nothing.
		for(EnumFiles enumFile : filesList) {
			switch (enumFile) {
			case groups_json:		_intSyncGroups.synchronize(_site);	break;
			case mom_json:			_intSyncMoms.synchronize(_site);	break;
			case scenario_json:		_intSyncScenarios.synchronize(_site);break;
			case site_json:			_intSyncSite.synchronize(_site);	break;
			}
		}
	}

	
	/**
	 * One failure makes the final code 2, even if other files succeed. Versions are stored only
	 * for files that succeeded.
	 */
	@Override
	public void onSyncDone(EnumFiles enumFile, int version, boolean success) {
		_filesList.remove(enumFile);
		if(!success) {
			/* Code 2: synchronization error */
			_syncListenerCode = ISyncListener.TRANSFERT_FAILURE;
		}
		else {
	        _log.debug("Set internal file {} version to {}", enumFile.getFileName(), version);

			ContentValues values = new ContentValues();
			// The version is written under the enum constant name, e.g. "groups_json", not under
			// the file name.
			values.put("version", version);
			values.put("name", enumFile.name());
            _contentResolver.update(
            		TydomContract.TydomSiteContract.getUriWithAddressAndFilesVersion(_site.address(), _site.user()),
            		values,
            		null,
            		null);
		}
		// Reported once every requested file has answered, with code 0 if all succeeded or 2
		// otherwise.
		if(_filesList.size() == 0) {
			_started = false;
			_syncListener.onInternalSyncDone(_syncListenerCode);
		}
	}
}
