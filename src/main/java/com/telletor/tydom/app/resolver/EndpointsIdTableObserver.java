/*
 * Keeps the callback supplied with the current list of endpoint ids for one user's site. Each time
 * the query on the endpoint table reruns, including for descendant URI changes, the id in column 0
 * of every row is collected and the whole list is sent under ENDPOINTS_ID. No observeOn is
 * applied, so the callback runs on the io scheduler that Resolver configures.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;

import rx.functions.Action1;
import rx.functions.Func1;

public class EndpointsIdTableObserver extends Resolver {
    public EndpointsIdTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
    }

    @Override
    public void start(String username, long siteId, String filter) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        Uri uri = TydomContract.TydomEndpointContract.getUri(username, siteId);

        // Query the list of endpoint ids, read from the first column.
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, true)
                .map((new Func1<SqlBrite.Query, ArrayList<Long>>() {
                    @Override
                    public ArrayList<Long> call(SqlBrite.Query query) {
                        // A null cursor yields an empty list, which is still sent to the callback.
                        ArrayList<Long> endpointIdList = new ArrayList<>();
                        Cursor cursor = query.run();
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // With a null projection, the id is whatever column the provider
                                // returns first.
                                endpointIdList.add(cursor.getLong(0));
                            }
                            cursor.close();
                        }
                        return endpointIdList;
                    }
                })
                ).subscribe(new Action1<ArrayList<Long>>() {
                    @Override
                    public void call(ArrayList<Long> endpointIdList) {
                        _callback.onSubscription(ENDPOINTS_ID, endpointIdList);
                    }
                });

    }
}
