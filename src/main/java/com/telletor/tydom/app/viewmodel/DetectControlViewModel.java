/*
 * Drives the control screen for one detect product or one window group: it works out the product's
 * detect type, combines window states, and sends position commands after a short delay. The
 * constructor reads the selected site and builds the endpoint and group managers, plus a router
 * that picks the request manager for a controllable. The string typeClass, compared with the
 * AppEndpoint or AppGroup class name, decides whether an id is read as an endpoint or as a group.
 * Position commands go through the main-thread-style Handler field. sendPositionRequest only
 * builds _sendRequestRunnable, so scheduleRequest and checkPendingRequestForNewImmediateRequest
 * must post it afterwards.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.telletor.tydom.app.router.RequestManagerRouter;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointRequestManager;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.GroupRequestManager;
import com.telletor.tydom.contract.managers.impl.IRequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetectControlViewModel extends BaseCommandViewModel
{
    /**
     * Id returned by the last position request, used to subscribe the listener to that request's
     * response.
     */
    private long _requestId;
    private Logger log = LoggerFactory.getLogger(DetectControlViewModel.class);
    private Site _site;
    private Context _context;
    private SiteManager _siteManager;
    private GroupManager groupManager;
    private EndpointManager endpointManager;
    private String typeClass;

    private IRequestListener _requestListener;

    private SingleRequestObservable _HttpResponseRequestObservable;

    private RequestManagerRouter _requestManagerRouter;

    /**
     * Holds the value from the last setDetectType call, and stays null until a call finds a match.
     */
    private AppDetectEndpointUtils.DetectType detectType;

    public AppDetectEndpointUtils.DetectType getDetectType() {
        return detectType;
    }

    /**
     * For an endpoint id, maps the endpoint's utils subclass to POD, DVI or DO, skipping
     * repeaters. For a group id, only the group's first endpoint is read, and its last usage picks
     * WindowFrench, WindowSliding or WindowOther. When nothing matches, or typeClass is neither
     * class name, detectType keeps its previous value rather than being reset.
     */
    public void  setDetectType(long id){
        if (typeClass.equals(AppEndpoint.class.getName())) {

            Endpoint.WithUser endpoint = endpointManager.getEndpointById(_site, id);

            if (endpoint != null) {
                AppEndpointFactory endpointFactory = new AppEndpointFactory();

                AppEndpointUtils appEndpointUtils = endpointFactory.getAppEndpoint(endpoint);

                if (!endpointFactory.isRepeater(appEndpointUtils)) {
                    if (appEndpointUtils instanceof AppDetectEndpointUtils) {
                        AppDetectEndpointUtils detectUtils = (AppDetectEndpointUtils) appEndpointUtils;
                        if (detectUtils instanceof AppDetectPODEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.POD;
                        }else if (detectUtils instanceof AppDetectDVIEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DVI;
                        }else if (detectUtils instanceof AppDetectDOEndpointUtils) {
                            detectType = AppDetectEndpointUtils.DetectType.DO;
                        }
                    }
                }
            }
    } else if (typeClass.equals(AppGroup.class.getName())) {
            // The first endpoint stands for the whole group, on the basis that every endpoint in a
            // window group carries the same window usage.
            ArrayList<Long> endpointIds = groupManager.getEndpointsInGroup(_site, id);
            if (endpointIds != null && endpointIds.size() > 0) {
                Endpoint.WithUser endpoint = endpointManager.getEndpointById(_site, endpointIds.get(0));
                String endPointUsage = endpoint != null ? endpoint.getLastUsage() : null;
                if (AppUsage.klineWindowFrench.name().equals(endPointUsage)) {
                    detectType= AppDetectEndpointUtils.DetectType.WindowFrench;
                } else if (AppUsage.klineWindowSliding.name().equals(endPointUsage)) {
                    detectType= AppDetectEndpointUtils.DetectType.WindowSliding;
                } else if (AppUsage.klineWindowOthers.name().equals(endPointUsage)){
                    detectType= AppDetectEndpointUtils.DetectType.WindowOther;
                }
            }
        }
    }
    
    /**
     * Builds one flag per state seen, from a single endpoint or from every endpoint of a group,
     * then reduces the flags by a fixed precedence. States not named in the switch set no flag. If
     * no flag is set, the result is UNKNOWN.
     */
    public AppDetectEndpointUtils.WindowState getWindowState(long id) {

        AppDetectEndpointUtils.WindowState result = AppDetectEndpointUtils.WindowState.UNKNOWN;

        AppDetectFactory factory = new AppDetectFactory();

        boolean isOpened = false;
        boolean isOpenedToHopper = false;
        boolean isOpenedToFrench = false;
        boolean isClosed = false;
        boolean isLocked = false;
        boolean isUnlocked = false;

        // AppDetectFactory is used here instead of AppEndpointFactory, so repeaters are not
        // filtered out. Only utils that are AppDetectEndpointUtils contribute a state.
        if (typeClass.equals(AppEndpoint.class.getName())) {

            Endpoint.WithUser endpoint = endpointManager.getEndpointById(_site, id);

            AppEndpointUtils endpointUtils = factory.getAppEndpoint(endpoint);

            if (endpointUtils instanceof AppDetectEndpointUtils) {
                AppDetectEndpointUtils.WindowState windowState =
                        ((AppDetectEndpointUtils) endpointUtils).getWindowState();
                switch (windowState) {
                    case OPEN:
                        isOpened = true;
                        break;
                    case CLOSE:
                        isClosed = true;
                        break;
                    case LOCKED:
                        isLocked = true;
                        break;
                    case UNLOCKED:
                        isUnlocked = true;
                        break;
                    case OPEN_FRENCH:
                        isOpenedToFrench = true;
                        break;
                    case OPEN_HOPPER:
                        isOpenedToHopper = true;
                        break;
                }
            }
        } else if (typeClass.equals(AppGroup.class.getName())) {

            // Each member contributes its own flag, so mixed groups keep every state seen for the
            // precedence step below.
            for (long endpointId : groupManager.getEndpointsInGroup(_site, id)) {

                AppEndpointUtils endpointUtils = factory.getAppEndpoint(endpointManager.getEndpointById(_site, endpointId));

                if (endpointUtils instanceof AppDetectEndpointUtils) {
                    AppDetectEndpointUtils.WindowState windowState =
                            ((AppDetectEndpointUtils) endpointUtils).getWindowState();
                    switch (windowState) {
                        case OPEN:
                            isOpened = true;
                            break;
                        case CLOSE:
                            isClosed = true;
                            break;
                        case LOCKED:
                            isLocked = true;
                            break;
                        case UNLOCKED:
                            isUnlocked = true;
                            break;
                        case OPEN_FRENCH:
                            isOpenedToFrench = true;
                            break;
                        case OPEN_HOPPER:
                            isOpenedToHopper = true;
                            break;
                    }
                }
            }

        }
        // The most open state found wins
        if (isOpened) result = AppDetectEndpointUtils.WindowState.OPEN;
        else if (isOpenedToFrench) result = AppDetectEndpointUtils.WindowState.OPEN_FRENCH;
        else if (isOpenedToHopper) result = AppDetectEndpointUtils.WindowState.OPEN_HOPPER;
        else if (isUnlocked) result = AppDetectEndpointUtils.WindowState.UNLOCKED;
        else if (isClosed) result = AppDetectEndpointUtils.WindowState.CLOSE;
        else if (isLocked) result = AppDetectEndpointUtils.WindowState.LOCKED;


        return result;
    }


    /**
     * Every manager shares the context's content resolver. If no site is selected, _site stays
     * null and is passed as null to later lookups and requests.
     */
    public DetectControlViewModel(Context context, IRequestListener requestListener, String typeClass)
    {
        super( context );

        _context = context;

        _siteManager = new SiteManager(_context.getContentResolver());
        ArrayList<IRequestManager> listManager = new ArrayList<IRequestManager>();
        listManager.add( new EndpointRequestManager(_context.getContentResolver()));
        listManager.add( new GroupRequestManager(_context.getContentResolver()));
        // The router receives the endpoint manager first and the group manager second, and
        // getManager later chooses between them per controllable.
        _requestManagerRouter = new RequestManagerRouter(listManager);


        _requestListener = requestListener;

        Site.WithUser withUser = _siteManager.getSelectedSite();
        if (withUser != null) {
            _site = withUser.site();
        }

        // One observable is reused for every request, and sendPositionRequest unsubscribes it
        // before each new request.
        _HttpResponseRequestObservable = new SingleRequestObservable( context.getContentResolver() );

        _requestIsPending = false;

        this.typeClass = typeClass;
        ContentResolver contentResolver = _context.getContentResolver();
        endpointManager = new EndpointManager(contentResolver);
        groupManager = new GroupManager(contentResolver);

    }

    /**
     * Created during field initialisation, after super() and before the constructor body, so it
     * binds to the Looper of the constructing thread.
     */
    Handler _handler = new Handler();

    /**
     * Debounce delay in milliseconds for scheduleRequest.
     */
    long _intervalMs = 500;

    Runnable _sendRequestRunnable = null;

    /**
     * True from scheduleRequest until the runnable actually sends the request.
     */
    boolean _requestIsPending = false;

    /**
     * Acts only while a delayed send is waiting. It cancels that send, rebuilds the runnable with
     * the new values, and posts it with no delay, so the newest position goes out at once instead
     * of after _intervalMs.
     */
    public void checkPendingRequestForNewImmediateRequest(final IControllable controllable, final AppDetectEndpointUtils.PodPosition temperature)
    {
        if (_requestIsPending && (null != _sendRequestRunnable))
        {
            _handler.removeCallbacks(_sendRequestRunnable);

            sendPositionRequest(controllable, temperature);

            _handler.post(_sendRequestRunnable);

            String currentDateTimeString = DateFormat.getDateTimeInstance()
                    .format(new Date());
            log.debug("[DetectControlViewModel] IMMEDIATE SEND request at {}", currentDateTimeString);
        }
    }

    /**
     * Debounces position changes: each call cancels the waiting send and restarts the 500 ms wait.
     * Example: calls at 0, 200 and 400 ms produce a single request at about 900 ms carrying the
     * position from the 400 ms call.
     */
    public void scheduleRequest(final IControllable controllable, final AppDetectEndpointUtils.PodPosition temperature)
    {
        if (_handler == null)
        {
            log.error("[DetectControlViewModel] could not send Position request! Handler is NULL!");
            return;
        }

        if (true==_requestIsPending &&
                (null != _sendRequestRunnable))
        {
            _handler.removeCallbacks(_sendRequestRunnable);
        }

        // Must come before postDelayed, since it replaces _sendRequestRunnable with one holding
        // these arguments.
        sendPositionRequest(controllable, temperature);

        _handler.postDelayed(_sendRequestRunnable, _intervalMs);

        _requestIsPending = true;

    }

    /**
     * Does not send anything itself. It drops the current response subscription and stores a
     * runnable that, when run, asks the router for the matching request manager, sends the
     * position, keeps the request id and subscribes the listener to the result.
     */
    private void sendPositionRequest(
            final IControllable appDetectEndpointUtils,
            final AppDetectEndpointUtils.PodPosition position) {

        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                String currentDateTimeString = DateFormat.getDateTimeInstance()
                        .format(new Date());
                if(appDetectEndpointUtils != null) {
                    log.debug("[DetectControlViewModel] SEND Position request with {} at {}", position, currentDateTimeString);
                    IRequestManager manager = _requestManagerRouter.getManager(appDetectEndpointUtils);
                    _requestId = manager.setDetectPodPositionRequest(_site, appDetectEndpointUtils, position);
                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);

                    // Cleared only after a successful send. If the controllable is null, the flag
                    // is left as it was.
                    _requestIsPending = false;

                }else{
                    log.error("[DetectControlViewModel] could not send Position request! AppDetectEndpointUtils is NULL!");
                }
            }
        };

    }

}
