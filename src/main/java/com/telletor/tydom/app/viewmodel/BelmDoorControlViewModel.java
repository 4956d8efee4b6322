/*
 * Sends open/close position commands to BELM door endpoints and reads the stored door position.
 * The constructor captures the selected site and builds a router over an endpoint request manager
 * and a group request manager. `scheduleRequest` and `checkPendingRequestForNewImmediateRequest`
 * both call `sendPositionRequest`, which only builds a Runnable into `_sendRequestRunnable`; the
 * two public methods then post it with or without a delay. When the Runnable runs it sends the
 * request, stores the returned id in `_requestId` and subscribes `_HttpResponseRequestObservable`
 * so the response reaches the listener.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

import com.telletor.tydom.app.router.RequestManagerRouter;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointRequestManager;
import com.telletor.tydom.contract.managers.impl.GroupRequestManager;
import com.telletor.tydom.contract.managers.impl.IRequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppBelmDoorFactory;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends position requests to BELM door endpoints.
 */
public class BelmDoorControlViewModel extends BaseCommandViewModel {
    //region Members
    private Logger log = LoggerFactory.getLogger(BelmDoorControlViewModel.class);

    /**
     * Used only by `getDoorPosition` to look up one endpoint of the selected site.
     */
    private EndpointManager endpointManager;

    private IRequestListener _requestListener;
    /**
     * Stays null when no site is selected; it is still passed as is to the endpoint lookup and to
     * the request managers.
     */
    private Site _site;
    private SiteManager _siteManager;
    private RequestManagerRouter _requestManagerRouter;
    /**
     * One shared response observable: it is unsubscribed each time a new request Runnable is
     * built, so only the latest request's response reaches `_requestListener`.
     */
    private SingleRequestObservable _HttpResponseRequestObservable;
    private Context _context;
    /**
     * Written by the Runnable when the request goes out, then used to subscribe for that request's
     * response.
     */
    private long _requestId;
    private String typeClass;
    //endregion

    //region Constructor
    public BelmDoorControlViewModel(Context context, IRequestListener requestListener, String typeClass) {
        super(context);

        this._context = context;
        this._siteManager = new SiteManager(_context.getContentResolver());

        // The router picks one of these two managers for each controllable passed to `getManager`
        // inside the request Runnable.
        ArrayList<IRequestManager> requestManagers = new ArrayList<>();
        requestManagers.add(new EndpointRequestManager(_context.getContentResolver()));
        requestManagers.add(new GroupRequestManager(_context.getContentResolver()));
        this._requestManagerRouter = new RequestManagerRouter(requestManagers);

        this._requestListener = requestListener;

        // `getSelectedSite` may give null, in which case `_site` keeps its null default.
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null)
            this._site = siteWithUser.site();

        this._HttpResponseRequestObservable = new SingleRequestObservable(_context.getContentResolver());
        this._requestIsPending = false;

        this.typeClass = typeClass;

        //get store reference
        ContentResolver resolver = this._context.getContentResolver();

        this.endpointManager = new EndpointManager(resolver);
    }
    //endregion

    /**
     * Retrieve the door position of a BELM door endpoint
     * @param endpointId
     * @return endpoint position
     */
    public AppBelmDoorEndpointUtils.DoorPosition getDoorPosition(long endpointId){

        // Returns `UNKNOWN` both when no endpoint has this id and when the factory does not
        // produce BELM door utils for it.
        AppBelmDoorFactory appBelmDoorFactory = new AppBelmDoorFactory();
        Endpoint.WithUser belmDoorEndpoint = this.endpointManager.getEndpointById(_site, endpointId);

        if (belmDoorEndpoint != null){

            AppEndpointUtils belmDoorAppUtils = appBelmDoorFactory.getAppEndpoint(belmDoorEndpoint);
            if (belmDoorAppUtils instanceof AppBelmDoorEndpointUtils){
                return ((AppBelmDoorEndpointUtils) belmDoorAppUtils).getDoorPosition();
            }
        }

        return AppBelmDoorEndpointUtils.DoorPosition.UNKNOWN;
    }

    //region private members listener
    Handler _handler = new Handler();
    /**
     * Holds the most recent request built by `sendPositionRequest`; each call replaces it, so
     * earlier Runnables can no longer be cancelled through this field.
     */
    Runnable _sendRequestRunnable = null;
    /**
     * True from `scheduleRequest` until the Runnable sends; it stays true if the Runnable ran with
     * a null endpoint.
     */
    boolean _requestIsPending = false;
    //endregion

    /**
     * Check and modify the pending request
     * @param appEndpoint
     * @param position
     */
    public void checkPendingRequestForNewImmediateRequest(final IControllable appEndpoint, AppBelmDoorEndpointUtils.DoorPosition position) {
        // Acts only while a delayed request is waiting: the waiting Runnable is cancelled, and a
        // new one carrying the new position is posted to run at once. With nothing pending,
        // nothing is sent.
        if (_requestIsPending && _sendRequestRunnable != null) {
            _handler.removeCallbacks(_sendRequestRunnable);

            sendPositionRequest(appEndpoint, position);

            _handler.post(_sendRequestRunnable);

            // The log tag names another class; only the message text is affected.
            String date = DateFormat.getDateTimeInstance().format(new Date());
            log.debug("[DetectControlViewModel] IMMEDIATE SEND request at {}", date);
        }
    }

    /**
     * Schedule a new position request
     * @param appEndpoint
     * @param position
     */
    public void scheduleRequest(final IControllable appEndpoint, AppBelmDoorEndpointUtils.DoorPosition position) {
        // `_handler` is created when the field is declared, so this return only matters if the
        // field has been set to null later.
        if (_handler == null) {
            log.error("[BelmDoorControlViewModel] could not send Position request! Handler is NULL!");
            return;
        }
        // remove previous requests if exists
        if (true == _requestIsPending && _sendRequestRunnable != null) {
            // Cancels the older delayed send so that a burst of calls results in a single request.
            _handler.removeCallbacks(_sendRequestRunnable);
        }

        // This only rebuilds `_sendRequestRunnable` with the new position; the actual send happens
        // when the handler runs it.
        sendPositionRequest(appEndpoint, position);

        // Debounce example: calls at t=0 ms and t=200 ms cancel the first send, so one request
        // with the second position goes out at t=700 ms.
        _handler.postDelayed(_sendRequestRunnable, 500L);

        _requestIsPending = true;
    }

    /**
     * Build a position request
     * @param appEndpoint
     * @param position
     */
    private void sendPositionRequest(final IControllable appEndpoint, final AppBelmDoorEndpointUtils.DoorPosition position) {
        // Drops the previous response subscription before a new request is built, so a slow
        // earlier response is not reported as this one.
        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String date = DateFormat.getDateTimeInstance().format(new Date());

                if (appEndpoint != null) {
                    log.debug("[BelmDoorControlViewModel] SEND Position request with {} at {}", position, date);

                    // The router chooses the endpoint or group manager according to the kind of
                    // controllable.
                    IRequestManager requestManager = _requestManagerRouter.getManager(appEndpoint);
                    _requestId = requestManager.setBelmDoorPositionRequest(_site, appEndpoint, position);
                    // Subscription happens only after the request id is known, because the
                    // observable is keyed by site and request id.
                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);
                    // Reset here rather than when posting, so a send that is still waiting can be
                    // cancelled or replaced.
                    _requestIsPending = false;
                }
                else
                    log.error("[BelmDoorControlViewModel] could not send Position request! AppBelmDoorEndpointUtils is NULL!");
            }
        };
    }

}
