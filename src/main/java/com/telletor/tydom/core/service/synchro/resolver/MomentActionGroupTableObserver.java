/*
 * Tracks the moment action rows that target groups for a given site and request. Each provider
 * notification on that URI runs the query, converts the cursor into MomentActionGroup objects,
 * releases it, and forwards the list to the callback under Resolver.MOMENT_ACTION_GROUP.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.MomentActionGroup;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class MomentActionGroupTableObserver extends Resolver {
    public MomentActionGroupTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Without this, replacing _subscription would leave the earlier query running and
        // unreachable by stop.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The URI carries siteId and requestId. true makes descendant URI changes trigger a read
        // too.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomMomentActionGroupContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<MomentActionGroup>>() {
                    @Override
                    public List<MomentActionGroup> call(SqlBrite.Query query) {
                        // All rows become objects before close, so the returned list does not
                        // depend on the cursor.
                        Cursor cursor = query.run();
                        List<MomentActionGroup> items = TydomContractUtils.getMomentActionGroupsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<MomentActionGroup>>() {
                    @Override
                    public void call(List<MomentActionGroup> moments) {
                        // The tag MOMENT_ACTION_GROUP tells the receiver which list type the
                        // Object holds.
                        _callback.onSubscription(Resolver.MOMENT_ACTION_GROUP, moments);
                    }
                });
    }
}
