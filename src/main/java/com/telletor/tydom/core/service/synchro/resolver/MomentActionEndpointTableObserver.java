/*
 * Keeps the callback updated with the moment action rows that target endpoints for one site and
 * request. Every change notification on that URI re-reads the rows into MomentActionEndpoint
 * objects, closes the cursor, and delivers the list tagged Resolver.MOMENT_ACTION_ENDPOINT.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentActionEndpoint;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class MomentActionEndpointTableObserver extends Resolver {
    public MomentActionEndpointTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Calling start again, for example with another requestId, ends the previous query before
        // the new one is stored.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // With true, a change reported on any child of this URI also re-runs the query.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomMomentActionEndpointContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<MomentActionEndpoint>>() {
                    @Override
                    public List<MomentActionEndpoint> call(SqlBrite.Query query) {
                        // The helper reads the cursor before it is closed here. A null cursor
                        // skips close but is still handed to the helper.
                        Cursor cursor = query.run();
                        List<MomentActionEndpoint> items = TydomContractUtils.getMomentActionEndpointsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<MomentActionEndpoint>>() {
                    @Override
                    public void call(List<MomentActionEndpoint> moments) {
                        // There is no observeOn, so the callback runs on the delivering thread,
                        // not necessarily the main thread.
                        _callback.onSubscription(Resolver.MOMENT_ACTION_ENDPOINT, moments);
                    }
                });
    }
}
