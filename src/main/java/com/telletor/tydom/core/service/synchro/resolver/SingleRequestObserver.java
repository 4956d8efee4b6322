/*
 * Follows one request row, addressed by site id, request id and local site id. It reports the
 * row's id, state, status code, error and response content to a listener on the Android main
 * thread. subscribe starts the query and stores the listener; unsubscribe clears the listener and
 * then ends the query.
 */
package com.telletor.tydom.core.service.synchro.resolver;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Request;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingleRequestObserver {
    private BriteContentResolver _resolver;
    private Subscription _subscription;
    private IRequestListener _listener;
    private Logger log = LoggerFactory.getLogger(SingleRequestObserver.class);

    public SingleRequestObserver(ContentResolver resolver) {
        _resolver = SqlBrite.create().wrapContentProvider(resolver, Schedulers.io());
    }

    public void subscribe(String siteId, long siteLocalId, long requestId, IRequestListener listener) {
        // Only -1 is rejected. In that case an error is logged and the call returns, leaving the
        // earlier listener and subscription unchanged.
        if (requestId == -1) {
            log.error("Can't subscribe, request id is not valid");
            return;
        }
        _listener = listener;

        // false limits notifications to this exact URI, ignoring changes on URIs below it.
        _subscription = _resolver.createQuery(
                TydomContract.TydomRequestContract.getUriWithId(siteId, requestId, siteLocalId),
                null, null, null, null, false)
                .map(new Func1<SqlBrite.Query, Request>() {
                    @Override
                    public Request call(SqlBrite.Query query) {
                        Cursor cursor = query.run();
                        // Only the first row is used; if it yields null, the callback below does
                        // nothing.
                        Request item = TydomContractUtils.getFirstRequestFromCursor(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                        return item;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Request>() {
                    @Override
                    public void call(Request request) {
                        if (request != null && _listener != null) {
                            _listener.onRequestChange(
                                    request.getId(),
                                    request.getState(),
                                    request.getStatusCode(),
                                    request.getError(),
                                    request.getResponseContent());
                        }
                    }
                });
    }

    public void unsubscribe() {
        // The listener is cleared before the query ends, and the callback checks for null, so an
        // emission already queued on the main thread is ignored.
        _listener = null;
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }
}
