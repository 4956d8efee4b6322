/*
 * Lists the garage doors of the selected site as GarageDoorItem rows and pushes live updates of
 * those endpoints to a listener. The constructor builds the managers from the context's content
 * resolver and keeps the site selected at that moment. getGarageDoorItemList reads the endpoints
 * whose first usage is garage_door on demand, skips repeaters and maps each garage-door endpoint
 * to an item. subscribe replaces any earlier subscription with a content-provider query that
 * reloads the endpoints on the io scheduler and hands them to the listener on the main thread.
 * unsubscribe stops that delivery.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.garagedoor.GarageDoorItem;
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
import com.telletor.tydom.endpointmodel.models.AppGarageDoorEndpointUtils;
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

public class GarageDoorProductsViewModel{

    private Logger log = LoggerFactory.getLogger(GarageDoorProductsViewModel.class);
    /**
     * Handle of the live endpoint query; it stays null until subscribeInternal runs with a
     * non-null site.
     */
    private Subscription _endpointsDataChangedSubscription;

    private final SiteManager _siteManager;
    /**
     * Wraps the content resolver so that queries run on Schedulers.io and emit again whenever the
     * provider notifies the queried URI.
     */
    private BriteContentResolver _resolver;
    /**
     * Set by the constructor and replaced by subscribe; it is checked for null before each
     * delivery, so null simply drops updates.
     */
    private IControllablesListener _iControllablesListener;
    /**
     * Site selected at construction time; the subscription always uses this value, so a site
     * chosen later is not followed, and null disables subscribing.
     */
    private Site _site;
    /**
     * Used only for the repeater check; the per-endpoint utils are built by a separate local
     * factory in getGarageDoorItemList.
     */
    private AppEndpointFactory _appEndpointFactory;
    private ContentResolver _contentResolver;
    private EndpointManager _endpointManager;

    public GarageDoorProductsViewModel(Context context, IControllablesListener listener) {
        _appEndpointFactory = new AppEndpointFactory();

        _iControllablesListener = listener;

        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);
        _resolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // The site is read once here; getGarageDoorItemList reads it again on every call instead.
        Site.WithUser site = _siteManager.getSelectedSite();
        if (site != null) {
            _site = site.site();
        }
    }

    public List<GarageDoorItem> getGarageDoorItemList() {
        List<GarageDoorItem> tmpList;
        tmpList = new ArrayList<>();

        // Reading the selection on every call keeps the list in step with the current site; with
        // no site selected, an empty list is returned.
        Site.WithUser selectedSite = _siteManager.getSelectedSite();
        if(selectedSite == null){
            log.error("Can't launch association, selected site is null");
            return tmpList;
        }

        // Load list of endpoints
        List<Endpoint.WithUser> epList = _endpointManager.getEndpointsListByFirstUsage(selectedSite.site(), AppUsage.garage_door.name());

        // With no garage-door endpoints the loop is skipped and the empty list is returned.
        if(epList.size() > 0){

            AppEndpointFactory endpointFactory = new AppEndpointFactory();

            for (Endpoint.WithUser ep : epList) {

                AppEndpointUtils appEndpoint = endpointFactory.getAppEndpoint(ep);
                // Repeaters are left out of the list even when their first usage is garage_door.
                if(_appEndpointFactory.isRepeater(appEndpoint)) {
                    continue;
                }

                // Only garage-door utils are turned into items; any other type the factory returns
                // for this endpoint is dropped without logging.
                if(appEndpoint instanceof AppGarageDoorEndpointUtils) {
                    AppGarageDoorEndpointUtils gateDoorUtils = (AppGarageDoorEndpointUtils) appEndpoint;

                    if(null != gateDoorUtils){

                        GarageDoorItem eachItem;

                        // The current value goes into the constructor as its String.valueOf text,
                        // and the raw value is set again on the next lines.
                        eachItem = new GarageDoorItem(ep.endpoint()._id(),
                                ep.endpoint().device_uid(),
                                ep.endpoint().last_usage(),
                                ep.endpoint().endpoint_id(),
                                GarageDoorItem.GarageDoorItemType.normal,
                                ep.endpoint().name(),
                                String.valueOf(gateDoorUtils.getValue()),
                                ep.endpoint().picto(),
                                ep.endpoint_user().favorite());

                        // Errors come from the endpoint wrapped by the utils, not from the
                        // database row.
                        eachItem.setErrors(gateDoorUtils.getEndpoint().getErrors());
                        eachItem.setValue(gateDoorUtils.getValue());
                        // The trigger flag tells the item whether the door takes a plain trigger
                        // command instead of a value.
                        eachItem.setIsTrigger(gateDoorUtils.getIsTriggerGarageDoor());
                        tmpList.add(eachItem);
                    }
                }
            }
        }
        return tmpList;
    }


        /**
         * Subscribes this ViewModel to data changes in the application,
         * @param iControllablesListener listener notified with the updated controllables
         */
    public void subscribe(IControllablesListener iControllablesListener) {
        // The listener is stored before resubscribing, so that the new subscription delivers to
        // it.
        _iControllablesListener = iControllablesListener;

        // Dropping the old subscription first keeps repeated subscribe calls from leaving several
        // live queries that all notify the listener.
        unsubscribeInternal();
        subscribeInternal();
    }

    /**
     * This method should be called on every end of lifecycle of an Activity.
     * It unsubscribe to all subscriptions which has been subscribed in this
     * Cmd ViewModel.
     */
    public void unsubscribe() {
        unsubscribeInternal();
    }

    private void subscribeInternal()
    {
        // Without a site there is no endpoint URI, so nothing is subscribed and the previous
        // handle, already unsubscribed, stays in the field.
        if (null == _site) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        // Builds the clause first_usage="garage_door" from the enum constant's name.
        String selection = "first_usage" + "=" + "\"" +
                AppUsage.garage_door.name() + "\"";

        // The last argument, true, makes changes on URIs below the endpoint URI trigger a new
        // emission as well.
        _endpointsDataChangedSubscription =
                _resolver.
                        createQuery(TydomContract.TydomEndpointContract.getUri(
                                _site.address(), _site.user()),
                                null, selection, null, null, true)
                        .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                            // The emitted query is not read; each emission reloads the garage-door
                            // endpoints through a new AppEndpointManager for the cached site.
                            @Override
                            public List<IControllable> call(SqlBrite.Query query) {
                                // Reload the garage door endpoints on every change
                                AppEndpointManager endpointManager = new AppEndpointManager(_contentResolver);
                                List<AppEndpoint> epList = endpointManager.getEndpointsListByFirstUsage(
                                        _site,
                                        AppUsage.garage_door.name());

                                List<IControllable> controllables = new ArrayList<>();

                                for (AppEndpoint ep : epList) {
                                    // Every returned AppEndpoint is cast to IControllable; one
                                    // that does not implement it throws ClassCastException inside
                                    // the stream.
                                    controllables.add((IControllable) ep);
                                }
                                return controllables;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<IControllable>>() {
                            @Override
                            public void call(List<IControllable> iControllables) {
                                // The listener is read at delivery time, so a listener set by a
                                // later subscribe receives the updates.
                                if ((null != iControllables) && (null != _iControllablesListener))
                                    _iControllablesListener.onDataChange(iControllables);
                            }
                        });
    }

    private void unsubscribeInternal() {
        // The handle is null before the first successful subscription, which makes unsubscribe
        // safe to call at any point in the lifecycle.
        if (_endpointsDataChangedSubscription != null)
            _endpointsDataChangedSubscription.unsubscribe();
    }
}
