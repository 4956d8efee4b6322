/*
 * Keeps the callback supplied with the Day rows for one site and request. Each provider change on
 * that URI re-reads the rows and delivers the list under Resolver.DAY.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Day;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class DayTableObserver extends Resolver {
    public DayTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // A repeated start drops the earlier query first, so only the latest site and request keep
        // calling back.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The URI is scoped by siteId and requestId. The true flag also reacts to changes on URIs
        // below it.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomDayContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Day>>() {
                    @Override
                    public List<Day> call(SqlBrite.Query query) {
                        // The list is built before close, so it stays usable after the cursor is
                        // released. A null cursor is passed on unclosed.
                        Cursor cursor = query.run();
                        List<Day> items = TydomContractUtils.getDaysFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Day>>() {
                    @Override
                    public void call(List<Day> days) {
                        // No observeOn is added, so this runs on the thread that delivered the
                        // query result.
                        _callback.onSubscription(Resolver.DAY, days);
                    }
                });
    }
}
