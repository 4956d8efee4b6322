/*
 * Watches the site info row for an address and files version and reduces each emitted query to the
 * first SiteInfo of its cursor. That value reaches the callback with code 0 half a second later,
 * on the handler's thread. start swaps out any previous subscription; the handler is the only
 * other state.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.SiteInfo;
import com.squareup.sqlbrite.SqlBrite;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <b>
 * Observe the site info table
 * </b>
 */
public class SiteInfoTableObserver  extends Resolver {

    /**
     * Created along with the instance, so it posts to the Looper of the constructing thread, and
     * that thread must have one.
     */
    private Handler handler = new Handler();

    public SiteInfoTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    @Override
    public void start(final String siteAddress, final long filesVersion) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // Uses no projection, selection or sort order; the trailing true also watches descendant
        // URIs.
        _subscription = _briteResolver.createQuery(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(siteAddress, filesVersion),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, SiteInfo>() {

                    @Override
                    public SiteInfo call(SqlBrite.Query query) {
                        SiteInfo siteInfo = null;

                        Cursor cursor = query.run();

                        siteInfo = TydomContractUtils.getFirstSiteInfoFromCursor(cursor);

                        if (cursor != null) {
                            cursor.close();
                        }

                        return siteInfo;
                    }
                })
                .subscribe(new Action1<SiteInfo>() {

                    @Override
                    public void call(final SiteInfo siteInfo) {
                        // Each emission posts its own delayed run. Unsubscribing does not remove
                        // runs already posted, so the callback may still fire up to 500 ms after
                        // start is called again.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                _callback.onSubscription(0, siteInfo);
                            }
                        }, 500);
                    }
                });
    }
}
