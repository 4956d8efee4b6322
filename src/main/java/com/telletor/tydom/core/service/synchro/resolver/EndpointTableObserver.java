/*
 * Mirrors the Endpoint rows of one site and request into the callback. Each change notification on
 * the scoped URI runs the query, converts the cursor to Endpoint objects, closes it, and reports
 * the list as Resolver.ENDPOINT.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Endpoint;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class EndpointTableObserver extends Resolver {
    public EndpointTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // The previous subscription must end before the field is overwritten; otherwise it would
        // go on firing and could no longer be reached by stop.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // Passing true for descendants means a change on any child URI of this one also triggers a
        // fresh read.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomEndpointContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Endpoint>>() {
                    @Override
                    public List<Endpoint> call(SqlBrite.Query query) {
                        // All rows are turned into objects while the cursor is open; the cursor is
                        // then closed whenever it is non-null.
                        Cursor cursor = query.run();
                        List<Endpoint> items = TydomContractUtils.getEndpointsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Endpoint>>() {
                    @Override
                    public void call(List<Endpoint> endpoints) {
                        // The int tag is what lets the receiver cast the Object back to a list of
                        // endpoints.
                        _callback.onSubscription(Resolver.ENDPOINT, endpoints);
                    }
                });
    }
}
