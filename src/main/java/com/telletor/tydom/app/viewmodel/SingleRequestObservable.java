/*
 * Watches a single request row, given by site and request id, through the content provider and
 * reports its state to a listener each time the row changes. subscribe drops any earlier watch,
 * then opens a query that reads the first request from the cursor on each notification. Delivery
 * goes to the main thread or stays on the io thread, depending on the flag given at construction.
 * unsubscribe clears the listener and cancels the query.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Site;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SingleRequestObservable {

    private Logger log = LoggerFactory.getLogger(SingleRequestObservable.class);

    private BriteContentResolver _resolver;
    private Subscription _subscription;
    /**
     * Set once at construction. It picks whether listener callbacks run on the Android main thread
     * or on the io scheduler thread that emitted them.
     */
    private boolean _inMainThread;
    private IRequestListener _listener;

    public SingleRequestObservable(ContentResolver contentResolver, boolean inMainThread) {
        this._inMainThread = inMainThread;
        SqlBrite sqlBrite = SqlBrite.create();
        this._resolver = sqlBrite.wrapContentProvider(contentResolver, Schedulers.io());
    }

    public SingleRequestObservable(ContentResolver contentResolver) {
        // By default, callbacks are delivered on the main thread.
        this(contentResolver, true);
    }

    public void subscribe(Site site, long requestId, IRequestListener listener) {
        if (site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        } else if (requestId == -1){
            log.error("Can't subscribe, request id is not valid");
            return;
        }
        // unsubscribe clears _listener, so it must run before the new listener is stored. Doing it
        // the other way round would drop the new listener.
        unsubscribe();
        this._listener = listener;

        if(this._inMainThread) {
            // false means only this exact request URI is watched, not its descendants.
            this._subscription = _resolver.createQuery(TydomContract.TydomRequestContract.getUriWithId(site.address(), requestId, site.user()), null, null, null, null, false)
                    .map(new Func1<SqlBrite.Query, Request>() {
                        @Override
                        public Request call(SqlBrite.Query q) {
                            // The cursor is closed after the first request is read. The result is
                            // null when no row matches, and the null check in the callback then
                            // drops it.
                            Cursor cursor = q.run();
                            Request request = TydomContractUtils.getFirstRequestFromCursor(cursor);
                            if(cursor != null) {
                                cursor.close();
                            }

                            return request;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Request>() {
                        @Override
                        public void call(Request request) {
                            if (request != null && _listener != null) {
                                _listener.onRequestChange(request.getId(), request.getState(), request.getStatusCode(), request.getError(), request.getResponseContent());
                            }
                        }
                    });
        }else{
            // Without observeOn, the callback below runs on the io scheduler thread, so the
            // listener must be safe to call off the main thread.
            this._subscription = _resolver.createQuery(TydomContract.TydomRequestContract.getUriWithId(site.address(), requestId, site.user()), null, null, null, null, false)
                    .map(new Func1<SqlBrite.Query, Request>() {
                        @Override
                        public Request call(SqlBrite.Query q) {
                            Cursor cursor = q.run();
                            Request request = TydomContractUtils.getFirstRequestFromCursor(cursor);
                            if(cursor != null) {
                                cursor.close();
                            }

                            return request;
                        }
                    })
                    .subscribe(new Action1<Request>() {
                        @Override
                        public void call(Request request) {
                            // _listener is read once into a local, so that unsubscribe clearing it
                            // from another thread between the check and the call cannot leave it
                            // null at the call.
                            IRequestListener listener = _listener;
                            if (request != null && listener != null) {
                                listener.onRequestChange(request.getId(), request.getState(), request.getStatusCode(), request.getError(), request.getResponseContent());
                            }
                        }
                    });
        }
    }

    public void unsubscribe() {
        // Emissions already in flight find a null listener and are dropped, even before the
        // subscription itself is cancelled.
        this._listener = null;
        if(this._subscription != null)
            this._subscription.unsubscribe();
    }
}
