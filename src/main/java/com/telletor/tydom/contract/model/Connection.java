/*
 * Describes a connection record made of ids, an int state, an int type and an optional error text.
 * create passes its arguments in the same order to AutoValue_Connection, and error may be null.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

public abstract class Connection {
    public abstract long id();

    public abstract long siteId();

    public abstract int state();

    public abstract int type();

    @Nullable
    public abstract String error();

    public static Connection create(long id, long siteId, int state, int type, @Nullable String error) {
        return new AutoValue_Connection(id, siteId, state, type, error);
    }
}
