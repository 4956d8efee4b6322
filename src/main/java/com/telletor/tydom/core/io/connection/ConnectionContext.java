package com.telletor.tydom.core.io.connection;

import android.content.Context;
import android.support.annotation.Nullable;

public abstract class ConnectionContext {

    /**
     * Return Tydom Mac address
     *
     * @return
     */
    public abstract String address();

    /**
     * Return Tydom password if asked
     *
     * @return
     */

    @Nullable
    public abstract String password();

    /**
     * Return mediation server if asked
     *
     * @return
     */

    @Nullable
    public abstract String mediationServer();

    /**
     * Return Android Context if needed
     *
     * @return
     */

    @Nullable
    public abstract Context context();


    public static ConnectionContext create(String address, @Nullable String p, @Nullable String m, @Nullable Context c) {
        return new AutoValue_ConnectionContext(address, p, m, c);
    }

}
