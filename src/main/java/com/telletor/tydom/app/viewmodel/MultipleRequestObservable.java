/*
 * Watches a set of request rows in the content provider and reports once to a single
 * IMultipleRequestListener when enough updates have arrived. Each subscribe call opens its own
 * SqlBrite query on one request URI; every non-null emission adds that request's id to a shared
 * list on the main thread. When the list length reaches the target set by setSize, the listener
 * receives the id list together with the state and error of the request that arrived last, and all
 * queries are torn down. setSize must be called before the updates arrive, and again after each
 * unsubscribe.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.app.viewmodel.listener.IMultipleRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Site;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultipleRequestObservable {
    private Logger log = LoggerFactory.getLogger(MultipleRequestObservable.class);

    private BriteContentResolver _resolver;
    private IMultipleRequestListener _multipleRequestListener;
    private List<Subscription> _subscriptionList = new ArrayList<>();

    int _requestIdListSize;
    List<Long> _requestIdList = new ArrayList<>();

    public MultipleRequestObservable(Context context) {
        SqlBrite sqlBrite = SqlBrite.create();
        _resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());
    }

    /**
     * The target counts emissions, not requests: SqlBrite emits once on subscription and again on
     * each change, so setSize(3) waits for 6 emissions. While the target is 0, the list never
     * matches it and the listener is never called.
     */
    public void setSize(int size){
        this._requestIdListSize = size*2;
    }

    /**
     * A requestId of -1 is rejected. Each call replaces the shared listener, so the listener
     * passed last is the one that receives the result.
     */
    public void subscribe(Site site, long requestId, IMultipleRequestListener iMultipleRequestListener) {
        if (site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        if (requestId == -1) {
            log.error("Can't subscribe, request id is not valid");
            return;
        }
        log.debug("[Debug ACF] Subscribe request RequestId={}",requestId);
        _multipleRequestListener = iMultipleRequestListener;

        Subscription sub = _resolver.createQuery(TydomContract.TydomRequestContract.getUriWithId(
                site.address(), requestId, site.user()), null, null, null, null, false)
                .map(query -> {
                    // Only the first row of the cursor is read, and the cursor is closed before
                    // returning, so nothing downstream touches it.
                    Cursor cursor = query.run();
                    Request request = TydomContractUtils.getFirstRequestFromCursor(cursor);

                    if (cursor != null) cursor.close();

                    return request;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(request -> {
                    if (request != null && _multipleRequestListener != null) {
                        log.debug("[Debug ACF] Request acknowledge with RequestId={}", request.getId());
                        // Ids are added on every emission, so the same id can appear more than
                        // once. The reported state and error come only from the emission that
                        // reaches the target.
                        this._requestIdList.add(request.getId());
                        if(_requestIdList.size() == _requestIdListSize){
                            log.debug("[Debug ACF] onRequestChange wih state={}", request.getState());
                            _multipleRequestListener.onRequestChange(_requestIdList, request.getState(), request.getError());
                            unsubscribe();
                        }
                    }
                });
        _subscriptionList.add(sub);
    }

    public void unsubscribe() {

        for (Subscription sub : this._subscriptionList) {
            if (sub != null) sub.unsubscribe();
        }
        // Resets the list, the target and the listener together, so a new batch starts from zero
        // and needs a fresh setSize call.
        this._subscriptionList.clear();
        this._requestIdList.clear();
        this._requestIdListSize = 0;
        this._multipleRequestListener = null;
    }
}
