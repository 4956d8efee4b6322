/*
 * Reports migration and sync progress. Step values are zero-based, so MAX_STEP equals the step
 * count rather than a valid step. The error constants are the ids passed to onMigAndSyncFailure.
 */
package com.telletor.tydom.app.viewmodel.listener;

public interface IMigAndSyncListener {

    int STEP1 = 0;
    int STEP2 = 1;
    int STEP3 = 2;
    int MAX_STEP = 3;

    int ERROR_TYDOM_MIG = 0;
    int ERROR_PREF_MIG = 1;
    int ERROR_SYNC = 2;
    int ERROR_INT_SYNC = 3;

    void onMigAndSyncSuccess();

    void onMigAndSyncFailure(int errId);

    void onMigAndSyncStep(int currentStep);
}
