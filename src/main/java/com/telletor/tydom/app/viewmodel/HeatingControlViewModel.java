/*
 * Sends hvac commands for endpoints and groups of the selected site. Setpoint and thermic level
 * changes are debounced: buildTydomRequest wraps the send in a runnable stored in _requestStack
 * under the controllable's id, cancelling and replacing any earlier one. scheduleRequest posts it
 * two seconds later, unless checkPendingRequestForNewImmediateRequest flushes the stack first.
 * Authorization and absence requests are posted at once, one per endpoint. Each send records an
 * analytics event, picks a request manager through RequestManagerRouter and stores the returned
 * id; only hvac requests are then observed, with results going to the listener given at
 * construction.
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
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.telletor.tydom.endpointmodel.models.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HeatingControlViewModel class prepare and send hvac request.
 */

public class HeatingControlViewModel extends BaseCommandViewModel {
    /**
     * Id returned by the most recent send of any kind; each runnable overwrites it.
     */
    private long _requestId;
    private Logger log = LoggerFactory.getLogger(HeatingControlViewModel.class);
    /**
     * Created with the no-argument constructor, so it uses the looper of the constructing thread
     * and every posted runnable runs there.
     */
    Handler _handler = new Handler();
    /**
     * Last runnable built. Callers post whatever this holds right after assigning it, so building
     * and posting must stay in that order.
     */
    Runnable _sendRequestRunnable = null;
    boolean _requestIsPending = false;
    /**
     * At most one pending hvac runnable per controllable id; an entry leaves when its runnable
     * sends.
     */
    HashMap<Long, Runnable> _requestStack = new HashMap<>();
    /**
     * Maps a request id to a toast coordinate, read once by getToastCoordinatesFromRequestId.
     */
    HashMap<Long, Integer> _toastCoordinates = new HashMap<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    private SiteManager _siteManager;
    private Site _site;
    private RequestManagerRouter _requestManagerRouter;
    private IRequestListener _requestListener;
    private SingleRequestObservable _HttpResponseRequestObservable;
    private MultipleRequestObservable _HttpMultipleResponseRequestObservable;
    /**
     * True when built from HomeActivity; selects the home or photo analytics events.
     */
    private boolean _isHomeActivity;

    public HeatingControlViewModel(Context context, IRequestListener requestListener) {
        super(context);
        if (context instanceof HomeActivity) {
            _isHomeActivity = true;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        _siteManager = new SiteManager(context.getContentResolver());
        // Router over the endpoint and group request managers, so each send can use the one that
        // fits its target.
        ArrayList<IRequestManager> r = new ArrayList<>();
        r.add(new EndpointRequestManager(context.getContentResolver()));
        r.add(new GroupRequestManager(context.getContentResolver()));

        _requestManagerRouter = new RequestManagerRouter(r);
        _requestListener = requestListener;

        // With no selected site, _site stays null and is passed as null to the request managers.
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null) {
            _site = siteWithUser.site();
        }

        _HttpResponseRequestObservable = new SingleRequestObservable(context.getContentResolver());
        _HttpMultipleResponseRequestObservable = new MultipleRequestObservable(context);
        _requestIsPending = false;
    }

    /**
     * Returns and removes the coordinate stored for requestId. When there is none, unboxing the
     * null from get throws, and -1 is returned.
     */
    public int getToastCoordinatesFromRequestId(long requestId) {
        int toastCoord = -1;
        try {
            toastCoord = _toastCoordinates.get(requestId);
            _toastCoordinates.remove(requestId);
        } catch (NullPointerException ignored) {
        }
        return toastCoord;
    }

    /**
     * For each request waiting in the stack, the delay is cancelled and the request is sent immediately.
     */
    public void checkPendingRequestForNewImmediateRequest(final IControllable iControllable, double value) {
        log.debug("[DEBUG REQUESTS] checkPendingRequestForNewImmediateRequest");
        log.debug("[DEBUG REQUESTS] Requests present in stack:");
        // Each runnable waiting in the stack is taken off its delay and posted to run at once. The
        // one for the given controllable is first rebuilt with the new value.
        for (Map.Entry<Long, Runnable> entry : _requestStack.entrySet()) {
            log.debug("[DEBUG REQUESTS] endpoint [{}] request [{}] ", entry.getKey(), entry.getValue());
            if (entry != null) {
                Runnable r = entry.getValue();
                _handler.removeCallbacks(r);
                // The matching controllable's runnable is rebuilt with the new value, replacing
                // its stack entry under the same key, and is posted instead of the old one. A
                // controllable with no entry in the stack gets nothing built or posted here.
                if (entry.getKey().equals(iControllable.getId())) {
                    buildTydomRequest(iControllable, value);
                    r = _sendRequestRunnable;
                }
                _handler.post(r);
            }
        }
    }

    /**
     * Schedule request launch with a delay of 2 seconds.
     *
     * @value the value of the slider or the button (0 or 1) .
     */
    public void scheduleRequest(final IControllable iControllable, double value) {
        if (_handler == null) {
            log.error("[HeatingControlViewModel] could not send Setpoint request! Handler is NULL!");
            return;
        }
        // Building first sets _sendRequestRunnable and cancels any runnable still waiting for this
        // controllable, so rapid slider moves end in one send with the last value, two seconds
        // after the last change.
        buildTydomRequest(iControllable, value);
        _handler.postDelayed(_sendRequestRunnable, 2000L);
    }

    /**
     * Build request that will be launched later after a delay .
     *
     * @value the value of the slider or the button (0 or 1) .
     */
    private void buildTydomRequest(final IControllable iControllable, final double value) {
        Long removedUid = (long) (-1);
        Long uid = iControllable.getId();
        // An earlier runnable for the same id is cancelled here and overwritten in the stack
        // below.
        Runnable runnable = _requestStack.get(uid);
        if (runnable != null && iControllable != null) {
            _handler.removeCallbacks(runnable);
            log.debug("[DEBUG REQUESTS] remove request [{}] for the iControllable [{}] from the stack", runnable, uid);
        }
        // Stops observing the previous hvac request's response; the new runnable subscribes again
        // with its own request id after sending.
        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String d = DateFormat.getDateTimeInstance().format(new Date());
                if (iControllable != null) {
                    log.debug("[HeatingControlViewModel] SEND Hvac request with {} at {}", value, d);
                    sendFirebaseEvent(iControllable);

                    IRequestManager requestManager = _requestManagerRouter.getManager(iControllable);
                    // Controllables of setpoint type get a setpoint request; every other type is
                    // sent as a thermic level request.
                    if (AppHvacEndpointUtils.HvacType.setpoint.name().equals(iControllable.getType()))
                        _requestId = requestManager.setSetpointRequest(_site, iControllable, value);
                    else
                        _requestId = requestManager.setThermicLevelRequest(_site, iControllable, value);

                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);
                    // Removing the entry after sending keeps a later flush from posting this
                    // runnable again.
                    removeSendRequestFromStack(iControllable);
                } else {
                    log.error("[HeatingControlViewModel] could not send Hvac request! iControllable is NULL!");
                }
            }
        };
        _requestStack.put(uid, _sendRequestRunnable);
        log.debug("[HeatingControlViewModel] put request [{}] for the iControllable [{}] to the stack", _sendRequestRunnable, uid);
    }

    /**
     * Allows to send authorization request not delayed for all endpoints.
     * * @param uidAuthorizationsPairs : List of uid endpoint and its authorization to request.
     */
    public void sendAuthorizationRequestToAllEndpoints(List<Pair<Long, String>> uidAuthorizationsPairs) {
        // The multiple-response observable is told how many requests to expect before they are
        // posted; an empty list sets zero and posts nothing.
        _HttpMultipleResponseRequestObservable.setSize(uidAuthorizationsPairs.size());
        for (Pair<Long, String> uidAuthorizationPair : uidAuthorizationsPairs) {
            sendAuthorizationRequest(uidAuthorizationPair.getL(), uidAuthorizationPair.getR());
        }
    }

    /**
     * Allows to send authorization request, not delayed.
     * @param uid : Endpoint uid to request authorization.
     * @param parAuthorization : state of authorization to request.
     */
    private void sendAuthorizationRequest(final Long uid, final String parAuthorization) {
        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String d = DateFormat.getDateTimeInstance().format(new Date());
                if (uid != null) {
                    log.debug("[HeatingControlViewModel] SEND Authorization request with {} at {}", parAuthorization, d);
                    // With no controllable at hand, this records the cmd_hvac_acf_home event.
                    sendFirebaseEvent(null);

                    // The manager is looked up by the AppEndpoint class name, since only an
                    // endpoint uid is available.
                    IRequestManager requestManager = _requestManagerRouter.getManager(AppEndpoint.class.getName());

                    _requestId = requestManager.setAuthorizationRequest(_site, uid, parAuthorization);
                } else {
                    log.error("[HeatingControlViewModel] could not send Authorization request! Uid is NULL!");
                }
            }
        };
        _handler.post(_sendRequestRunnable);
    }
    /**
     * Allows to send absence request not delayed for all endpoints.
     * * @param uidAbsencesPairs : List of uid endpoint and its absence to request.
     */
    public void sendAbsenceRequestToAllEndpoints(List<Pair<Long, Boolean>> uidAbsencesPairs) {
        _HttpMultipleResponseRequestObservable.setSize(uidAbsencesPairs.size());
        for (Pair<Long, Boolean> uidAbsencePair : uidAbsencesPairs) {
            sendAbsenceRequest(uidAbsencePair.getL(), uidAbsencePair.getR());
        }
    }

    /**
     * Allows to send Absence request, not delayed.
     * @param uid : Endpoint uid to request absence
     * @param absence : state of absence to request.
     */
    public void sendAbsenceRequest(final Long uid, final boolean absence) {
        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String d = DateFormat.getDateTimeInstance().format(new Date());
                if (uid != null) {
                    log.debug("[HeatingControlViewModel] SEND Absence request with {} at {}", absence, d);
                    sendFirebaseEvent(null);

                    IRequestManager requestManager = _requestManagerRouter.getManager(AppEndpoint.class.getName());

                    /**
                     * Hvac mode :
                     * ANTI_FROST: for setting anti frost absence on.
                     * NORMAL: for setting anti frost absence off.
                     */
                    String hvacMode = absence ? "ANTI_FROST" : "NORMAL";
                    _requestId = requestManager.setHvacMode(_site, uid, hvacMode);
                } else {
                    log.error("[HeatingControlViewModel] could not send Absence request! Uid is NULL!");
                }
            }
        };
        _handler.post(_sendRequestRunnable);
    }

    /**
     * Remove sending request from stack.
     *
     * @param iControllable IControllable element to remove Runnable from requestStack.
     */
    private void removeSendRequestFromStack(final IControllable iControllable) {
        Long removedUid = (long) (-1);
        Long uid = iControllable.getId();
        // An id with no stacked runnable is ignored.
        Runnable runnable = _requestStack.get(uid);
        if (runnable != null) {
            _requestStack.remove(uid);
            log.debug("[HeatingControlViewModel] sending endpoint [{}] request [{}] and remove it from the stack", uid, runnable);
        }
    }

    /**
     * Send Firebase Event depending on endpoint or group, from photo or home.
     */
    private void sendFirebaseEvent(IControllable parIControllable) {
        // Endpoints and groups get separate event names, each split by home or photo screen; a
        // controllable of any other type records nothing.
        if (parIControllable == null) {
            UserProfiling.addEvent(mFirebaseAnalytics, "cmd_hvac_acf_home");
        } else {
            if (parIControllable instanceof AppEndpoint) {
                if (_isHomeActivity) {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_hvac_home");
                } else {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_hvac_photo");
                }
            } else if (parIControllable instanceof AppGroup) {
                if (_isHomeActivity) {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_hvac_group_home");
                } else {
                    UserProfiling.addEvent(mFirebaseAnalytics, "cmd_hvac_group_photo");
                }
            }
        }
    }
}
