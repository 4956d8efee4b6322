/*
 * Sends garage door commands for the selected site with a 500 ms debounce. scheduleRequest cancels
 * any pending send, rebuilds the single stored Runnable through sendPositionRequest or
 * sendLevelRequest, and posts it with a delay, and checkPendingRequestForNewImmediateRequest
 * reposts a pending send at once. When the Runnable runs, it logs an analytics event, routes the
 * command to the request manager for the controllable, records the returned request id, and
 * subscribes the shared observable with the listener. The pending flag, the Runnable and the
 * request id are shared between these methods and the Runnable, which runs on the Handler's
 * thread.
 */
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
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarageDoorControlViewModel extends BaseCommandViewModel
{
    private Logger log = LoggerFactory.getLogger( GarageDoorControlViewModel.class );

    // Delay to cycle minimal between 2 HTTP requests
    Handler _handler = new Handler();
    /**
     * Holds the command built by the latest send*Request call; both posting paths post this field,
     * so it has to be rebuilt before it is posted.
     */
    Runnable _sendRequestRunnable = null;
    /**
     * True from scheduleRequest until the posted Runnable sends; the immediate path acts only
     * while it is true.
     */
    boolean _requestIsPending = false;

    private RequestManagerRouter _requestManagerRouter;
    private SingleRequestObservable _HttpResponseRequestObservable;
    private Site _site;
    private long _requestId;
    private IRequestListener _requestListener;
    private SiteManager _siteManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean _isHomeActivity;

    public GarageDoorControlViewModel( Context context, IRequestListener iRequestListener )
    {
        super( context );

        // Decides which analytics event name sendFirebaseEvent records.
        if ( context instanceof HomeActivity )
            _isHomeActivity = true;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );

        // Make managers
        _siteManager = new SiteManager( context.getContentResolver() );

        // Initialize the router
        List<IRequestManager> requestManagers = new ArrayList<>();

        // Managers
        requestManagers.add( new EndpointRequestManager( context.getContentResolver() ) );
        requestManagers.add( new GroupRequestManager( context.getContentResolver() ) );

        // Routers
        _requestManagerRouter = new RequestManagerRouter( requestManagers );

        _requestListener = iRequestListener;

        // With no selected site, _site stays null, and that null is still passed to the request
        // manager and the observable when a command is sent.
        Site.WithUser siteWithUser = _siteManager.getSelectedSite();

        if ( siteWithUser != null )
            _site = siteWithUser.site();

        // Initialize observable
        _HttpResponseRequestObservable = new SingleRequestObservable( context.getContentResolver() );

        _requestIsPending = false;
    }

    ///// Intercept pending request if immediate request asked
    public void checkPendingRequestForNewImmediateRequest( IControllable iControllable, double value )
    {
        // Does nothing unless a delayed send is waiting. It removes the delayed copy and posts a
        // new Runnable for the new value with no delay. For a controllable that is not an
        // AppEndpoint no Runnable is rebuilt, so the earlier one is posted with its old value.
        if ( _requestIsPending
                && ( _sendRequestRunnable != null ) )
        {
            // Cancel pending runnable
            _handler.removeCallbacks( _sendRequestRunnable );

            // Reinitialise the current send runnable with latest automation steps
            if ( iControllable instanceof AppEndpoint )
            {
                if ( ( (AppEndpoint) iControllable ).getIsShutterProtocol() )
                    sendPositionRequest( iControllable, value );
                else
                    sendLevelRequest( iControllable, value );
            }

            // Launch modified pending request
            _handler.post( _sendRequestRunnable );

            String dateStr = DateFormat.getDateTimeInstance().format( new Date() );
            log.debug( "[GarageDoorControlViewModel] IMMEDIATE SEND request at {}", dateStr );
        }
    }

    // Scheduled request
    public void scheduleRequest( final IControllable iControllable, double value )
    {
        if ( _handler == null )
        {
            log.error( "[GarageDoorControlViewModel] could not send Position request! Handler is NULL!" );

            return;
        }

        // Cancel pending runnable
        if ( ( true == _requestIsPending )
                && ( _sendRequestRunnable != null ) )
        {
            _handler.removeCallbacks( _sendRequestRunnable );
        }

        // Reinitialise the current send runnable with latest automation steps
        if ( iControllable instanceof AppEndpoint )
        {
            // Shutter-protocol endpoints send a position, others a level. Calls less than 500 ms
            // apart keep only the last value: values 20, 40 and 60 sent 100 ms apart result in a
            // single send of 60, 500 ms after the third call.
            if ( ( (AppEndpoint) iControllable ).getIsShutterProtocol() )
                sendPositionRequest( iControllable, value );
            else
                sendLevelRequest( iControllable, value );
        }

        // Launch modified pending request
        _handler.postDelayed( _sendRequestRunnable, 500L );

        _requestIsPending = true;
    }


    public void sendLevelRequest( final IControllable iControllable, final double value )
    {
        // The shared observable is unsubscribed as soon as a new command is prepared, before any
        // send; only the Runnable's later subscribe attaches the listener again.
        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                String dateStr = DateFormat.getDateTimeInstance().format( new Date() );
                if ( ( null != iControllable ) )
                {
                    log.debug( "[GarageDoorControlViewModel] SEND Level request with {} at {}", value, dateStr );
                    sendFirebaseEvent( iControllable );

                    // The router picks the request manager for this controllable. A trigger
                    // controllable gets the trigger request, which is built without value; any
                    // other gets a level request that carries value.
                    IRequestManager _requestManager = _requestManagerRouter.getManager( iControllable );

                    // Simulate All Trigger Command with level
                    if ( iControllable.getIsTrigger() )
                        _requestId = _requestManager.setGarageLevelTriggerRequest( _site, iControllable );
                    else
                        _requestId = _requestManager.setGarageLevelRequest( _site, iControllable, value );

                    _HttpResponseRequestObservable.subscribe( _site, _requestId, _requestListener );

                    // Cleared only after a send, so a Runnable that finds a null controllable
                    // leaves the flag set.
                    _requestIsPending = false;
                }
                else
                {
                    log.error( "[GarageDoorControlViewModel] could not send Level request! AppGarageDoorEndpointUtils is NULL!" );
                }
            }
        };
    }


    private void sendPositionRequest( final IControllable iControllable, final double value )
    {
        _HttpResponseRequestObservable.unsubscribe();

        _sendRequestRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                String dateStr = DateFormat.getDateTimeInstance().format( new Date() );
                if ( ( null != iControllable ) )
                {
                    log.debug( "[GarageDoorControlViewModel] SEND Set GarageDoor Trigger request at {}", dateStr );
                    sendFirebaseEvent( iControllable );

                    IRequestManager _requestManager = _requestManagerRouter.getManager( iControllable );

                    // Position requests have no trigger variant, unlike sendLevelRequest.
                    _requestId = _requestManager.setGaragePositionRequest( _site, iControllable, value );

                    _HttpResponseRequestObservable.subscribe( _site, _requestId, _requestListener );

                    _requestIsPending = false;
                }
                else
                {
                    log.error( "[GarageDoorControlViewModel] could not send Set GarageDoor Trigger request! AppGarageDoorEndpointUtils is NULL!" );
                }
            }
        };
    }

    private void sendFirebaseEvent( IControllable iControllable )
    {
        // Only AppEndpoint controllables are counted, and the event name tells a HomeActivity host
        // apart from any other host.
        if ( iControllable instanceof AppEndpoint )
        {
            if ( _isHomeActivity )
                UserProfiling.addEvent( mFirebaseAnalytics, "cmd_garage_door_home" );
            else
                UserProfiling.addEvent( mFirebaseAnalytics, "cmd_garage_door_photo" );
        }
    }
}
