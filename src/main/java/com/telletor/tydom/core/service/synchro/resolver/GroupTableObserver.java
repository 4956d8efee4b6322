/*
 * Streams the Group rows of one site and request to the callback. A query on the scoped URI
 * re-runs on each provider change, and its cursor is mapped to Group objects and closed. The list
 * is then sent under Resolver.GROUP.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Group;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;

public class GroupTableObserver extends Resolver {
    public GroupTableObserver(Context context, IResolverCallback callback) {
        super(context, callback);
    }

    public void start(String siteId, long requestId) {
        // Unsubscribing here keeps exactly one query per observer, so two starts do not double
        // every callback.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // siteId and requestId select the rows through the URI. The true flag widens notifications
        // to descendant URIs.
        _subscription = _briteResolver.createQuery(
                TydomContract.TydomGroupContract.getUri(siteId, requestId),
                null, null, null, null, true)
                .map(new Func1<SqlBrite.Query, List<Group>>() {
                    @Override
                    public List<Group> call(SqlBrite.Query query) {
                        // The list is complete before the cursor closes, which is required because
                        // the cursor cannot be read after close.
                        Cursor cursor = query.run();
                        List<Group> items = TydomContractUtils.getGroupsFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return items;
                    }
                })
                .subscribe(new Action1<List<Group>>() {
                    @Override
                    public void call(List<Group> groups) {
                        // Resolver.GROUP tells the receiver the Object is a list of Group.
                        _callback.onSubscription(Resolver.GROUP, groups);
                    }
                });
    }
}
