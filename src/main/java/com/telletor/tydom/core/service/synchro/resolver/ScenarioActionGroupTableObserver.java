/*
 * Follows the scenario action rows that target groups for a given site and request. Every provider
 * change on that URI re-queries, turns the cursor into ScenarioActionGroup objects, closes it, and
 * sends the list to the callback under Resolver.SCENARIO_ACTION_GROUP.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.ScenarioActionGroup;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ScenarioActionGroupTableObserver extends Resolver {
    public ScenarioActionGroupTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Keeping one live query per observer means each change yields one callback, not one per
        // earlier start.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // true makes a change reported on any child of this URI re-run the query as well.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomScenarioActionGroupContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<ScenarioActionGroup>>() {
                    @Override
                    public List<ScenarioActionGroup> call(SqlBrite.Query query) {
                        // The rows must be read before close; the returned list no longer needs
                        // the cursor.
                        Cursor cursor = query.run();
                        List<ScenarioActionGroup> items = TydomContractUtils.getScenarioActionGroupsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<ScenarioActionGroup>>() {
                    @Override
                    public void call(List<ScenarioActionGroup> scenariosAG) {
                        // SCENARIO_ACTION_GROUP is the tag that tells the receiver to treat the
                        // Object as this list.
                        _callback.onSubscription(Resolver.SCENARIO_ACTION_GROUP, scenariosAG);
                    }
                });
    }
}
