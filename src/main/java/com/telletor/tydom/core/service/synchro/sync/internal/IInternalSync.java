package com.telletor.tydom.core.service.synchro.sync.internal;

import com.telletor.tydom.core.service.synchro.EnumFiles;

/**
 * Called back by each per-file syncer once its request ends with status 2 or 3.
 */
public interface IInternalSync {

	/**
	 * Method to be called after the synchronization of a file was asked.
	 * @param enumFile : the file on which the synchronization was done
	 * @param version : the new version to be setted to the file
	 * @param success : true if the synchronization success, else false.
	 */
	void onSyncDone(EnumFiles enumFile, int version, boolean success);
}
