/*
 * Immutable value holding a site synchronisation record: its own id, a site id and an integer
 * state.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SiteSynchro {
    public abstract long id();
    public abstract long siteId();
    public abstract int state();

    /**
     * The third argument is stored as state.
     */
    public static SiteSynchro create(long id, long siteId, int isCreated) {
        return new AutoValue_SiteSynchro(id, siteId, isCreated);
    }
}
