package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.os.Handler;

import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.router.RequestManagerRouter;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.managers.AppEndpoint;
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

/**
 * Sends gate level or trigger commands with a 500 ms debounce and reports each response to the
 * request listener.
 */
public class GateControlViewModel extends BaseCommandViewModel {

    private Logger log = LoggerFactory.getLogger(GateControlViewModel.class);

    private SingleRequestObservable _HttpResponseRequestObservable;
    private SiteManager _siteManager;
    private Site _site;

    private RequestManagerRouter _requestManagerRouter;

    private long _requestId;

    //Debounce time : send request only if no new command received within 500ms
    Handler _handler = new Handler();                   // Handler to manage the postponed command sending timing
    Runnable _sendRequestRunnable = null;               // Runnable to send the command
    boolean _requestIsPending = false;                  // flag for "receiving commands to be sent from UI & and not processed yet"

    private IRequestListener _requestListener;          // Listener for HTTP response
    private FirebaseAnalytics mFirebaseAnalytics;

    private boolean _isHomeActivity = false;

    public GateControlViewModel(Context context,
                         IRequestListener listener) {
        super(context);
        // Decides which analytics event name is used for commands sent from this screen.
        if (context instanceof HomeActivity)
            _isHomeActivity = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        _siteManager = new SiteManager(context.getContentResolver());
        // The router chooses the endpoint or group request manager for each controllable.
        ArrayList<IRequestManager> requestManagers = new ArrayList<>();
        requestManagers.add(new EndpointRequestManager(context.getContentResolver()));
        requestManagers.add(new GroupRequestManager(context.getContentResolver()));
        _requestManagerRouter = new RequestManagerRouter(requestManagers);
        _requestListener = listener;

        // _site stays null when no site is selected, and is then passed on as null to the request
        // managers.
        Site.WithUser site = _siteManager.getSelectedSite();
        if (site != null) {
            _site = site.site();
        }
        _HttpResponseRequestObservable = new SingleRequestObservable(context.getContentResolver());
        _requestIsPending = false;
    }

    /**
     * Check if a request is pending (scheduled for later execution) ; and if it is the case,
     * run it immediately after replacing its parameter by the new ones (at receptions on
     * screen touch for example).
     * This allow to apply last touch instantly (and not only after debounce delay)
     * @param iControllable Endpoint whose gate level has to be changed
     * @param nextLevel New level to be sent
     */
    public void checkPendingRequestForNewImmediateRequest(final IControllable iControllable,
                                                          final double nextLevel) {
        // Acts only while a debounced send is waiting. Otherwise nothing is sent from here. The
        // waiting runnable is replaced with one carrying the new level, which is posted with no
        // delay.
        if (_requestIsPending && _sendRequestRunnable != null) {
            _handler.removeCallbacks(_sendRequestRunnable);
            // sendLevelRequest only rebuilds _sendRequestRunnable. It must therefore run after the
            // old runnable is removed and before the post.
            sendLevelRequest(iControllable, nextLevel);
            _handler.post(_sendRequestRunnable);

            String currentDateTimeString = DateFormat.getDateTimeInstance()
                    .format(new Date());
            log.debug("[GateControlViewModel] IMMEDIATE SEND request at {}", currentDateTimeString);
        }
    }

    /**
     * Checks if another request is pending. If so, removes it and schedules a new request with the given level.
     * @param iControllable Endpoint that has to be changed
     * @param nextLevel New level to be sent
     */
    public void scheduleRequest(final IControllable iControllable, final double nextLevel) {
        // Remove previous request and set a new one
        if (null == _handler) {
            log.error("[GateControlViewModel] could not send Position request! Handler is NULL!");
            return;
        }

        // Cancels the earlier scheduled send so only the last level given within 500 ms goes out.
        // For example, calls at 0, 200 and 400 ms produce a single request at about 900 ms with
        // the third level.
        if (true == _requestIsPending) {
            if (_sendRequestRunnable != null) {
                _handler.removeCallbacks(_sendRequestRunnable);
            }
        }
        // Builds the runnable that the postDelayed below sends.
        sendLevelRequest(iControllable, nextLevel);

        // Post
        _handler.postDelayed(_sendRequestRunnable, 500);
        _requestIsPending = true;
    }

    /**
     * Does not send anything. It unsubscribes from the previous response right away, even if the
     * new runnable never runs, so only the latest request's response reaches the listener.
     */
    public void sendLevelRequest(final IControllable iControllable, final double value) {
        _HttpResponseRequestObservable.unsubscribe();
        _sendRequestRunnable = new Runnable() {
            public void run() {
                String currentDateTimeString = DateFormat.getDateTimeInstance()
                        .format(new Date());
                if (null != iControllable) {
                    log.debug("[GateControlViewModel] SEND Level request with {} at {}", value, currentDateTimeString);

                    sendFirebaseEvent(iControllable);
                    IRequestManager requestManager = _requestManagerRouter.getManager(iControllable);
                    // Trigger gates ignore the value and receive a trigger request instead.
                    if (iControllable.getIsTrigger())
                        _requestId = requestManager.setGateLevelTriggerRequest(_site, iControllable);
                    else
                        _requestId = requestManager.setGateLevelRequest(_site, iControllable, value);
                    // The pending flag is cleared only on this path. With a null controllable it
                    // stays set.
                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);

                    // Reset pending flag
                    _requestIsPending = false;
                } else {
                    log.error("[GateControlViewModel] could not send Level request! AppGateEndpointUtils is NULL!");
                }
            }
        };
    }

    private void sendFirebaseEvent(final IControllable i) {
        // Only controllables that are AppEndpoint instances record an analytics event.
        if (i instanceof AppEndpoint) {
            if (_isHomeActivity)
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_gate_home");
            else {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_gate_photo");
            }
        }
    }
}
