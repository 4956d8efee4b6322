/*
 * Sends shutter commands (position, slope, slope command, stop, favorite) for a single endpoint or
 * a group through the request manager that RequestManagerRouter picks, and subscribes the caller's
 * listener to the response of the latest request. Position and slope changes are debounced:
 * scheduleRequest replaces any pending Runnable and posts the new one 500 ms later on the Handler,
 * so rapid changes collapse into one send, while checkPendingRequestForNewImmediateRequest can
 * fire it at once. Stop and favorite commands cancel the pending Runnable and run synchronously.
 * Every send logs a Firebase event named after the target kind and whether the context is
 * HomeActivity.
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
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shutter View Model
 * Requests control of Shutters (open/close/stop, set position, slope)
 */

public class ShutterControlViewModel extends BaseCommandViewModel {
    private Logger log = LoggerFactory.getLogger(ShutterControlViewModel.class);


    /**
     * Receives the responses; passed on every subscribe call.
     */
    private IRequestListener _requestListener;

    /**
     * Used to filter the received http responses
     */
    private long _requestId;

    /**
     * Unsubscribed before each new command is built or run, then subscribed again with the new
     * request id after sending, so the listener follows the latest request id.
     */
    private SingleRequestObservable _HttpResponseRequestObservable;
    /**
     * Stays null when no site is selected at construction and is passed to the request managers as
     * it is.
     */
    private Site _site;
    private SiteManager _siteManager;
    private RequestManagerRouter _requestManagerRouter;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True only when the constructing context is a HomeActivity; selects between the "home" and
     * "photo" analytics event names.
     */
    private boolean _isHomeActivity;
    // Control
    Handler _handler = new Handler();
    /**
     * Holds the last Runnable built by one of the send*Request builders; it is replaced on each
     * build and used both for cancelling and for reposting.
     */
    Runnable _sendRequestRunnable = null;
    /**
     * Set when a send is posted and cleared inside the Runnable once the request has gone out.
     */
    boolean _requestIsPending = false;

    // Maintains toast coordinates per request id, for use in request failure callbacks
    HashMap<Long,Integer> _toastCoordinates = new HashMap<>();

    public ShutterControlViewModel(Context appContext,IRequestListener httpResponseHandlerListener) {
        super(appContext);
        if(appContext instanceof HomeActivity){_isHomeActivity = true;}
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        _siteManager =  new SiteManager(appContext.getContentResolver());
        // The endpoint manager is added first and the group manager second; the router chooses one
        // per controllable.
        ArrayList<IRequestManager> requestManagerList = new  ArrayList<IRequestManager>();
        requestManagerList.add(new EndpointRequestManager(appContext.getContentResolver()));
        requestManagerList.add(new GroupRequestManager(appContext.getContentResolver()));
        _requestManagerRouter = new RequestManagerRouter(requestManagerList);
        _requestListener = httpResponseHandlerListener;
        // Check if user has selected site
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();
        if (siteWithUser != null)
        {
            // Store site data
            _site = siteWithUser.site();
        }
        _HttpResponseRequestObservable = new SingleRequestObservable (appContext.getContentResolver());

        _requestIsPending = false;
    }

    /**
     * Returns the stored coordinate and removes it, so each request id can be read once. When none
     * is stored, get returns null and unboxing it throws NullPointerException, which is caught so
     * -1 is returned.
     */
    public int getToastCoordinatesFromRequestId(long requestId)
    {
        int toastCoordinates = -1;
        try {
            toastCoordinates =_toastCoordinates.get(requestId);
            _toastCoordinates.remove(requestId);
        }
        catch (NullPointerException nme)
        {
            // No coordinates stored for this request
        }
        return toastCoordinates;
    }

    /**
     * Acts only while a delayed send is pending: the queued Runnable is removed and reposted with
     * no delay, so it runs on the next Handler turn with the values it was built with.
     */
    public void checkPendingRequestForNewImmediateRequest(IControllable controllable, double value)
    {
        if(_requestIsPending == true && _sendRequestRunnable != null){

            // Drop the current request and send a new one immediately
            _handler.removeCallbacks(_sendRequestRunnable);
            _handler.post(_sendRequestRunnable);

            String msg = DateFormat.getDateTimeInstance().format(new Date());
            log.debug("[ShutterControlViewModel] IMMEDIATE SEND request at {}",msg);
        }
    }

    /**
     * value must match action: a Double for REQUEST_POSITION and REQUEST_SLOPE, an
     * AppShutterEndpointUtils.ShutterSlopeCommand for REQUEST_SLOPE_CMD, or the cast throws
     * ClassCastException. Example: positions 20, 35 and 50 sent less than 500 ms apart each cancel
     * the previous Runnable, so only 50 goes out, 500 ms after the last call.
     */
    public void scheduleRequest(IControllable controllable,Object value,int action){
        if(_handler == null){
            log.error("[ShutterControlViewModel] could not send Position request! Handler is NULL!");
            return ;
        }
        // If a request is pending, remove it
        if(true == _requestIsPending && _sendRequestRunnable != null)
        {
            _handler.removeCallbacks(_sendRequestRunnable);
        }

        if(AppEndpointUtils.REQUEST_POSITION==action)
        {
            sendPositionRequest(controllable,(Double)value);
        }
        else if(AppEndpointUtils.REQUEST_SLOPE==action)
        {
            // The slope request carries the controllable's current value as the position, so only
            // the slope changes.
            sendSlopeRequest(controllable,controllable.getValue(),(Double)value);
        }
        else if(AppEndpointUtils.REQUEST_SLOPE_CMD==action)
        {
            sendSlopeCmdRequest(controllable,controllable.getValue(),(AppShutterEndpointUtils.ShutterSlopeCommand)value);
        }

        // Posts whichever Runnable the branch above stored.
        _handler.postDelayed(_sendRequestRunnable,500);
        _requestIsPending = true;
    }
    // Optimise appel utilisateur sur SET POSITION
    public void sendPositionRequest(final IControllable iControllable,final double positionValue){
        // Unsubscribing here detaches the listener from the earlier request id before the new
        // request exists.
        _HttpResponseRequestObservable.unsubscribe();
        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String msg = DateFormat.getDateTimeInstance().format(new Date());
                if(iControllable != null){
                    log.debug("[ShutterControlViewModel] SEND Position request with {} at {}",positionValue,msg);
                    sendFirebaseEvent(iControllable);
                    IRequestManager manager = _requestManagerRouter.getManager(iControllable);
                    // The returned id replaces _requestId and is the one subscribed right after,
                    // so responses are matched to this request.
                    _requestId = manager.setPositionRequest(_site,iControllable,positionValue);
                    _HttpResponseRequestObservable.subscribe(_site,_requestId,_requestListener);
                    _requestIsPending = false;
                }
                else{
                    log.error("[ShutterControlViewModel] could not send Position request! AppShutterEndpointUtils is NULL!");
                }
            }
        };
    }

    // Send slope request with slope request
    public void sendSlopeRequest(final IControllable iControllable,final double positionValue,final double slopeValue){
        _HttpResponseRequestObservable.unsubscribe();
        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String msg = DateFormat.getDateTimeInstance().format(new Date());
                if(iControllable != null){

                    log.debug("[ShutterControlViewModel] SEND Slope request with {} at {}",slopeValue,msg);
                    sendFirebaseEvent(iControllable);
                    IRequestManager manager = _requestManagerRouter.getManager(iControllable);
                    _requestId = manager.setSlopeRequest(_site,iControllable,positionValue,slopeValue);
                    _HttpResponseRequestObservable.subscribe(_site,_requestId,_requestListener);
                    _requestIsPending = false;


                }
                else{
                    log.error("[ShutterControlViewModel] could not send Slope request! AppShutterEndpointUtils is NULL!");
                }
            }
        };
    }

    // Send slope request with slope command request
    public void sendSlopeCmdRequest(final IControllable iControllable,final double positionValue,final AppShutterEndpointUtils.ShutterSlopeCommand slopeCmd){
        _HttpResponseRequestObservable.unsubscribe();
        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String msg = DateFormat.getDateTimeInstance().format(new Date());
                if(iControllable != null){

                    log.debug("[ShutterControlViewModel] SEND Slope cmd request with {} at {}",slopeCmd.name(),msg);
                    sendFirebaseEvent(iControllable);
                    IRequestManager manager = _requestManagerRouter.getManager(iControllable);
                    _requestId = manager.setSlopeCmdRequest(_site,iControllable,positionValue,slopeCmd);
                    _HttpResponseRequestObservable.subscribe(_site,_requestId,_requestListener);
                    _requestIsPending = false;


                }
                else{
                    log.error("[ShutterControlViewModel] could not send Slope request! AppShutterEndpointUtils is NULL!");
                }
            }
        };
    }

    /**
     * Unlike the debounced commands, the stop Runnable is built and run at once on the calling
     * thread, so the request goes out before this method returns.
     */
    public void sendStopRequest(final IControllable iControllable)
    {
        // Remove hit on pending requests which could cause the shutter to resume
        if(_requestIsPending == true && _sendRequestRunnable != null){
            _handler.removeCallbacks(_sendRequestRunnable);
        }
        _HttpResponseRequestObservable.unsubscribe();
        new Runnable() {
            @Override
            public void run() {
                if(iControllable != null){
                    log.debug("[ShutterControlViewModel] SEND Stop request");
                    sendFirebaseEvent(iControllable);
                    IRequestManager manager = _requestManagerRouter.getManager(iControllable);
                    _requestId = manager.setStopRequest(_site,iControllable);
                    _HttpResponseRequestObservable.subscribe(_site,_requestId,_requestListener);
                    _requestIsPending = false;
                }
                else{
                    log.error("[ShutterControlViewModel] could not send Stop request! AppShutterEndpointUtils is NULL!");
                }
            }
        }.run();

    }

    /**
     * Send the favorites command request
     * @param iControllable Target to control
     * @param favoritesCmd Command to send
     */
    public void sendFavoriteRequest(final IControllable iControllable,final AppShutterEndpointUtils.ShutterCommand favoritesCmd)
    {
        // Remove hit on pending requests which could cause the shutter to resume
        if(_requestIsPending == true && _sendRequestRunnable != null){
            _handler.removeCallbacks(_sendRequestRunnable);
        }
        _HttpResponseRequestObservable.unsubscribe();
        new Runnable() {
            @Override
            public void run() {
                if(iControllable != null){
                    log.debug("[ShutterControlViewModel] SEND Favorite request");
                    sendFirebaseEvent(iControllable);
                    IRequestManager manager = _requestManagerRouter.getManager(iControllable);
                    // The command is sent as the string form of its _shutterCmd field.
                    _requestId = manager.setFavoritesRequest(_site,iControllable,favoritesCmd._shutterCmd.toString());
                    _HttpResponseRequestObservable.subscribe(_site,_requestId,_requestListener);
                    _requestIsPending = false;
                }
                else{
                    log.error("[ShutterControlViewModel] could not send Favorite request! AppShutterEndpointUtils is NULL!");
                }
            }
        }.run();

    }

    /**
     * Sends the event via Firebase for user profiling (Google Analytics)
     * @param controllable
     */
    private void sendFirebaseEvent(IControllable controllable) {
        // Endpoints log the single-shutter events, groups split further on isGroupAll(), and any
        // other controllable logs nothing.
        if(controllable instanceof AppEndpoint){
            if(_isHomeActivity){
                UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_home");
            }
            else{
                UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_photo");
            }
        }
        else if(controllable instanceof AppGroup){
            AppGroup groupControl = (AppGroup)controllable;
            if(_isHomeActivity){
                if(groupControl.isGroupAll()){
                    UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_group_all_home");
                }
                else{
                    UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_group_home");
                }
            }
            else{
                if(groupControl.isGroupAll()){
                    UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_group_all_photo");
                }
                else{
                    UserProfiling.addEvent(mFirebaseAnalytics,"cmd_shutter_group_photo");
                }
            }
        }
    }
}
