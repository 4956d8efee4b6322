/*
 * Mirrors the Scenario rows of one site and request into the callback. A query on the scoped URI
 * re-runs on each change notification, its cursor is mapped to Scenario objects and closed, and
 * the list is delivered tagged Resolver.SCENARIO.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Scenario;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ScenarioTableObserver extends Resolver {
    public ScenarioTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Ending the prior query here means only the latest siteId and requestId produce
        // callbacks.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // Null arguments take all columns and rows in default order. true includes changes on
        // descendant URIs.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomScenarioContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Scenario>>() {
                    @Override
                    public List<Scenario> call(SqlBrite.Query query) {
                        // Conversion happens before close, so the list is independent of the
                        // cursor. A null cursor is not closed.
                        Cursor cursor = query.run();
                        List<Scenario> items = TydomContractUtils.getScenariosFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Scenario>>() {
                    @Override
                    public void call(List<Scenario> scenarios) {
                        // This runs without observeOn, on the thread that delivered the query
                        // result.
                        _callback.onSubscription(Resolver.SCENARIO, scenarios);
                    }
                });
    }
}
