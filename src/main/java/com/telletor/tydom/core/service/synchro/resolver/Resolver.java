/*
 * Base for the table observers. It wraps the context's content resolver in SqlBrite on the io
 * scheduler and holds one subscription plus the callback. start is left to subclasses, which tag
 * every result with one of the int table ids declared here.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.schedulers.Schedulers;

public abstract class Resolver {
    /**
     * These ids are the first argument of IResolverCallback.onSubscription and tell the receiver
     * which list type the Object holds; the values run from 0 to 12, one per table.
     */
    public static final int SITE_INFO = 0;
    public static final int GROUP = 1;
    public static final int ENDPOINT = 2;
    public static final int SCENARIO = 3;
    public static final int MOMENT = 4;
    public static final int GROUP_ENDPOINT = 5;
    public static final int SCENARIO_ACTION_ENDPOINT = 6;
    public static final int SCENARIO_ACTION_GROUP = 7;
    public static final int DAY = 8;
    public static final int MOMENT_SCENARIO = 9;
    public static final int MOMENT_ACTION_ENDPOINT = 10;
    public static final int MOMENT_ACTION_GROUP = 11;
    public static final int ACTION = 12;

    protected BriteContentResolver _briteResolver;
    protected Subscription _subscription;
    protected IResolverCallback _callback;

    public Resolver(Context context, IResolverCallback callback) {
        // Each observer builds its own SqlBrite wrapper, and the io scheduler passed here is the
        // one its queries are delivered on.
        _briteResolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());
        _callback = callback;
    }

    abstract public void start(String siteId, long requestId);

    /**
     * The field is not cleared, so calling stop twice or calling start afterward just unsubscribes
     * an already ended subscription.
     */
    public void stop() {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }
}
