/*
 * Feeds the callback the links between moments and scenarios for one site and request. Each change
 * on the scoped URI re-runs the query and maps the rows to MomentScenario objects. The cursor is
 * closed, and the list is sent as Resolver.MOMENT_SCENARIO.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentScenario;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class MomentScenarioTableObserver extends Resolver {
    public MomentScenarioTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Any running query is ended first, so only one subscription per observer is ever live.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // Null projection, selection and sort take the provider's defaults. true includes
        // notifications for child URIs.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomMomentScenarioContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<MomentScenario>>() {
                    @Override
                    public List<MomentScenario> call(SqlBrite.Query query) {
                        // Reading precedes close because the objects are built from the open
                        // cursor; a null cursor is left unclosed.
                        Cursor cursor = query.run();
                        List<MomentScenario> items = TydomContractUtils.getMomentScenariosFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<MomentScenario>>() {
                    @Override
                    public void call(List<MomentScenario> moments) {
                        // The int id lets one callback serve many observers and still tell their
                        // payloads apart.
                        _callback.onSubscription(Resolver.MOMENT_SCENARIO, moments);
                    }
                });
    }
}
