/*
 * Builds the heating list for the selected site: hvac groups that have member endpoints, then hvac
 * endpoint items sorted by position, and a general row put first when the combined flags allow any
 * mode. While building the list it rebuilds two bitmasks from the endpoints. These are the
 * authorization flags (2 heating, 4 cooling) and the mode flags (1 stop, 4 anti-frost), which the
 * is*Allowed methods read; checkAuthorizations(list) rebuilds them from a listener-supplied list
 * instead. subscribe starts a SqlBrite query on the site's endpoint URI filtered to hvac first
 * usage; each emission reloads hvac groups and endpoints on the io scheduler and hands them to the
 * listener on the main thread, until unsubscribe is called. getACFmode and getHvacMode derive a
 * single cooling/heating/anti-frost mode and an absence state from such a list.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.heating.HeatingItem;
import com.telletor.tydom.app.viewmodel.listener.IControllablesListener;
import com.telletor.tydom.app.widgets.HeatingListControlView;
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
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacLevelUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacSetpointUtils;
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

public class HeatingProductsViewModel extends BaseCommandViewModel {

    /**
     * Reports a missing site and unexpected level states.
     */
    private Logger log = LoggerFactory.getLogger(HeatingProductsViewModel.class);

    private ContentResolver _contentResolver;
    private final SiteManager _siteManager;
    private EndpointManager _endpointManager;
    private GroupManager _groupManager;
    /**
     * Receives the controllables from the query; replaced by each subscribe call.
     */
    private IControllablesListener _iControllablesListener;

    /**
     * Used only for the repeater test; utility objects are built by a local factory in
     * getHeatingItemList.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    /**
     * Null when no site is selected; subscribeInternal refuses to start a query while it is null.
     */
    private Site _site;
    private Context _context;


    //list of hvacLevelStrings
    private int[] _hvacLevelStringsId = {
            R.string.HVAC_LEVEL_STOP,
            R.string.HVAC_LEVEL_ANTI_FROST,
            R.string.HVAC_LEVEL_ECO,
            R.string.HVAC_LEVEL_COMFORT,
            R.string.HVAC_LEVEL_AUTO,
            R.string.HVAC_LEVEL_MODERATO,
            R.string.HVAC_LEVEL_AUTO};

    /**
     * Starts at -1 and keeps its last value when getACFmode finds no single mode; otherwise 2 for
     * heating, 4 for cooling or 1 for anti-frost.
     */
    private int _acfMode;
    /**
     * Authorization bitmask: bit 2 means heating allowed, bit 4 cooling allowed. It is cleared
     * each time the flags are rebuilt from a list.
     */
    private int _hvacFlags;
    /**
     * Mode bitmask: 1 for stop, 4 for anti-frost. It is cleared each time the flags are rebuilt
     * from a list.
     */
    private int _hvacModeFlags;
    /**
     * Holds the absence result of the last getHvacMode call, or the value set through setHvacMode.
     */
    private boolean _hvacMode;

    // Subscription to listen to products change
    private Subscription _iControllablesDataChangedSubscription;
    // Wrapper of the context resolver to convert observable in reactive java stuff
    private BriteContentResolver _resolver;


    /**
     * The constructor does not start the query; subscribe has to be called for the listener to
     * receive data.
     */
    public HeatingProductsViewModel(Context context, IControllablesListener controllablesListener) {
        super(context);
        _context = context;
        _iControllablesListener = controllablesListener;
        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);
        _groupManager = new GroupManager(_contentResolver);
        _siteManager = new SiteManager(_contentResolver);
        _acfMode = -1;
        _hvacMode = false;

        // Get a reactive wrapper of the content resolver
        _resolver = SqlBrite.create().wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // Caches the selected site so that subscribeInternal has an address and user to build the
        // URI from.
        Site.WithUser withUserSite = _siteManager.getSelectedSite();
        if (withUserSite != null) {
            _site = withUserSite.site();
        }

    }

    /**
     * Besides building the list, this resets and rebuilds _hvacFlags and _hvacModeFlags, so the
     * is*Allowed methods reflect the endpoints of the last call.
     */
    public List<HeatingItem> getHeatingItemList() {
        List<HeatingItem> heatingItemList = new ArrayList<>();
        // Todo don't re-request it here...
        Site.WithUser withUserSite = _siteManager.getSelectedSite();
        _site = withUserSite != null ? withUserSite.site() : null;
        if (_site == null) {
            log.error("Selected site is null");
            return heatingItemList;
        }


        List<Endpoint.WithUser> listEndpoint = _endpointManager.getEndpointsListByFirstUsage(_site, AppUsage.hvac.name());
        // Groups come from the group manager and are added before any endpoint item.
        List<Group.WithAll> listGroup = _groupManager.getGroupsListByUsage(_site, AppUsage.hvac.name());

        if (listGroup.size() > 0) {

            for (Group.WithAll group : listGroup) {

                // Groups with no member endpoints in the site are left out of the list.
                if (_groupManager.getEndpointsInGroup(_site, group.getId()).size() > 0) {

                    // A group type with no matching item type yields null; such a group is logged
                    // and skipped rather than shown.
                    HeatingItem.HeatingItemType type = HeatingItem.HeatingItemType.getHeatingItemType(group.getType());
                    if (null == type) {
                        log.error("no type defined for heating group {}", group);
                        continue;
                    }

                    if (_groupManager.getEndpointsInGroup(_site, group.getId()).size() > 0 || !group.getGroupAll()) {


                        HeatingItem heatingItem;

                            // A group row uses the group id for both of the first two ids, the
                            // group's endpoint id as the third, and an empty display text.
                            heatingItem = new HeatingItem(
                                    group.getId(),
                                    group.getId(),
                                    group.getEndpointId(),
                                    type,
                                    group.getName(),
                                    "",
                                    group.getPicto(),
                                    group.getFavorite());
                        heatingItem.setNeedRefresh(true);
                        heatingItem.setIsGroup();
                        // The position is what sortGroupByPosition orders by, which decides where
                        // the group sits among the endpoint rows.
                        heatingItem.setPosition(group.getPosition());

                        heatingItemList.add(heatingItem);
                    }
                }
            }
        }

        // Both masks are cleared before the endpoint loop, so groups add nothing to them. When the
        // site has no hvac endpoints they stay 0, no general row is added, and group rows keep the
        // group manager's order.
        _hvacFlags = 0;
        _hvacModeFlags = 0;
        if (listEndpoint.size() > 0) {
            AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
            for (Endpoint.WithUser item : listEndpoint) {
                AppEndpointUtils appEndpointUtils = appEndpointFactory.getAppEndpoint(item);
                if (!_appEndpointFactory.isRepeater(appEndpointUtils)) {
                    if ((appEndpointUtils instanceof AppHvacEndpointUtils)) {
                        AppHvacEndpointUtils hvacEndpointUtils = (AppHvacEndpointUtils) appEndpointUtils;
                        if(null == hvacEndpointUtils) {
                            continue;
                        }

                        HeatingItem heatingItem = null;

                        // Any non-setpoint hvac endpoint must be an AppHvacLevelUtils, or the cast
                        // in the else branch throws ClassCastException.
                        if (hvacEndpointUtils.getType() == AppHvacEndpointUtils.HvacType.setpoint) {
                            AppHvacSetpointUtils appHvacSetpointUtils = ((AppHvacSetpointUtils) hvacEndpointUtils);
                            if(null == appHvacSetpointUtils) {
                                continue;
                            }

                            // Display text is the ambient temperature as String.valueOf gives it,
                            // for example "21.0".
                            heatingItem = new HeatingItem(
                                    item.endpoint()._id(),
                                    item.endpoint().device_uid(),
                                    item.endpoint().endpoint_id(),
                                    HeatingItem.HeatingItemType.setpoint,
                                    item.endpoint().name(),
                                    String.valueOf(hvacEndpointUtils.getTemperature()),
                                    item.endpoint().picto(),
                                    item.endpoint_user().favorite());
                            heatingItem.setMaxValue(appHvacSetpointUtils.getMaxValue());
                            heatingItem.setMinValue(appHvacSetpointUtils.getMinValue());
                            heatingItem.setValue(appHvacSetpointUtils.getSetpoint());
                            // Setpoints move in steps of 0.5 between the min and max set above.
                            heatingItem.setScaleValue(0.5);
                            heatingItem.setAmbianteTemperature(hvacEndpointUtils.getTemperature());
                        }
                        else {
                            AppHvacLevelUtils appHvacLevelUtils = (AppHvacLevelUtils) hvacEndpointUtils;
                            if(null == appHvacLevelUtils) {
                                continue;
                            }
                            heatingItem = new HeatingItem(
                                    item.endpoint()._id(),
                                    item.endpoint().device_uid(),
                                    item.endpoint().endpoint_id(),
                                    HeatingItem.HeatingItemType.level,
                                    item.endpoint().name(),
                                    "",
                                    item.endpoint().picto(),
                                    item.endpoint_user().favorite());
                            heatingItem.setMaxValue(appHvacLevelUtils.getMaxValue());
                            heatingItem.setMinValue(appHvacLevelUtils.getMinValue());
                            // The value is the ordinal of the level looked up by the state's enum
                            // name, so the enum order defines the numbers.
                            heatingItem.setValue(AppHvacEndpointUtils.HvacThermicLevelState.getLevel(appHvacLevelUtils.getThermicLevelState().name()).ordinal());
                            heatingItem.setScaleValue(1);
                        }

                        heatingItem.setAuthorizationFlags(hvacEndpointUtils.getAuthorizationFlags());
                        heatingItem.setModeFlags(hvacEndpointUtils.getModeFlags());
                        heatingItem.setAntiFrost(hvacEndpointUtils.getAntiFrost());
                        heatingItem.setAbsence(hvacEndpointUtils.getAbsence());
                        heatingItem.setIssueOpen(hvacEndpointUtils.getIssueOpen());
                        heatingItem.setDefaults(hvacEndpointUtils.getDefaults());
                        heatingItem.setThermicLevelState(hvacEndpointUtils.getThermicLevelState());

                        // authorization 4: cooling
                        if (4 == hvacEndpointUtils.getAuthorization()) {
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.COOLING);
                        }

                        // Placed after the cooling test so STOP overrides COOLING when both apply.
                        if (AppHvacEndpointUtils.HvacThermicLevelState.STOP == hvacEndpointUtils.getThermicLevelState()) {
                            heatingItem.setFilterMode(HeatingListControlView.FilterMode.STOP);
                        }

                        heatingItemList.add(heatingItem);

                        // Set after the add on the same object, so the entry in the list carries
                        // the flag.
                        heatingItem.setNeedRefresh(true);

                        // This ORs in each endpoint's flags. After the loop they combine the
                        // flags of all hvac endpoints in the list.
                        checkAuthorizations(hvacEndpointUtils);

                        // The whole list, groups included, is re-sorted after each added endpoint;
                        // Collections.sort is stable, so items with equal positions keep the order
                        // they were added in.
                        sortGroupByPosition(heatingItemList);

                    }

                }
            }

            // Any one of the four bits is enough; for example, a single endpoint with
            // authorization flags 2 makes isHeatingAllowed true and adds the row.
            if (isCoolingAllowed() || isHeatingAllowed() || isStopAllowed() || isAntiFrostAllowed()) {
                HeatingItem heatingItem;

                // The general row has ids of -1, the HVAC_GENERAL text, a fixed picto and is
                // marked favorite.
                heatingItem = new HeatingItem(
                        -1,
                        -1,
                        -1,
                        HeatingItem.HeatingItemType.group,
                        _context.getResources().getString(R.string.HVAC_GENERAL),
                        "",
                        "picto_chauffage_on",
                        true);
                heatingItem.setIsGroup();
                heatingItem.setPosition(-1);

                // Inserted at index 0 after all sorting, so it heads the list whatever the
                // positions of the other rows.
                heatingItemList.add(0, heatingItem);
            }
        }
        return heatingItemList;
    }


    /**
     * Sorts in place in ascending position order; the comparator subtracts positions and casts to
     * int, so positions 3 and 5 give -2 and 3 comes first.
     */
    private void sortGroupByPosition(List<HeatingItem> _itemList) {

        Collections.sort(_itemList, new Comparator<HeatingItem>() {
            @Override
            public int compare(HeatingItem i1, HeatingItem i2) {
                return (int) (i1.getPosition() - i2.getPosition());
            }
        });

    }

    /**
     * Each call replaces the running query with a new one.
     */
    public void subscribe(IControllablesListener controllablesListener) {
        // The listener is swapped before the query restarts, so the new query's first emission
        // reaches the new listener.
        _iControllablesListener = controllablesListener;
        unsubscribeInternal();
        subscribeInternal();
    }

    @Override
    public void unsubscribe() {
        // Stops query delivery; the listener reference is kept and is used again by the next
        // subscribe.
        unsubscribeInternal();
    }

    private void subscribeInternal() {
        // With no selected site no query starts and the listener gets nothing.
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        // The selection quotes the usage name, giving first_usage="hvac".
        String where = "first_usage=\"" + AppUsage.hvac.name() + "\"";

        // SqlBrite emits once on subscription and again on each change notified for this URI or,
        // with the last argument true, any URI below it. The query's own cursor is not read: each
        // emission triggers a fresh load in map.
        _iControllablesDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null, where, null, null, true)
                .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                    @Override
                    public List<IControllable> call(SqlBrite.Query query) {
                        // New managers are made for each emission; the work runs on the io
                        // scheduler given to wrapContentProvider.
                        AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
                        AppGroupManager appGroupManager = new AppGroupManager(_contentResolver);

                        List<AppEndpoint> endpointList = appEndpointManager.getEndpointsListByFirstUsage(_site, AppUsage.hvac.name());
                        List<AppGroup> groupList = appGroupManager.getGroupsListByUsage(_site, AppUsage.hvac.name(), null);

                        // Groups are put before endpoints, so listeners see all groups first.
                        List<IControllable> controllables = new ArrayList<>();
                        for (AppGroup group : groupList) {
                            controllables.add(group);
                        }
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
                        // Guards against a null list and against no listener being set.
                        if (controllables != null) {
                            if (_iControllablesListener != null) {
                                _iControllablesListener.onDataChange(controllables);
                            }
                        }
                    }
                });
    }

    private void unsubscribeInternal() {
        // Does nothing when no query was ever started.
        if (_iControllablesDataChangedSubscription != null) {
            _iControllablesDataChangedSubscription.unsubscribe();
        }
    }

    /**
     * Sets the mode directly; getACFmode may later overwrite it.
     */
    public void setACFmode(int mode) {
        this._acfMode = mode;
    }

    /**
     * Counts endpoints whose authorization is 2, 4 or 1 and whose flags hold the same bit; groups
     * and other endpoints are ignored, and size counts only the matches. Two heating and one
     * cooling match give 2, 1 and size 3, so no branch applies and the previous mode is returned.
     * With no matches, or a null list, size is 0 and the first branch sets 2.
     */
    public int getACFmode(List<IControllable> controllables) {
        int heatingControllables = 0;
        int coolingControllables = 0;
        int antiFrostControllables = 0;
        int size = 0;
        if (controllables != null) {
            for (IControllable controllable : controllables) {
                if (controllable instanceof AppEndpoint) {
                    AppEndpoint e = (AppEndpoint) controllable;
                    if (e != null) {
                        int auth = e.getAuthorization();
                        int authFlags = e.getAuthorizationFlags();

                        if (2 == auth
                                && (authFlags & 2) != 0) {
                            heatingControllables++;
                            size++;
                        }

                        if (4 == auth
                                && (authFlags & 4) != 0) {
                            coolingControllables++;
                            size++;
                        }

                        if (1 == auth
                                && (authFlags & 1) != 0) {
                            antiFrostControllables++;
                            size++;
                        }
                    }
                }
            }
        }

        if (heatingControllables == size) {
            _acfMode = 2;
        } else if (coolingControllables == size) {
            _acfMode = 4;
        } else if (antiFrostControllables == size) {
            _acfMode = 1;
        }

        return _acfMode;
    }


    public void setHvacMode(boolean b) {
        _hvacMode = b;
    }

    /**
     * The list must not be null. Starting from false, any endpoint whose mode flags hold bit 0x04
     * and that reports absence makes the result true; groups are ignored.
     */
    public boolean getHvacMode(List<IControllable> controllables) {
        _hvacMode = false;

        for (IControllable controllable : controllables) {
            if (controllable instanceof AppEndpoint) {

                if ((controllable.getHvacModeFlags() & 0x04) != 0) {
                    _hvacMode |= ((AppEndpoint) controllable).getAbsence();
                }
            }
        }
        return _hvacMode;
    }

    /**
     * The level's ordinal indexes _hvacLevelStringsId, so its order must follow
     * HvacThermicLevelState. An ordinal outside the array, or a null level, throws inside the try
     * and yields an empty string.
     */
    public String getHvacLevelTextByLevelState(AppHvacEndpointUtils.HvacThermicLevelState level) {

        if (null == _context) {
            log.error("Unexpected NULL Context!");
            return "null context!";
        }

        try {
            return _context.getResources().getString(_hvacLevelStringsId[level.ordinal()]);
        }
        catch (Exception ex) {
            log.error("Unexpected HvacThermicLevelState {}", level);
            return "";
        }
    }

    /**
     * Authorization flags and mode flags of this endpoint are ORed in.
     */
    private void checkAuthorizations(AppHvacEndpointUtils endpoint) {

        // Private overload used while building the list; it only adds bits, and the reset happens
        // in getHeatingItemList.
        _hvacFlags |= endpoint.getAuthorizationFlags();

        _hvacModeFlags |= endpoint.getModeFlags();
    }

    /**
     * Authorization flags and mode flags are rebuilt from the endpoints in the list. Null entries
     * and groups are skipped.
     */
    public void checkAuthorizations(List<IControllable> list) {

        // The reset makes the result depend only on this list, replacing what getHeatingItemList
        // left.
        _hvacFlags = 0;
        _hvacModeFlags = 0;

        for(IControllable iControllable : list) {
            if(null != iControllable && iControllable instanceof AppEndpoint) {
                _hvacFlags |= ((AppEndpoint)iControllable).getAuthorizationFlags();
                _hvacModeFlags |= iControllable.getHvacModeFlags();
            }
        }
    }

    /**
     * For example, authorization flags 6 make both this and isCoolingAllowed return true.
     */
    public boolean isHeatingAllowed() {
        return (_hvacFlags & 2) != 0;
    }

    public boolean isCoolingAllowed() {
        return (_hvacFlags & 4) != 0;
    }

    /**
     * Stop and anti-frost read the mode mask, not the authorization mask.
     */
    public boolean isStopAllowed() {
        return (_hvacModeFlags & 1) != 0;
    }

    public boolean isAntiFrostAllowed() {
        return (_hvacModeFlags & 4) != 0;
    }


}
