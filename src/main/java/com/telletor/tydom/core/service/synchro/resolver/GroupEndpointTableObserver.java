/*
 * Reports the group and endpoint link rows for a site and request. Each notification on that URI
 * re-queries, converts the rows to GroupEndpoint objects, closes the cursor, and sends the list to
 * the callback as Resolver.GROUP_ENDPOINT until stop or the next start.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.GroupEndpoint;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class GroupEndpointTableObserver extends Resolver {
    public GroupEndpointTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Restarting with new ids first unsubscribes the old query, so results for the old site or
        // request stop arriving.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The null arguments ask for every column and row in the provider's default order. The
        // true flag includes changes on child URIs.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomGroupEndpointContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<GroupEndpoint>>() {
                    @Override
                    public List<GroupEndpoint> call(SqlBrite.Query query) {
                        // Conversion happens before close because the objects are read from the
                        // cursor. The null guard covers a query that produced no cursor.
                        Cursor cursor = query.run();
                        List<GroupEndpoint> items = TydomContractUtils.getGroupEndpointsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<GroupEndpoint>>() {
                    @Override
                    public void call(List<GroupEndpoint> groupEndpoints) {
                        // This is delivered on whatever thread emitted the mapped result, since no
                        // observeOn is added.
                        _callback.onSubscription(Resolver.GROUP_ENDPOINT, groupEndpoints);
                    }
                });
    }
}
