/*
 * Builds the list of shutter items shown for the selected site and pushes live shutter data to a
 * listener. getShutterItemList reads shutter groups and shutter endpoints through the managers and
 * turns each into a ShutterItem: groups come first, sorted by position, then endpoints in query
 * order, with the "all" group put at index 0. subscribe opens a reactive content-provider query
 * scoped to shutter endpoints. On each change notification it re-reads app groups and endpoints
 * off the main thread and hands them to the listener on the main thread. Both paths read the
 * shared _site, which the constructor sets and each getShutterItemList call refreshes, so a
 * subscription only starts once a site has been found.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.telletor.tydom.app.shutter.ShutterItem;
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
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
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

public class ShutterProductsViewModel {

    /**
     * Selected site, or null when none is selected. It is set here in the constructor, replaced on
     * every getShutterItemList call, and read by subscribeInternal and by its mapping function.
     */
    private Site _site;

    private Logger log = LoggerFactory.getLogger(ShutterProductsViewModel.class);

    /**
     * Used only for the repeater check. The loop builds its utils with a separate local factory.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();

    /**
     * Receives the data list on the main thread. It is replaced by each subscribe call and is not
     * cleared by unsubscribe.
     */
    private IControllablesListener _iControllablesListener;
    private EndpointManager _endpointManager;
    private GroupManager _groupManager;
    private final SiteManager _siteManager;

    private BriteContentResolver _resolver;

    /**
     * The one live query subscription. It is cancelled before subscribe opens a new one, so at
     * most one stays active.
     */
    private Subscription _endpointsDataChangedSubscription;
    private ContentResolver _contentResolver;

    public ShutterProductsViewModel(Context context, IControllablesListener controllablesListener) {
        this._iControllablesListener = controllablesListener;

        _contentResolver = context.getContentResolver();

        _endpointManager = new EndpointManager(_contentResolver);
        _groupManager = new GroupManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);

        SqlBrite sqlBrite = SqlBrite.create();
        // Queries made through this resolver run on the io scheduler and emit again whenever the
        // watched URI is notified of a change.
        _resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // If no site is selected yet, _site stays null and subscribe only logs an error until
        // getShutterItemList finds a site.
        Site.WithUser site = this._siteManager.getSelectedSite();
        if (site != null) {
            _site = site.site();
        }
    }

    public List<ShutterItem> getShutterItemList() {

        ArrayList<ShutterItem> shutterItemList = new ArrayList<>();

        Site.WithUser selectedSite = this._siteManager.getSelectedSite();
        // The site is read again on every call, so a change of selection is picked up here and
        // used by later subscribe calls.
        _site = selectedSite != null ? selectedSite.site() : null;
        if (_site == null) {
            log.error("Selected site is null");
            return shutterItemList;
        }

        // Endpoints whose first usage is shutter. Each is checked below to see whether it really
        // is a shutter.
        List<Endpoint.WithUser> FullEndpointList = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.shutter.name());
        List<Group.WithAll> groupList = _groupManager.getGroupsListByUsage(_site, AppUsage.shutter.name());
        ShutterItem shutterItemAll = null;
        if (groupList.size()>0) {
            for (Group.WithAll group : groupList) {
                // A group is kept if it holds at least one endpoint. The "all" group is also kept
                // when it is empty.
                List<Long> endpointList = _groupManager.getEndpointsInGroup(_site, group.getId());
                boolean added = false;
                if (endpointList.size() > 0)
                    added = true;
                else if (group.getGroupAll())
                    added = true;
                if (added) {
                    // The group id fills the id, device, and endpoint slots of the item, and its
                    // position text is fixed at "50".
                    ShutterItem shutterItem = new ShutterItem(
                            group.getId(),
                            group.getId(),
                            group.getUsage(),
                            group.getId(),
                            ShutterItem.ShutterItemType.group,
                            group.getName(),
                            String.valueOf(50),
                            group.getPicto(),
                            group.getFavorite()
                    );
                    shutterItem.setIsGroup();
                    shutterItem.setPosition(group.getPosition());
                    shutterItem.setIsSwingShutter(false);
                    // The "all" group is held back rather than added, so that the sort below
                    // cannot move it and it can be put first later.
                    if (group.getGroupAll())
                        shutterItemAll = shutterItem;
                    else
                        shutterItemList.add(shutterItem);
                }
            }
            // Only the groups are sorted, because endpoints are appended afterwards and keep the
            // order the manager returned.
            sortGroupByPosition(shutterItemList);
        }
        if (FullEndpointList.size() > 0) {

            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            boolean added = false;
            for (Endpoint.WithUser withUserEndpoint : FullEndpointList) {
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(withUserEndpoint);

                // Repeaters and any endpoint whose utils are not shutter utils are skipped and
                // produce no item.
                if (_appEndpointFactory.isRepeater(appEndpointUtils) ||
                        !(appEndpointUtils instanceof AppShutterEndpointUtils))
                    continue;

                AppShutterEndpointUtils appShutterUtils = (AppShutterEndpointUtils) appEndpointUtils;

                if (appShutterUtils == null)
                    continue;

                // Records that at least one real shutter endpoint was added. The "all" group is
                // shown only if this is set.
                added = true;

                ShutterItem shutterItem = new ShutterItem(
                        withUserEndpoint.endpoint()._id(),
                        withUserEndpoint.endpoint().device_uid(),
                        withUserEndpoint.endpoint().last_usage(),
                        withUserEndpoint.endpoint().endpoint_id(),
                        ShutterItem.ShutterItemType.normal,
                        withUserEndpoint.endpoint().name(),
                        String.valueOf(appShutterUtils.getPosition()),
                        withUserEndpoint.endpoint().picto(),
                        withUserEndpoint.endpoint_user().favorite()
                );
                // Step, max, min, and slope are cast to int, so any fractional part is dropped.
                shutterItem.setScaleValue((int) appShutterUtils.getStep());
                shutterItem.setMaxValue((int) appShutterUtils.getMaxPosition());
                shutterItem.setMinValue((int) appShutterUtils.getMinPosition());
                shutterItem.setPositionValue(appShutterUtils.getPosition());
                shutterItem.setSlopeValue((int) appShutterUtils.getSlope());

                //add shutter type
                shutterItem.setShutterType(appShutterUtils.getType());

                // The item is marked as a swing shutter when the endpoint's last usage equals the
                // swingShutter usage name.
                shutterItem.setIsSwingShutter(AppUsage.swingShutter.name().equals(appShutterUtils.getEndpoint().getLastUsage()));

                //manage shutter intrusion case
                shutterItem.setIntrusion(appShutterUtils.getIntrusion());

                shutterItemList.add(shutterItem);
                shutterItem.setErrors(appShutterUtils.getEndpoint().getErrors());
            }
            // The "all" group goes to index 0 only when a shutter endpoint was added. For example,
            // with groups A and "all" but only repeater endpoints, the result is just [A].
            if (added) {
                if (shutterItemAll != null)
                    shutterItemList.add(0, shutterItemAll);
            }
        } else {
            // With no shutter-usage endpoints at all, the list is replaced by an empty one, so any
            // groups collected above are not returned.
            shutterItemList = new ArrayList<ShutterItem>();
        }

        return shutterItemList;
    }

    /**
     * Sorts in place by ascending position, using the difference cast to int. For example,
     * positions 3 and 1 give 2, which is positive, so the item at position 1 comes first.
     */
    private void sortGroupByPosition(List<ShutterItem> list) {
        // Sort
        Collections.sort(list, new Comparator<ShutterItem>() {
            @Override
            public int compare(ShutterItem o1, ShutterItem o2) {
                return (int) (o1.getPosition() - o2.getPosition());
            }
        });
    }

    /**
     * Replaces the listener, then cancels any earlier query before opening a new one, so a
     * listener never gets two overlapping streams.
     */
    public void subscribe(IControllablesListener controllablesListener) {
        this._iControllablesListener = controllablesListener;
        unsubscribeInternal();
        subscribeInternal();
    }

    public void unsubscribe() {
        unsubscribeInternal();
    }

    /**
     * Needs _site to be set, by the constructor or by getShutterItemList. Otherwise it logs an
     * error and no subscription is made.
     */
    private void subscribeInternal() {
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }
        // This filter only sets which endpoint rows the query watches. The mapping below ignores
        // the query result and re-reads everything through the managers.
        String where = "first_usage=\"" + AppUsage.shutter.name() + "\"";

        Uri uri = TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user());

        // The true flag also notifies on changes to descendant URIs of the endpoint URI.
        _endpointsDataChangedSubscription = _resolver.createQuery(uri, null, where, null, null, true)
                .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                    @Override
                    public List<IControllable> call(SqlBrite.Query q) {
                        // Runs on the io scheduler for each notification. It builds one list with
                        // all shutter groups first, then all shutter endpoints.
                        AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
                        AppGroupManager appGroupManager = new AppGroupManager(_contentResolver);
                        List<AppEndpoint> appEndpointList = appEndpointManager.getEndpointsListByFirstUsage(_site, AppUsage.shutter.name());
                        List<AppGroup> appGroupList = appGroupManager.getGroupsListByUsage(_site, AppUsage.shutter.name(), null);
                        List<IControllable> appIControllables = new ArrayList<IControllable>();
                        for (AppGroup appGroup : appGroupList) {
                            appIControllables.add(appGroup);
                        }
                        for (AppEndpoint appEndpoint : appEndpointList) {
                            appIControllables.add(appEndpoint);
                        }
                        return appIControllables;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<IControllable>>() {
                    @Override
                    public void call(List<IControllable> appIControllableList) {
                        // Delivery happens on the main thread. A null listener drops the update.
                        if (appIControllableList != null && _iControllablesListener != null) {
                            _iControllablesListener.onDataChange(appIControllableList);
                        }
                    }
                });
    }

    /**
     * Cancels the current query. The field and the listener are kept, so subscribe can later start
     * again.
     */
    private void unsubscribeInternal() {
        if (_endpointsDataChangedSubscription != null)
            _endpointsDataChangedSubscription.unsubscribe();
    }
}
