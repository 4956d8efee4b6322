/*
 * Gives BELM door data for the selected site in two ways: a one-shot list of BELM door items plus
 * single position lookups, and a live feed of controllables. `subscribe` sets the listener and
 * restarts a SqlBrite query on the site's endpoint URI filtered by first usage. On each change
 * that query reloads every BELM door endpoint through `AppEndpointManager` on the IO scheduler and
 * delivers the list to the listener on the main thread. The site is captured once in the
 * constructor and shared by all three paths; `unsubscribe` stops the feed but keeps the listener.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.belmdoor.BelmDoorItem;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppBelmDoorFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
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
 * Lists BELM door endpoints of the selected site and notifies their changes.
 */
public class BelmDoorProductsViewModel {

    private Logger log = LoggerFactory.getLogger(BelmDoorProductsViewModel.class);

    /**
     * Set by the constructor and replaced by each `subscribe` call; the feed skips delivery while
     * it is null.
     */
    private IControllablesListener _iControllablesListener;
    /**
     * Null until the first successful subscription; it is not cleared when unsubscribed.
     */
    private Subscription _endpointsDataChangedSubscription;

    //endpoints
    private EndpointManager _endpointManager;
    private final SiteManager _siteManager;
    SiteManager siteManager;
    private AppEndpointFactory _appEndpointFactory;

    // The resolver
    private BriteContentResolver _resolver;
    /**
     * Plain resolver kept so that the reload inside the query's map step can build an
     * `AppEndpointManager`.
     */
    private ContentResolver _contentResolver;

    /**
     * Null when no site is selected; the list method and `subscribeInternal` check it, while
     * `getDoorPosition` passes it on unchecked.
     */
    private Site _site;

    public BelmDoorProductsViewModel(Context context, IControllablesListener listener) {
        this._appEndpointFactory = new AppEndpointFactory();
        this._iControllablesListener = listener;

        //get store reference
        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);
        // Only `_siteManager` is read in the code shown.
        siteManager = new SiteManager(context.getContentResolver());

        // Db reference
        _resolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // The site is fixed from this point on; selecting another site later does not affect this
        // instance.
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null)
            _site = siteWithUser.site();
    }


    /**
     * Retrieve all door from a site
     * @return the list of BelmDoorItems
     */
    public List<BelmDoorItem> getBelmDoorItemList() {

        // With no site the result is an empty list and an error log; the log message names
        // association, not listing.
        List<BelmDoorItem> belmDoorItemLists = new ArrayList<BelmDoorItem>();
        if (_site == null){
            log.error("Can't launch association, selected site is null");
            return belmDoorItemLists;
        }

        //get all belm door endpoints
        List<Endpoint.WithUser> AppEndpointlists = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.belmDoor.name());


        AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
        //Add belm door endpoints if available
        if(AppEndpointlists.size() > 0) {


            for (Endpoint.WithUser fEndpoint : AppEndpointlists) {


                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(fEndpoint);
                // Repeaters are dropped before the type check, so a repeater never becomes an item
                // even if the factory produced BELM door utils for it.
                if (_appEndpointFactory.isRepeater(appEndpoint))
                    continue;

                if (appEndpoint instanceof AppBelmDoorEndpointUtils) {
                    AppBelmDoorEndpointUtils belmDoorAppUtils = (AppBelmDoorEndpointUtils) appEndpoint;

                    String doorPosition = String.valueOf(belmDoorAppUtils.getDoorPosition());
                    // Every item is built with the normal item type and `false` as the last flag;
                    // the favorite flag comes from the user-specific part of the endpoint.
                    BelmDoorItem belmDoorItem = new BelmDoorItem(fEndpoint.endpoint()._id(), fEndpoint.endpoint().device_uid(), fEndpoint.endpoint().endpoint_id(), BelmDoorItem.BelmDoorItemType.normal, fEndpoint.endpoint().name(), doorPosition, fEndpoint.endpoint().picto(), fEndpoint.endpoint_user().favorite(), false);

                    belmDoorItem.setDoorPosition(belmDoorAppUtils.getDoorPosition());
                    // Errors are taken from the endpoint model wrapped by the utils.
                    belmDoorItem.setErrors(belmDoorAppUtils.getEndpoint().getErrors());

                    belmDoorItemLists.add(belmDoorItem);
                }
            }
        }

        return belmDoorItemLists;
    }

    /**
     * Retrieve the BELM door position from the host data base
     * @param endpointId
     * @return
     */
    public AppBelmDoorEndpointUtils.DoorPosition getDoorPosition(long endpointId){

        AppBelmDoorFactory appBelmDoorFactory = new AppBelmDoorFactory();
        // Uses the site captured at construction; returns `UNKNOWN` below when nothing matches.
        Endpoint.WithUser belmDoorEndpoint = _endpointManager.getEndpointById(_site, endpointId);

        if (belmDoorEndpoint != null){

            AppEndpointUtils belmDoorAppUtils = appBelmDoorFactory.getAppEndpoint(belmDoorEndpoint);
            if (belmDoorAppUtils instanceof AppBelmDoorEndpointUtils){
                return ((AppBelmDoorEndpointUtils) belmDoorAppUtils).getDoorPosition();
            }
        }

        return AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN;
    }

    /**
     * The listener is replaced before restarting, so the query's first emission already goes to
     * the new listener.
     */
    public void subscribe(IControllablesListener listener) {

        _iControllablesListener = listener;
        // Cancelling first keeps at most one live query for this instance.
        unsubscribeInternal();
        subscribeInternal();
    }

    /**
     * Stops updates but keeps `_iControllablesListener`, so a later `subscribeInternal` would
     * report to it again.
     */
    public void unsubscribe() {

        unsubscribeInternal();
    }

    private void subscribeInternal() {

        // With no site nothing is subscribed; any previous subscription was already cancelled by
        // `subscribe`.
        if(_site == null){
            log.error("Can't subscribe, site id is null");
            return;
        }

        // Builds a raw selection string from the enum constant's name, e.g.
        // `first_usage="belmDoor"`.
        String where = "first_usage=\"" + AppUsage.belmDoor.name() + "\"";

        // The final `true` is SqlBrite's notify-for-descendants flag, so changes on child URIs of
        // the site's endpoint URI also trigger a reload.
        _endpointsDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null, where, null, null, true)
                .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                    @Override
                    public List<IControllable> call(SqlBrite.Query query) {

                        // The emitted query is used only as a change signal and is never run; the
                        // list is rebuilt with a fresh `AppEndpointManager` on the IO scheduler
                        // given to SqlBrite.
                        List<AppEndpoint> appEndpoints = new AppEndpointManager(_contentResolver).getEndpointsListByFirstUsage(_site, AppUsage.belmDoor.name());

                        List<IControllable> result = new ArrayList<>();

                        for (AppEndpoint appEndpoint : appEndpoints)
                            result.add(appEndpoint);


                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IControllable>>() {
                    @Override
                    public void call(List<IControllable> appEndpoints) {
                        // A null listener is tolerated here because `subscribe` may have been
                        // given null.
                        if(appEndpoints != null && _iControllablesListener != null) {
                            _iControllablesListener.onDataChange(appEndpoints);
                        }
                    }
                });
    }

    private void unsubscribeInternal() {
        // The field keeps the cancelled subscription; calling unsubscribe again on it has no
        // further effect in RxJava.
        if(_endpointsDataChangedSubscription != null){
            _endpointsDataChangedSubscription.unsubscribe();
        }
    }
}
