package com.telletor.tydom.core.service.synchro.sync.external;

import com.telletor.tydom.core.service.synchro.EnumFiles;

/**
 * <b>
 * Interface that notify that the synchronization of a file is done
 * </b>
 */
public interface IExternalSync {

    /**
     * Notify when a synchronization is finished.
     * @param file the synchronized file
     * @param success true if synchronization was a success
     */
    void onSyncDone(EnumFiles file, boolean success);
}
