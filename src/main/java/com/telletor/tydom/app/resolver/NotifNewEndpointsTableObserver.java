/*
 * Reads the new-endpoints notification row for a user's site and sends its value to the callback
 * as NOTIF_NEW_ENDPOINTS on the main thread each time the query emits. The last createQuery
 * argument is false, so changes under descendant URIs do not rerun this query, unlike the table
 * observers that pass true.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.squareup.sqlbrite.SqlBrite;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class NotifNewEndpointsTableObserver extends Resolver {

    public NotifNewEndpointsTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
    }

    @Override
    public void start(String username, long siteId, String filter) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        Uri uri = TydomContract.TydomNotificationContract.getUriForNewEndpoints(username, siteId);
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, false)
                .map((new Func1<SqlBrite.Query, Integer>() {
                    @Override
                    public Integer call(SqlBrite.Query query) {
                        // Stays 0 when the cursor is null or has no rows, so the callback always
                        // receives a number.
                        int newEndpointsValue = 0;
                        Cursor cursor = query.run();
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // Only the first row is read, and its value comes from the column
                                // at index 2.
                                newEndpointsValue = cursor.getInt(2);
                            }
                            cursor.close();
                        }

                        return newEndpointsValue;
                    }
                })
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer newEndpointsValue) {
                        _callback.onSubscription(NOTIF_NEW_ENDPOINTS, newEndpointsValue);
                    }
                });
    }
}
