/*
 * Reports the scenario action rows that target endpoints for one site and request. Each change
 * notification on that URI runs the query, maps the cursor to ScenarioActionEndpoint objects,
 * closes it, and delivers the list as Resolver.SCENARIO_ACTION_ENDPOINT until stop or the next
 * start.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.ScenarioActionEndpoint;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ScenarioActionEndpointTableObserver extends Resolver {
    public ScenarioActionEndpointTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // The old subscription is dropped before a new one replaces it, so a restart with new ids
        // cannot leave a duplicate query behind.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The URI is scoped by siteId and requestId. true extends change notifications to
        // descendant URIs.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomScenarioActionEndpointContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<ScenarioActionEndpoint>>() {
                    @Override
                    public List<ScenarioActionEndpoint> call(SqlBrite.Query query) {
                        // Objects are created while the cursor is open and the cursor is then
                        // released. A null cursor reaches the helper and skips close.
                        Cursor cursor = query.run();
                        List<ScenarioActionEndpoint> items = TydomContractUtils.getScenarioActionEndpointsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<ScenarioActionEndpoint>>() {
                    @Override
                    public void call(List<ScenarioActionEndpoint> scenariosAE) {
                        // No observeOn is added, so any UI work in the callback must move to the
                        // main thread itself.
                        _callback.onSubscription(Resolver.SCENARIO_ACTION_ENDPOINT, scenariosAE);
                    }
                });
    }
}
