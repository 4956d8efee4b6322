/*
 * Builds the data behind a detector list for the selected site. It offers a one-shot list of
 * DetectItem rows that mixes single detector endpoints with window groups. It also runs a live
 * query that pushes IControllable lists to a listener whenever endpoint data with the detect first
 * usage changes, and it looks up the detection type and the combined window state of one endpoint
 * or group. Every read goes through the Endpoint, Group and Site managers on the app's content
 * resolver, and all queries share the site captured in _site at construction, except the endpoint
 * part of getDetectItemList. Live updates start with subscribe and stop with unsubscribe.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.detect.DetectItem;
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
import com.telletor.tydom.endpointmodel.AppDetectFactory;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppDetectDOEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectDVIEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectPODEndpointUtils;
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

public class DetectProductsViewModel
{
    private final Logger log = LoggerFactory.getLogger(DetectProductsViewModel.class);
    /**
     * Used only for the repeater test in getDetectItemList; the other methods create their own
     * factories.
     */
    private AppEndpointFactory _appEndpointFactory = new AppEndpointFactory();
    private IControllablesListener _iControllablesListener;
    private BriteContentResolver _resolver;
    /**
     * Site captured at construction, null when no site is selected; in that case subscribeInternal
     * logs and starts no query.
     */
    private Site _site;
    GroupManager groupManager;
    SiteManager siteManager;
    private EndpointManager _endpointManager;
    /**
     * Handle of the running live query; subscribe replaces it and unsubscribe cancels it.
     */
    private Subscription _endpointsDataChangedSubscription;
    private ContentResolver _contentResolver;

    private final SiteManager _siteManager;

    /**
     * Keeps the listener, creates the managers on the context's content resolver, captures the
     * selected site and wraps the resolver in SqlBrite for the live query.
     */
    public DetectProductsViewModel(Context context, IControllablesListener listener) {
        _iControllablesListener = listener;
        _contentResolver = context.getContentResolver();
        _endpointManager = new EndpointManager(_contentResolver);

        _siteManager = new SiteManager(_contentResolver);


        this.groupManager = new GroupManager(context.getContentResolver());
        this.siteManager = new SiteManager(context.getContentResolver());
        Site.WithUser currentSite = siteManager.getSelectedSite();
        // With no selected site, _site is null here and the later read below leaves it that way.
        this._site = currentSite != null ? currentSite.site() : null;

        SqlBrite _sqlBrite = SqlBrite.create();
        // Queries created on this resolver run on the io scheduler; subscribeInternal moves their
        // results to the main thread.
        _resolver = _sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());

        // A second read of the selected site, which only overwrites _site when one is selected.
        Site.WithUser selectedSite = _siteManager.getSelectedSite();
        if (selectedSite != null) {
            this._site = selectedSite.site();
        }
    }

    /**
     * Returns an empty list, after logging, when no site is selected. Otherwise it adds one normal
     * item per detector endpoint whose first usage is klineDetect, leaving out window-usage
     * endpoints, repeaters and any endpoint that does not map to a detector subclass. It then
     * appends one group item per window group whose first member resolves to a detector.
     */
    public List<DetectItem> getDetectItemList() {
        List<DetectItem> detectItemList = new ArrayList<>();
        Site.WithUser selectedSite = _siteManager.getSelectedSite();

        DetectItem detectItem;

        if (selectedSite == null) {
            log.error("Can't launch association, selected site is null");
            return detectItemList;
        }

        // Endpoints are read with the site selected now, while the groups further down use _site
        // from construction.
        List<Endpoint.WithUser> endpointsListByFirstUsage = _endpointManager.getEndpointsListByFirstUsage(selectedSite.site(), AppUsage.klineDetect.name());

        AppEndpointFactory endpointFactory = new AppEndpointFactory();

        // Endpoints with one of the three window last usages are left out here; window groups are
        // added after this loop instead.
        if (endpointsListByFirstUsage.size() > 0) {
            for (Endpoint.WithUser endpointWithUser : endpointsListByFirstUsage) {
                // Exception pour détecteurs de fenêtres
                if(AppUsage.klineWindowFrench.name().equals(endpointWithUser.getLastUsage())
                        || AppUsage.klineWindowSliding.name().equals(endpointWithUser.getLastUsage())
                        || AppUsage.klineWindowOthers.name().equals(endpointWithUser.getLastUsage()))
                    continue;

                // The factory maps the endpoint to its utils subclass, which decides both the
                // repeater test and the detector subtype below.
                AppEndpointUtils appEndpoint = endpointFactory.getAppEndpoint(endpointWithUser);

                //répéteurs non affichés dans les détecteurs
                if (_appEndpointFactory.isRepeater(appEndpoint))
                    continue;

                if(!(appEndpoint instanceof AppDetectEndpointUtils))
                    continue;

                AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpoint;
                // The position text depends on the subtype: the pod position for POD, the window
                // state for DVI and the open flag for DO. Any other detector subclass keeps the
                // empty string. For example, a DO endpoint that reports open gives "true".
                String position = "";

                if (appDetectEndpoint instanceof AppDetectPODEndpointUtils)
                    position = String.valueOf(appDetectEndpoint.getPodPosition());
                else if (appDetectEndpoint instanceof AppDetectDVIEndpointUtils)
                    position = String.valueOf(appDetectEndpoint.getWindowState());
                else if (appDetectEndpoint instanceof AppDetectDOEndpointUtils)
                    position = String.valueOf(appDetectEndpoint.isDoOpened());

                // The item is typed normal and its last argument is false; group items below pass
                // true.
                detectItem = new DetectItem(endpointWithUser.endpoint()._id(), endpointWithUser.endpoint().device_uid(), endpointWithUser.endpoint().endpoint_id(), DetectItem.detectItemType.normal, endpointWithUser.endpoint().name(), position, endpointWithUser.endpoint().picto(), endpointWithUser.endpoint_user().favorite(), false);
                // All three state values and the detect type are copied whatever the subtype is,
                // along with the endpoint's errors.
                detectItem.setPodPosition(appDetectEndpoint.getPodPosition());
                detectItem.setWindowState(appDetectEndpoint.getWindowState());
                detectItem.setDoOpened(appDetectEndpoint.isDoOpened());
                detectItem.setDetectType(appDetectEndpoint.getDetectType());
                detectItem.setErrors(appDetectEndpoint.getEndpoint().getErrors());
                detectItemList.add(detectItem);
            }
        }


        // These are the same three window usages skipped in the endpoint loop, and here they
        // select the groups to show.
        String[] usages = new String[3];

        usages[0]=AppUsage.klineWindowFrench.name();
        usages[1]=AppUsage.klineWindowSliding.name();
        usages[2]=AppUsage.klineWindowOthers.name();

        List<Group.WithAll> groupList = groupManager.getGroupsListByUsage(_site, usages);

        for (Group.WithAll group : groupList) {
            // The group id fills both of the first two arguments, and the group's own position
            // becomes the position text.
            detectItem = new DetectItem(group.getId(), group.getId(), group.getEndpointId(), DetectItem.detectItemType.group, group.getName(), String.valueOf(group.getPosition()), group.getPicto(), group.getFavorite(), true);
            List<Long> endpointsList = groupManager.getEndpointsInGroup(_site, group.getId());
            // The item is built before these checks. A group is dropped when it has no member,
            // when its first id is null, or when its first member does not map to a detector.
            if(endpointsList.size() == 0) continue; // Groupe inexistant dans la maison

            // Only the first member sets the group item's window state, open flag and detect type;
            // the pod position and errors are not set for groups.
            Long endpointId = endpointsList.get(0);
            if(endpointId==null) continue; // Groupe inexistant dans la maison

            AppEndpointUtils appEndpointUtils = endpointFactory.getAppEndpoint(_endpointManager.getEndpointById(_site, endpointId));
            if(appEndpointUtils==null || !(appEndpointUtils instanceof AppDetectEndpointUtils)) continue; // Groupe inexistant dans la maison

            AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpointUtils;
            detectItem.setWindowState(appDetectEndpoint.getWindowState());
            detectItem.setDoOpened(appDetectEndpoint.isDoOpened());
            detectItem.setDetectType(appDetectEndpoint.getDetectType());
            detectItemList.add(detectItem);
        }

        return detectItemList;
    }

    /**
     * Replaces the listener given to the constructor, then replaces the running query with a
     * new one.
     */
    public void subscribe (IControllablesListener iControllablesListener) {
        _iControllablesListener = iControllablesListener;
        // Cancelling the previous query first keeps at most one live query running, even when
        // subscribe is called several times.
        this.unsubscribeInternal();
        this.subscribeInternal();
    }

    /**
     * Stops the live updates but keeps the listener; a later subscribe starts a fresh query.
     */
    public void unsubscribe () {
        this.unsubscribeInternal();
    }

    /**
     * Does nothing but log when _site is null.
     */
    private void subscribeInternal () {
        if (_site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        // Monitor des endpoints de type détecteur OU des groupes de type détecteur.
        String where = "first_usage=\"" + AppUsage.klineDetect.name()
                +"\"";

        // The query watches the site's endpoint URI, with notifyForDescendents set to true. Its
        // rows are never read: each emission, including the first one on subscription, only
        // triggers the fresh read through the App managers inside map.
        _endpointsDataChangedSubscription =
                _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null, where, null, null, true)
                        .map(new Func1<SqlBrite.Query, List<IControllable>>() {
                            @Override
                            public List<IControllable> call(SqlBrite.Query query) {
                                // The managers are created on each emission, and the reads run on
                                // the io scheduler that the resolver was wrapped with.
                                AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
                                AppGroupManager appGroupManager = new AppGroupManager(_contentResolver);

                                List<AppEndpoint> endpointsList = appEndpointManager.getEndpointsListByFirstUsage(_site, AppUsage.klineDetect.name());
                                // Groups are selected by the klineWindow usage, unlike the three
                                // finer window usages that getDetectItemList uses.
                                List<AppGroup> groupsList = appGroupManager.getGroupsListByUsage(_site,  AppUsage.klineWindow.name(), null);
                                List<IControllable> detectList = new ArrayList<>();

                                // Groups are placed ahead of endpoints in the emitted list.
                                for (AppGroup group : groupsList) {
                                    detectList.add(group);
                                }

                                for (AppEndpoint endpoint : endpointsList) {
                                    detectList.add(endpoint);
                                }

                                return detectList;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<IControllable> >() {
                            // Runs on the main thread and skips the callback when there is no
                            // listener.
                            @Override public void call(List<IControllable> detectItemsList) {
                                if( detectItemsList!=null && _iControllablesListener !=null) {
                                    _iControllablesListener.onDataChange(detectItemsList);
                                }
                            }
                        });
    }

    /**
     * Does nothing when no query was ever started.
     */
    private void unsubscribeInternal () {
        if (_endpointsDataChangedSubscription != null) {
            _endpointsDataChangedSubscription.unsubscribe();
        }
    }

    /**
     * For an endpoint id, returns POD, DVI or DO according to the utils subclass, and null for
     * unknown ids, repeaters and other subclasses. For a group id, returns the window type
     * matching the first member's last usage (French, sliding or other), and null for an empty
     * group, an unknown first member or any other usage.
     */
    public AppDetectEndpointUtils.DetectType getDetectType(long uid,boolean isGroup){

        if(!isGroup){

            Endpoint.WithUser endpointByIdWithUser = _endpointManager.getEndpointById(_site, uid);

            if( endpointByIdWithUser != null ) {

                AppEndpointFactory appEndpointFactory = new AppEndpointFactory();
                AppEndpointUtils appEndpoint = appEndpointFactory.getAppEndpoint(endpointByIdWithUser);

                //ne traiter que les détecteurs (pas les répéteurs ...)
                if (!appEndpointFactory.isRepeater(appEndpoint)) {

                    //détecteur
                    if (appEndpoint instanceof AppDetectEndpointUtils) {
                        AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpoint;
                        if (appDetectEndpoint instanceof AppDetectPODEndpointUtils)
                            return AppDetectEndpointUtils.DetectType.POD;
                        else if (appDetectEndpoint instanceof AppDetectDVIEndpointUtils)
                            return AppDetectEndpointUtils.DetectType.DVI;
                        else if (appDetectEndpoint instanceof AppDetectDOEndpointUtils)
                            return AppDetectEndpointUtils.DetectType.DO;

                    }
                }

            }
        }
        else {

            //on récupère les éléments d'un groupe
            List<Long> endpointsInGroup = groupManager.getEndpointsInGroup(_site, uid);

            // A null or empty member list falls through to the final null.
            if(endpointsInGroup!=null && endpointsInGroup.size()>0){

                //on récupère le Endpoint.WithUser de l'élement 0
                Endpoint.WithUser endpointByIdWithUser = _endpointManager.getEndpointById(_site, endpointsInGroup.get(0));

                //on récupère le dernier usage
                if (endpointByIdWithUser == null)
                    return null;
                // The type comes from the stored last usage and not from the utils subclass; only
                // the first member is checked.
                String usage = endpointByIdWithUser.getLastUsage();
                if(AppUsage.klineWindowFrench.name().equals(usage))
                    return AppDetectEndpointUtils.DetectType.WindowFrench;
                else if(AppUsage.klineWindowSliding.name().equals(usage))
                    return AppDetectEndpointUtils.DetectType.WindowSliding;
                else if(AppUsage.klineWindowOthers.name().equals(usage))
                    return AppDetectEndpointUtils.DetectType.WindowOther;
            }

        }

        return null;
    }

    /**
     * Returns one endpoint's window state, read through AppDetectFactory. Because at most one flag
     * gets set, the result equals the endpoint's own state when it is one of the six listed
     * states, and UNKNOWN otherwise or when the id is unknown.
     */
    public AppDetectEndpointUtils.WindowState getDoorState(long uid){

        AppDetectFactory endpointFactory = new AppDetectFactory();

        AppDetectEndpointUtils.WindowState currentState = AppDetectEndpointUtils.WindowState.UNKNOWN;
        Endpoint.WithUser endpointWithUser;
        boolean closed =false, locked=false, opened=false, open_french=false, open_hopper=false, unlocked=false;

        endpointWithUser = _endpointManager.getEndpointById(_site, uid);

        if(endpointWithUser!=null ) {

            AppEndpointUtils appEndpoint = endpointFactory.getAppEndpoint(endpointWithUser);

            if(appEndpoint instanceof AppDetectEndpointUtils) {

                AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpoint;

                // States outside the six listed cases set no flag, so they end up as UNKNOWN.
                switch (appDetectEndpoint.getWindowState()) {
                    case OPEN:opened = true;break;
                    case CLOSE:closed = true;break;
                    case LOCKED:locked = true;break;
                    case UNLOCKED:unlocked = true;break;
                    case OPEN_FRENCH:open_french = true;break;
                    case OPEN_HOPPER:open_hopper = true;break;
                }
            }
        }

        // Same priority chain as in getWindowState, where several flags can be set at once.
        currentState = AppDetectEndpointUtils.WindowState.UNKNOWN;
        if (opened) currentState = AppDetectEndpointUtils.WindowState.OPEN;
        else if (open_french) currentState = AppDetectEndpointUtils.WindowState.OPEN_FRENCH;
        else if (open_hopper) currentState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
        else if (unlocked) currentState = AppDetectEndpointUtils.WindowState.UNLOCKED;
        else if (closed) currentState = AppDetectEndpointUtils.WindowState.CLOSE;
        else if (locked) currentState = AppDetectEndpointUtils.WindowState.LOCKED;

        return currentState;

    }

    /**
     * Combines the window states of all members of group uid into one state. An empty group, or
     * members that are not detectors, give UNKNOWN.
     */
    public AppDetectEndpointUtils.WindowState getWindowState(long uid){

        AppDetectFactory endpointFactory = new AppDetectFactory();

        AppDetectEndpointUtils.WindowState currentState = AppDetectEndpointUtils.WindowState.UNKNOWN;
        Endpoint.WithUser endpointWithUser;
        boolean closed =false, locked=false, opened=false, open_french=false, open_hopper=false, unlocked=false;
        List<Long> endpoints = groupManager.getEndpointsInGroup(_site, uid);

        // Each member sets the flag for its state, so flags accumulate across the group. For
        // example, members in CLOSE and OPEN_FRENCH set two flags.
        for (Long idEndpoint : endpoints) {

            endpointWithUser = _endpointManager.getEndpointById(_site, idEndpoint);

            AppEndpointUtils appEndpoint = endpointFactory.getAppEndpoint(endpointWithUser);

            if(appEndpoint instanceof AppDetectEndpointUtils) {

                AppDetectEndpointUtils appDetectEndpoint = (AppDetectEndpointUtils) appEndpoint;
                AppDetectEndpointUtils.WindowState windowState = appDetectEndpoint.getWindowState();

                switch (windowState) {
                    case OPEN:opened = true;break;
                    case CLOSE:closed = true;break;
                    case LOCKED:locked = true;break;
                    case UNLOCKED:unlocked = true;break;
                    case OPEN_FRENCH:open_french = true;break;
                    case OPEN_HOPPER:open_hopper = true;break;
                }
            }
        }

        currentState = AppDetectEndpointUtils.WindowState.UNKNOWN;
        // The priority is OPEN, then OPEN_FRENCH, OPEN_HOPPER, UNLOCKED, CLOSE and LOCKED, so any
        // open member makes the group open. For example, CLOSE plus OPEN_FRENCH gives OPEN_FRENCH,
        // and LOCKED plus CLOSE gives CLOSE.
        if (opened) currentState = AppDetectEndpointUtils.WindowState.OPEN;
        else if (open_french) currentState = AppDetectEndpointUtils.WindowState.OPEN_FRENCH;
        else if (open_hopper) currentState = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
        else if (unlocked) currentState = AppDetectEndpointUtils.WindowState.UNLOCKED;
        else if (closed) currentState = AppDetectEndpointUtils.WindowState.CLOSE;
        else if (locked) currentState = AppDetectEndpointUtils.WindowState.LOCKED;

        return currentState;

    }

    /**
     * Returns the member endpoint ids of a group item, and an empty list for a normal item.
     */
    public ArrayList<Long> getElements(DetectItem detectItem) {

        ArrayList<Long> endpoints = new ArrayList<>();

        if(detectItem.isGroup()){
            // The manager's list replaces the empty one, and the item's uid is used as the group
            // id.
            endpoints = groupManager.getEndpointsInGroup(_site, detectItem.getUid());
        }

        return endpoints;
    }
}
