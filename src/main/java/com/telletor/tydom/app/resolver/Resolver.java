/*
 * Base of the table observers. It wraps the ContentResolver in SqlBrite so that queries run on the
 * io scheduler, holds the callback, and keeps the single subscription that start replaces and stop
 * ends.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import rx.Subscription;
import rx.schedulers.Schedulers;

public abstract class Resolver {
    protected BriteContentResolver _briteResolver;
    protected IResolverCallback _callback;
    protected Subscription _subscription;

    /**
     * These ids are passed as resolverId to IResolverCallback.onSubscription to tell the receiver
     * which observer sent the object.
     */
    public static final int SITE_SYNCHRO = 0;
    public static final int SITE_INFO = 1;
    public static final int ENDPOINTS_ID = 2;
    public static final int NOTIF_NEW_ENDPOINTS = 3;
    public static final int NOTIF_SYNCHRO_ALL = 4;
    public static final int ENDPOINTS_NB_CHANGE = 5;
    public static final int CURRENT_SITE_CHANGE = 6;
    public static final int NOTIF_NEW_TEXT_RT = 7;
    public static final int NOTIF_NEW_TEXT_ALARM = 8;

    public Resolver(ContentResolver resolver, IResolverCallback resolverCallback) {
        // Each observer builds its own SqlBrite instance and wrapper.
        SqlBrite sqlBrite = SqlBrite.create();
        _briteResolver = sqlBrite.wrapContentProvider(resolver, Schedulers.io());
        _callback = resolverCallback;
    }

    public abstract void start(String username, long siteId, String filter);

    /**
     * Does nothing before start. The field keeps the ended subscription, and a later start
     * unsubscribes it again, which RxJava treats as a no-op.
     */
    public void stop() {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }
}
