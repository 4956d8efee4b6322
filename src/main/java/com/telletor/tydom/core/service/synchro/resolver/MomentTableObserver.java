/*
 * Watches the Moment rows of one site and request. On each change notification it re-reads them
 * into Moment objects, closes the cursor, and passes the list to the callback tagged
 * Resolver.MOMENT.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Moment;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class MomentTableObserver extends Resolver {
    public MomentTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // A second start would otherwise leave the first query calling back with stale site or
        // request results.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // true means changes reported on URIs below this one also cause a fresh query.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomMomentContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Moment>>() {
                    @Override
                    public List<Moment> call(SqlBrite.Query query) {
                        // The list is filled before close, and the null check avoids closing a
                        // missing cursor.
                        Cursor cursor = query.run();
                        List<Moment> items = TydomContractUtils.getMomentsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Moment>>() {
                    @Override
                    public void call(List<Moment> moments) {
                        // This runs without observeOn, on the thread that delivered the query
                        // result.
                        _callback.onSubscription(Resolver.MOMENT, moments);
                    }
                });
    }
}
