/*
 * Feeds command-view data for one endpoint or group to an ICommandListener. The constructor
 * registers an AppEndpointManager and an AppGroupManager with a ControllableManagerRouter.
 * initialize must then pick the manager by name, since both subscribe paths dereference it. A
 * subscription builds an Observable of IControllable from that manager, per endpoint or per group,
 * cancels the previous subscription and forwards each non-null value to the listener.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.router.ControllableManagerRouter;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.AppGroupManager;
import com.telletor.tydom.contract.managers.impl.IControllableManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BaseCommandViewModel{

    protected Context _context;
    protected ControllableManagerRouter router;
    protected IControllableManager manager;

    private final Logger log = LoggerFactory.getLogger(BaseCommandViewModel.class);

    private Site site;
    private BriteContentResolver _resolver;
    private Subscription _dataChangedSubscription;
    private ICommandListener _commandListener;

    //region Constructor
    public BaseCommandViewModel(Context context) {
        // Only the application context is stored; the managers built here use the resolver of the
        // context passed in.
        _context = context.getApplicationContext();

        ArrayList<IControllableManager> managerList = new ArrayList<>();
        managerList.add(new AppEndpointManager(context.getContentResolver()));
        managerList.add(new AppGroupManager(context.getContentResolver()));
        router = new ControllableManagerRouter(managerList);
        final SqlBrite sqlBrite = SqlBrite.create();
        _resolver = sqlBrite.wrapContentProvider(_context.getContentResolver(), Schedulers.io());
    }
    //endregion

    public void initialize(Site site, String manager){
        // Must run before either subscribe method, because both use the manager that
        // router.getManager picks for this name.
        this.site = site;
        this.manager = router.getManager(manager);
    }

    //region Managing command listener
    public void subscribe(Site site, long endpointLocalId, long endpointPrimaryId, AppUsage appUsage, ICommandListener listener) {
        // The caller already supplies the local and primary ids, so no lookup is done.
        this._commandListener = listener;
        subscribeInternal(site, endpointLocalId, endpointPrimaryId, appUsage);
    }


    public void subscribe(Site site, long id, AppUsage appUsage, ICommandListener listener) {
        this._commandListener = listener;
        long endpointId;

        // An endpoint id is resolved to an AppEndpoint to get its endpoint id and device id; for a
        // group, the group id serves as both ids.
        if(manager.canHandle(AppEndpoint.class.getName())) {
            AppEndpointManager endpointManager = new AppEndpointManager(_context.getContentResolver());
            AppEndpoint endpoint = endpointManager.getEndpointById(site, id);
            endpointId = endpoint.getEndpointId();
            subscribeInternal(site, endpointId, endpoint.getDeviceId(), appUsage);
        } else {
            AppGroupManager groupManager = new AppGroupManager(_context.getContentResolver());
            AppGroup group = groupManager.getGroupByIds(site, id);
            endpointId = group.getId();
            subscribeInternal(site, endpointId, endpointId, appUsage);
        }
    }

    public void unsubscribe() {
        unsubscribeInternal();
    }

    private void subscribeInternal(Site site, long endpointId, long primaryEndpoint, AppUsage appUsage) {
        if (site == null) {
            log.error("Can't subscribe, site id is null");
            return;
        }

        Observable<IControllable> controllable;

        // Endpoint managers take both ids, while group managers take only the first.
        if(manager.canHandle(AppEndpoint.class.getName())) {
            controllable = manager.getEndpointObservable(site, endpointId, primaryEndpoint, appUsage, _resolver);
        } else {
            controllable = manager.getGroupObservable(site, endpointId, appUsage, _resolver);
        }

        // The previous subscription is cancelled only after the new observable is built, and only
        // when a site is given.
        unsubscribeInternal();

        _dataChangedSubscription = controllable
                .subscribe(new Action1<IControllable>() {
                    @Override
                    public void call(IControllable controllable) {
                        // The listener is read at emission time, so a later subscribe call
                        // redirects values to the new listener.
                        if (controllable != null && _commandListener != null) {
                            _commandListener.onDataChange(controllable);
                        }
                    }
                });
    }

    private void unsubscribeInternal() {
        if (_dataChangedSubscription != null) {
            _dataChangedSubscription.unsubscribe();
        }
    }
    //endregion
}
