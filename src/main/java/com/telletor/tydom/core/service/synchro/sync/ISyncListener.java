package com.telletor.tydom.core.service.synchro.sync;

/**
 * <b>
 * Interface that notify that the synchronization is finished
 * </b>
 */
public interface ISyncListener {
    /**
     * Result codes passed to onInternalSyncDone and onExternalSyncDone.
     */
    int SUCCESS = 0;
    int ALREADY_RUNNING = 1;
    /**
     * In the external sync, reported when any file failed.
     */
    int TRANSFERT_FAILURE = 2;

    /**
     * Callback called when the internal synchronisation is finished
     * @param code the result
     */
    void onInternalSyncDone(int code);

    /**
     * Callback called when the external synchronisation is finished
     * @param code the result
     */
    void onExternalSyncDone(int code);
}
