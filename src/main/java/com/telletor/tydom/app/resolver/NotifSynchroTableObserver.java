/*
 * Reads the synchro-all notification row for a user's site and sends its value to the callback as
 * NOTIF_SYNCHRO_ALL on the main thread each time the query emits. Descendant URI changes do not
 * rerun the query, because the last createQuery argument is false.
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

public class NotifSynchroTableObserver extends Resolver {

    public NotifSynchroTableObserver(ContentResolver resolver, IResolverCallback resolverCallback) {
        super(resolver, resolverCallback);
    }

    @Override
    public void start(String username, long siteId, String filter) {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        Uri uri = TydomContract.TydomNotificationContract.getUriForSynchroAll(username, siteId);
        _subscription = _briteResolver.createQuery(uri, null, filter, null, null, false)
                .map((new Func1<SqlBrite.Query, Integer>() {
                    @Override
                    public Integer call(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        // -1 is sent when the cursor is null or has no rows; otherwise the value
                        // is the int in the column at index 2 of the first row.
                        int synchroAll = -1;
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            synchroAll = cursor.getInt(2);
                        }
                        // The cursor is closed whether or not it had rows.
                        if (cursor != null) {
                            cursor.close();
                        }
                        return synchroAll;
                    }
                })
                ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer synchroAll) {
                        _callback.onSubscription(NOTIF_SYNCHRO_ALL, synchroAll);
                    }
                });
    }
}
