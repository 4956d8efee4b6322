/*
 * Supplies the light screen with a combined list of light groups and light endpoints for the
 * selected site, and can also push live updates to an IControllablesListener. getLightItemList
 * builds LightItem rows on demand: groups first, sorted by position, then endpoints, with the
 * "all" group placed at the top. subscribe opens a SqlBrite query on the endpoint table filtered
 * to light usage; each change re-reads endpoints and groups through the App*Manager classes on the
 * resolver's IO scheduler and delivers the merged IControllable list on the main thread. The
 * subscription relies on the _site field, which is set in the constructor and refreshed by
 * getLightItemList.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.light.LightItem;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Group;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightEndpointUtils;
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
import rx.schedulers.Schedulers;

public class LightProductsViewModel {

    private Logger log = LoggerFactory.getLogger(LightProductsViewModel.class);

    private EndpointManager _endpointManager;
    private GroupManager _groupManager;
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private final SiteManager _siteManager;
    private Subscription _iControllablesDataChangedSubscription;
    private Site _site;
    private IControllablesListener _iControllablesListener;
    /**
     * SqlBrite wrapper around the content resolver, with queries running on Schedulers.io(), so
     * the mapping step of the subscription runs off the main thread.
     */
    private BriteContentResolver _resolver;

    private ContentResolver _contentResolver;

    public LightProductsViewModel(Context context, IControllablesListener iControllablesListener) {

        this._iControllablesListener = iControllablesListener;

        _contentResolver = context.getContentResolver();

        this._endpointManager = new EndpointManager(_contentResolver);
        this._groupManager = new GroupManager(_contentResolver);

        _siteManager =new SiteManager(_contentResolver);

        SqlBrite sqlBrite = SqlBrite.create();

        _resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // The site is captured once here. subscribeInternal reads this field, so a site selected
        // later is only picked up after getLightItemList has run.
        Site.WithUser item = _siteManager.getSelectedSite();
        if (item != null) {
            _site = item.site();
        }
    }

    /**
     * Example: groups A (position 2) and B (position 1), the "all" group and one light endpoint L1
     * produce [all, B, A, L1]. If the site has no light endpoints at all, an empty list is
     * returned and the groups are dropped as well.
     */
    public List<LightItem> getLightItemList() {
        List<LightItem> itemList = new ArrayList<>();
        LightItem allItem = null;

        Site.WithUser site = _siteManager.getSelectedSite();
        // Re-reading the selected site also updates _site, which later subscriptions use.
        _site = site != null ? site.site() : null;
        if (_site == null) {
            log.error("Can't launch association, selected site is null");
            return itemList;
        }
        List<Endpoint.WithUser> endpointsList = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.light.name());
        List<Group.WithAll> groups = _groupManager.getGroupsListByUsage(_site, AppUsage.light.name());

        if(groups.size()>0){
            Boolean isGroupWithEndpoint;
            for (Group.WithAll group :groups){
                // Each group costs an extra query for its members. A group with no endpoints is
                // shown only when it is the "all" group.
                isGroupWithEndpoint = _groupManager.getEndpointsInGroup(_site,group.getId()).size()>0;
                if(isGroupWithEndpoint || group.getGroupAll()) {
                    LightItem item = new LightItem(group.getId(),
                            group.getId(),
                            group.getId(),
                            LightItem.LightItemType.group,
                            group.getName(),
                            "50", // todo : brightness is mandatory ?
                            group.getPicto(),
                            group.getFavorite());
                    item.setIsTrigger(false);
                    item.setIsGroup();
                    item.setPosition(group.getPosition());

                    // The "all" group is held back rather than added, so that it can be inserted
                    // at index 0 after sorting, and only if a light endpoint exists.
                    if(group.getGroupAll()) {
                        allItem = item;
                    } else {
                        itemList.add(item);
                    }
                }
            }
            // The sort runs before any endpoint is added, so only group rows are ordered by
            // position and endpoint rows keep their query order after them.
            sortGroupByPosition(itemList);

        }

        if(endpointsList.size()>0){
            AppEndpointFactory factory = new AppEndpointFactory();
            AppEndpointUtils endpointUtils ;
            LightItem item;
            // Set only when an endpoint survives the repeater and type filters. A site whose light
            // endpoints are all repeaters therefore gets no "all" row.
            boolean endpointFound = false;
            for(Endpoint.WithUser endpoint:endpointsList){
                endpointUtils = factory.getAppEndpoint(endpoint);
                if(_appEndpointFactory.isRepeater(endpointUtils)) continue;
                if (!(endpointUtils instanceof AppLightEndpointUtils)) continue;
                AppLightEndpointUtils appEndpoint = (AppLightEndpointUtils) endpointUtils;
                if (appEndpoint == null) continue;
                item = new LightItem(endpoint.endpoint()._id(),
                        endpoint.endpoint().device_uid(),
                        endpoint.endpoint().endpoint_id(),
                        LightItem.LightItemType.normal,
                        endpoint.endpoint().name(),
                        String.valueOf(appEndpoint.getBrightness()),
                        endpoint.endpoint().picto(),
                        endpoint.endpoint_user().favorite());
                item.setScaleValue((int) appEndpoint.getStep());
                item.setMaxValue((int) appEndpoint.getMaxBrightness());
                item.setMinValue((int) appEndpoint.getMinBrightness());
                item.setValue(appEndpoint.getBrightness());
                item.setIsTrigger(appEndpoint.getIsTriggerLight());
                itemList.add(item);
                item.setErrors(appEndpoint.getEndpoint().getErrors());
                endpointFound = true;
            }

             // Group "All": Add "all" button
            if (endpointFound && allItem != null) itemList.add(0, allItem);

        } else {
            // Reached when there are no light endpoints, and any group items built above are
            // discarded.
            return new ArrayList<>();
        }
        return itemList;
    }

    /**
     * Orders ascending by position, so the lowest position comes first. The comparator returns the
     * difference between the two positions.
     */
    private void sortGroupByPosition(List<LightItem> groups) {
        Collections.sort(groups, new Comparator<LightItem>(){
                    @Override
                    public int compare(LightItem left, LightItem right) {
                        return (int) (left.getPosition() - right.getPosition());
                    }
                });
    }

    /**
     * Replaces the listener given to the constructor, so only the most recent listener receives
     * onDataChange.
     */
    public void subscribe(IControllablesListener iControllablesListener) {
        _iControllablesListener = iControllablesListener;

        subscribeInternal();
    }

    public void unsubscribe() {
        unsubscribeInternal();
    }

    private void subscribeInternal() {
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }
        // Produces the filter first_usage="light", so the observed query is limited to light
        // endpoints.
        String selection = "first_usage" +
                "=\"" +
                AppUsage.light.name() +
                "\"";

        // Drops any earlier subscription first, so repeated subscribe calls never leave two live
        // queries pushing data to the listener.
        unsubscribeInternal();

        // The final true asks SqlBrite to notify on changes to descendant URIs too. Each emission
        // acts only as a trigger: the mapped lambda ignores the query result and reloads the data
        // itself.
        _iControllablesDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(
                _site.address(), _site.user()), null, selection, null, null, true)
                .map(query -> {
                    // New managers are created for each emission on the IO thread. Groups are
                    // added before endpoints, so the listener sees the same group-then-endpoint
                    // order as getLightItemList.
                    AppEndpointManager endpointManager = new AppEndpointManager(_contentResolver);
                    AppGroupManager groupManager = new AppGroupManager(_contentResolver);

                    List<AppEndpoint> endpoints = endpointManager.getEndpointsListByFirstUsage(
                            _site,
                            AppUsage.light.name());
                    List<AppGroup> groups = groupManager.getGroupsListByUsage(_site, AppUsage.light.name(), null);
                    List<IControllable> iControllables = new ArrayList<>();

                    for (AppGroup group: groups)
                        iControllables.add(group);
                    for (AppEndpoint endpoint: endpoints)
                        iControllables.add(endpoint);

                    return iControllables;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iControllables -> {
                    // The listener is read when the emission arrives, so one replaced by subscribe
                    // is called from then on.
                    if (iControllables != null && _iControllablesListener != null) {
                            _iControllablesListener.onDataChange(iControllables);
                    }
                });
    }

    /**
     * Only stops the current subscription; the field keeps the stopped object until
     * subscribeInternal replaces it.
     */
    private void unsubscribeInternal() {
        if (_iControllablesDataChangedSubscription != null) {
            _iControllablesDataChangedSubscription.unsubscribe();
        }
    }
}
