/*
 * Supplies the others endpoints of the selected site in two ways. getOtherItemList builds
 * OtherItem rows synchronously, much like OtherHomeProductsViewModel. subscribe starts a SqlBrite
 * query on the site's endpoint content URI, filtered on first usage. Each change re-reads the
 * endpoints on an IO thread, turns them into IControllable objects and hands them to the listener
 * on the main thread. The site for the subscription is captured once in the constructor, and
 * unsubscribe stops delivery.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.other.OtherItem;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOtherEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * View Model for the Home screen
 */
public class OtherProductsViewModel
{
    /**
     * At most one live query; subscribe and unsubscribe replace or end it.
     */
    private Subscription _endpointsDataChangedSubscription;
    private IControllablesListener _iControllablesListener;
    private Logger log = LoggerFactory.getLogger(OtherProductsViewModel.class);
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;
    private EndpointManager _endpointManager;
    private BriteContentResolver _resolver;
    private ContentResolver _contentResolver;
    /**
     * Read once at construction and used only by subscribeInternal; getOtherItemList looks the
     * site up again on each call.
     */
    private Site _site;


    public OtherProductsViewModel(Context context, IControllablesListener iControllablesListener) {

        _iControllablesListener = iControllablesListener;
        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);

        // Wraps the resolver so queries and the map step run on the IO scheduler.
        _resolver = SqlBrite.create().wrapContentProvider(_contentResolver, Schedulers.io());

        Site.WithUser selectionSite = _siteManager.getSelectedSite();
        if(null != selectionSite)
            _site = selectionSite.site();

    }

    /**
     * Get list of Other for home screen
     *
     * @return otherItems OtherProductsViewModel list containing other items
     */
    public List<OtherItem> getOtherItemList()
    {
        // Same filtering as OtherHomeProductsViewModel, but without the unknown and valid level
        // flags.
        List<OtherItem> otherItems = new ArrayList<>();
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser == null)
        {
            log.error("Can't launch association, selected site is null");
            return otherItems;
        }

        List<Endpoint.WithUser> endpointList = _endpointManager.getEndpointsListByFirstUsage(siteWithUser.site(), AppUsage.others.name());

        if(endpointList.size() > 0)
        {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for(Endpoint.WithUser endpoint: endpointList)
            {
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(endpoint);
                if (_appEndpointFactory.isRepeater(appEndpointUtils))
                    continue;

                OtherItem otherItem;
                if (appEndpointUtils instanceof AppOtherEndpointUtils) {
                    AppOtherEndpointUtils boltEndpointUtils = null;
                    boltEndpointUtils = (AppOtherEndpointUtils)appEndpointUtils;
                    if(boltEndpointUtils == null)
                        continue;
                    otherItem = new OtherItem(endpoint.endpoint()._id(),
                            endpoint.endpoint().device_uid(),
                            endpoint.endpoint().endpoint_id(),
                            OtherItem.OtherItemType.normal,
                            endpoint.endpoint().name(),
                            String.valueOf(boltEndpointUtils.getLevel()),
                            endpoint.endpoint().picto(),
                            endpoint.endpoint_user().favorite());
                    otherItem.setErrors(boltEndpointUtils.getEndpoint().getErrors());
                    otherItem.setIsTrigger(boltEndpointUtils.getIsTriggerOther());
                    otherItems.add(otherItem);
                }
            }
        }
        return otherItems;
    }

    /**
     * This replaces the listener and replaces the running query with a new one.
     */
    public void subscribe(IControllablesListener iControllablesListener){
        // The listener is set first and the old query ended before a new one starts, so two
        // queries never deliver at once.
        _iControllablesListener = iControllablesListener;
        unsubscribeInternal();
        subscribeInternal();
    }

    public void unsubscribe(){
        unsubscribeInternal();
    }


    private void subscribeInternal() {
        // With no site at construction, subscribing does nothing and the listener is never called.
        if(_site == null){
            log.error("Can't subscribe, site id is null");
            return;
        }
        // Matches rows whose first_usage column equals the enum constant's name, others.
        String selection = "first_usage=\"" + AppUsage.others.name() + "\"";

        // The final true asks for notifications on descendant URIs too. SqlBrite emits once on
        // subscribe and again on each change notification.
        _endpointsDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null,
                selection, null, null, true)
                .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                    @Override
                    public List<IControllable> call(SqlBrite.Query query) {
                        // The emitted Query is not read; the list is rebuilt through
                        // AppEndpointManager each time.
                        AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
                        List<AppEndpoint> appEndpointList = appEndpointManager.getEndpointsListByFirstUsage(_site, AppUsage.others.name());
                        List<IControllable> iControllableNewList = new ArrayList<>();

                        // Copies into a List of IControllable because a List of AppEndpoint cannot
                        // be passed where that type is expected.
                        for(IControllable iControllable : appEndpointList) {
                            iControllableNewList.add(iControllable);
                        }

                        return iControllableNewList;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IControllable>>() {
                    @Override
                    public void call(List<IControllable> iControllableList) {
                        // The listener may be null when constructed with null, so delivery is
                        // skipped then.
                        if(iControllableList != null && _iControllablesListener != null) {
                            _iControllablesListener.onDataChange(iControllableList);
                        }
                    }
                });
    }


    private void unsubscribeInternal() {
        // The field is not cleared, but unsubscribing an already ended Subscription has no effect
        // in RxJava, so repeated calls are harmless.
        if(_endpointsDataChangedSubscription != null) _endpointsDataChangedSubscription.unsubscribe();
    }
}
