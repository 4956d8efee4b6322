/*
 * Debounces brightness commands for a light endpoint or group. scheduleRequest replaces any queued
 * command and posts the new one on a Handler after 500 ms.
 * checkPendingRequestForNewImmediateRequest replaces a queued command and posts it at once. When
 * it runs, the posted runnable picks the endpoint or group request manager through a router and
 * sends a trigger or level request. It also logs an analytics event and watches that request's
 * response for the listener.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.os.Handler;

import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.router.RequestManagerRouter;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.managers.impl.EndpointRequestManager;
import com.telletor.tydom.contract.managers.impl.GroupRequestManager;
import com.telletor.tydom.contract.managers.impl.IRequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightControlViewModel extends BaseCommandViewModel {

    private Logger log = LoggerFactory.getLogger(LightControlViewModel.class);
    private boolean _isHomeActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SiteManager _siteManager;
    private Site _site;
    private IRequestListener _requestListener;
    private RequestManagerRouter _requestManagerRouter;
    private SingleRequestObservable _HttpResponseRequestObservable;
    private long _requestId;

    /**
     * Bound to the Looper of the thread that builds this object, which must have one; posted
     * runnables run on that thread.
     */
    Handler _handler = new Handler();
    Runnable _sendRequestRunnable = null;
    /**
     * Set when a runnable is queued and cleared when it sends; the immediate path acts only while
     * it is true.
     */
    boolean _requestIsPending = false;

    public LightControlViewModel(Context context, IRequestListener requestListener) {
        super(context);
        // Only selects which analytics event name is logged.
        if(context instanceof HomeActivity) {
            _isHomeActivity = true;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        _siteManager = new SiteManager(context.getContentResolver());

        ArrayList<IRequestManager> requestManagers = new ArrayList<>();
        requestManagers.add(new EndpointRequestManager(context.getContentResolver()));
        requestManagers.add(new GroupRequestManager(context.getContentResolver()));
        _requestManagerRouter = new RequestManagerRouter(requestManagers);

        _requestListener = requestListener;

        // _site stays null when no site is selected and is passed on as is to the request
        // managers.
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null) {
            _site = siteWithUser.site();
        }

        _HttpResponseRequestObservable = new SingleRequestObservable(context.getContentResolver());
        _requestIsPending = false;

    }
    /**
     * When a command is queued, drops the delayed runnable and posts a new one with this fraction
     * without delay; with nothing queued, does nothing.
     */
    public void checkPendingRequestForNewImmediateRequest(IControllable controllable, double lightLevelFraction) {
        if(true == _requestIsPending && _sendRequestRunnable != null) {
            // there is a pending request for change brightness.. cancel it and send a new one immediately
            _handler.removeCallbacks(_sendRequestRunnable);
            sendBrightnessRequest(controllable, lightLevelFraction);
            _handler.post(_sendRequestRunnable);

            String now = DateFormat.getDateTimeInstance().format(new Date());
            log.debug("[LightControlViewModel] IMMEDIATE SEND request at {}", now);
        }
    }

    /**
     * Each call cancels the queued runnable and restarts the 500 ms wait, so only the last value
     * is sent. For example, calls at 0, 200 and 400 ms send once, near 900 ms, with the 400 ms
     * value.
     */
    public void scheduleRequest(IControllable controllable, double lightLevelFraction) {
        if(_handler == null) {
            log.error("[LightControlViewModel] could not send Set Brightness request! Handler is NULL!");
            return;
        }

        if(true == _requestIsPending && _sendRequestRunnable != null) {
            // there is a pending request for change brightness.. cancel it, make another post runnable and send it
            _handler.removeCallbacks(_sendRequestRunnable);
        }

        sendBrightnessRequest(controllable, lightLevelFraction);
        _handler.postDelayed(_sendRequestRunnable, 500);
        _requestIsPending = true;
    }

    /**
     * Only builds the runnable that the caller posts, after unsubscribing the response observer
     * from the previous request.
     */
    private void sendBrightnessRequest(IControllable controllable, double lightLevelFraction) {
        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String now = DateFormat.getDateTimeInstance().format(new Date());
                // A null controllable sends nothing and leaves the pending flag set.
                if(controllable != null) {
                    log.debug("[LightControlViewModel] SEND Set Brightness request with {} at {}", lightLevelFraction, now);
                    sendFirebaseEvent(controllable);

                    IRequestManager requestManager = _requestManagerRouter.getManager(controllable);
                    // Trigger controllables get a request without the level; the others get the
                    // fraction.
                    if (controllable.getIsTrigger()) {
                        _requestId = requestManager.setBrightnessTriggerRequest(_site, controllable);
                    } else {
                        _requestId = requestManager.setBrightnessRequest(_site, controllable, lightLevelFraction);
                    }

                    // The one observable is resubscribed to each new request id.
                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);
                    _requestIsPending = false;
                } else {
                    log.error("[LightControlViewModel] could not send Set Brightness request! AppLightEndpointUtils is NULL!");
                }

            }
        };
    }

    /**
     * The event name depends on whether the controllable is an endpoint or a group (all-group or
     * not) and on whether the host is HomeActivity; other kinds log nothing.
     */
    private void sendFirebaseEvent(IControllable controllable) {
        if(controllable instanceof AppEndpoint) {
            if (_isHomeActivity) {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_home");
            } else {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_photo");
            }
        } else if(controllable instanceof  AppGroup) {
            AppGroup group = (AppGroup) controllable;
            if (_isHomeActivity) {
                if(group.isGroupAll()) {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_group_all_home");
                } else {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_group_home");
                }
            } else {
                if(group.isGroupAll()) {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_group_all_photo");
                } else {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_light_group_photo");
                }
            }
        }
    }
}
