/*
 * Watches the action content URI and, each time the provider reports a change there, reads every
 * row into Action objects and passes the list to the callback tagged Resolver.ACTION. start
 * replaces any earlier query, and stop in Resolver ends it.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Action;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class ActionTableObserver extends Resolver {
    public ActionTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    /**
     * siteId and requestId are not used here, because the action URI is built without arguments.
     */
    public void start(String siteId, long requestId) {
        // Ending the old subscription first stops a repeated start from leaving two live queries
        // that both call back.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The trailing true also re-runs the query when a URI below this one changes.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomActionContract.getUri(), null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Action>>() {
                    @Override
                    public List<Action> call(SqlBrite.Query query) {
                        // Rows are copied into the list before the cursor closes, so no open
                        // cursor reaches the callback. The null check covers run returning no
                        // cursor.
                        Cursor cursor = query.run();
                        List<Action> items = TydomContractUtils.getActionsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Action>>() {
                    @Override
                    public void call(List<Action> actions) {
                        _callback.onSubscription(Resolver.ACTION, actions);
                    }
                });
    }
}
