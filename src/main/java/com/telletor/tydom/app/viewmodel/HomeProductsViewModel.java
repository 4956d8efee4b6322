/*
 * Keeps the listener supplied with every endpoint of the selected site. The constructor caches the
 * site and starts a SqlBrite query on the site's endpoint URI; each emission reloads the full
 * endpoint list on the io scheduler and delivers it on the main thread. subscribe swaps the
 * listener and restarts the query, and unsubscribe stops delivery. Position sorting of LightItem
 * lists is also provided.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.light.LightItem;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeProductsViewModel {
    /**
     * Replaced by subscribe and read on the main thread each time results arrive.
     */
    private IControllablesListener _iControllablesListener;
    private Logger log = LoggerFactory.getLogger(HomeProductsViewModel.class);
    private final SiteManager _siteManager;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private EndpointManager _endpointManager;
    private ContentResolver _contentResolver;
    /**
     * Assigned only in the constructor, so a later change of selected site does not affect this
     * instance's query.
     */
    private Site _site;
    // Subscription to listen to products change
    private Subscription _iControllablesDataChangedSubscription;
    // Wrapper of the context resolver to convert observable in reactive java stuff
    private BriteContentResolver _resolver;

    /**
     * Sorts in place by ascending position; positions 4 and 2 give a difference of 2, so the item
     * at 2 comes first.
     */
    private void sortGroupByPosition(List<LightItem> _itemList) {

        Collections.sort(_itemList, new Comparator<LightItem>() {
            @Override
            public int compare(LightItem i1, LightItem i2) {
                return (int) (i1.getPosition() - i2.getPosition());
            }
        });

    }

    /**
     * The constructor already subscribes, so calling subscribe afterwards replaces the current
     * query with a new one.
     */
    public HomeProductsViewModel(Context context, IControllablesListener controllablesListener) {
        // Stored before the query starts so the first emission already has a listener.
        _iControllablesListener = controllablesListener;
        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);

        // Get a reactive wrapper of the content resolver
        _resolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());

        Site.WithUser withUserSite = _siteManager.getSelectedSite();
        if (withUserSite != null) {
            _site = withUserSite.site();
        }
        // Starts delivery right away when a site is selected; otherwise the call only logs.
        subscribeInternal();
    }

    /**
     * subscribeInternal cancels the running query itself, so this can be called repeatedly without
     * stacking subscriptions.
     */
    public void subscribe(IControllablesListener controllablesListener) {
        _iControllablesListener = controllablesListener;
        subscribeInternal();
    }

    public void unsubscribe() {
        unsubscribeInternal();
    }


    private void subscribeInternal() {
        // Returning before unsubscribeInternal leaves any earlier subscription running.
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }
        // Cancels the previous query so only one subscription feeds the listener.
        unsubscribeInternal();
        // With no selection and the last argument false, only changes notified for this exact URI
        // trigger a reload.
        _iControllablesDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null, null, null, null, false)
                .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                    @Override
                    public List<IControllable> call(SqlBrite.Query query) {
                        AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
                        // Loads every endpoint of the site regardless of usage; groups are not
                        // included.
                        List<AppEndpoint> endpointList = appEndpointManager.getEndpointsList(_site);
                        List<IControllable> controllables = new ArrayList<>();
                        for (AppEndpoint endpoint : endpointList) {
                            controllables.add(endpoint);
                        }
                        return controllables;
                    }
                })
                        // Observe on the main thread.
                .observeOn(AndroidSchedulers.mainThread())
                        // Now listen for products
                .subscribe(new Action1<List<IControllable>>() {
                    @Override
                    public void call(List<IControllable> controllables) {
                        // A null list or a missing listener is ignored.
                        if (controllables != null) {
                            if (_iControllablesListener != null) {
                                _iControllablesListener.onDataChange(controllables);
                            }
                        }
                    }
                });
    }

    private void unsubscribeInternal() {
        // Does nothing if the constructor found no site and never subscribed.
        if (_iControllablesDataChangedSubscription != null) {
            _iControllablesDataChangedSubscription.unsubscribe();
        }
    }
}
