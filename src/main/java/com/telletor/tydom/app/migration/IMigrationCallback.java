/*
 * Receives migration states, one of five values each, reported separately for Tydom and app.
 */
package com.telletor.tydom.app.migration;

public interface IMigrationCallback {
    enum State {
        init,
        mig_started,
        mig_success,
        mig_failure,
        no_mig
    }

    void onTydomMigrationChange (State state);
    void onAppMigrationChange (State state);
}
