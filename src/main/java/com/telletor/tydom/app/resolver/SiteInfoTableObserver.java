/*
 * Observes the site row joined with its address and info for a user's site. Each time the query
 * reruns, including for descendant URI changes, it turns the result into a SiteInfo and sends it
 * to the callback as SITE_INFO on the main thread.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.SiteInfo;
import com.squareup.sqlbrite.SqlBrite;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class SiteInfoTableObserver extends Resolver {
    public SiteInfoTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
    }

    @Override
    public void start(String username, long siteId, String filter) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndInfo(username, siteId);
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, true)
                .map((new Func1<SqlBrite.Query, SiteInfo>() {
                    @Override
                    public SiteInfo call(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        // The cursor is handed over before the null check, and whatever the helper
                        // returns is sent on without filtering.
                        SiteInfo siteInfo = TydomContractUtils.getFirstSiteInfoFromCursor(cursor);
                        // The cursor is closed only after the helper has finished reading it.
                        if (cursor != null) {
                            cursor.close();
                        }

                        return siteInfo;
                    }
                })
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SiteInfo>() {
                    @Override
                    public void call(SiteInfo siteInfo) {
                        _callback.onSubscription(SITE_INFO, siteInfo);
                    }
                });
    }
}
