/*
 * Sends a level or trigger command for one controllable, and collapses rapid repeated requests
 * into one. scheduleRequest cancels any queued command, has sendLevelRequest build a new Runnable,
 * and posts it on the Handler 500 ms later. checkPendingRequestForNewImmediateRequest replaces a
 * waiting command and posts it at once instead. When the Runnable runs, it asks the router for the
 * request manager that handles the controllable. It sends the request for the selected site and
 * subscribes the response observable with the listener. _sendRequestRunnable, _requestIsPending,
 * _requestId and the observable are shared between these steps.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtherControlViewModel extends BaseCommandViewModel
{
    private Logger log = LoggerFactory.getLogger(OtherControlViewModel.class);
    private SiteManager _siteManager;
    private Site _site;
    private RequestManagerRouter _requestManagerRouter;
    private IRequestListener _requestListener;
    private SingleRequestObservable _HttpResponseRequestObservable;
    /**
     * Id returned by the last request manager call, passed to the response observable so the
     * listener gets that request's answer.
     */
    private long _requestId;
    /**
     * Chooses which analytics event name sendFirebaseEvent records.
     */
    private boolean _isHomeActivity;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper and every
     * posted Runnable runs on that thread.
     */
    Handler _handler = new Handler();
    /**
     * Replaced on every sendLevelRequest call; removeCallbacks only cancels a post of the same
     * instance, so removal must happen before the field is replaced.
     */
    Runnable  _sendRequestRunnable = null;
    /**
     * Set by scheduleRequest and cleared inside the Runnable once a request has actually been
     * sent.
     */
    boolean _requestIsPending = false;

    public OtherControlViewModel(Context context, IRequestListener requestListener){
        super(context);

        if (context instanceof HomeActivity) {
            _isHomeActivity = true;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        _siteManager = new SiteManager(context.getContentResolver());
        ArrayList<IRequestManager> requestManagerList = new ArrayList<>();
        requestManagerList.add(new EndpointRequestManager(context.getContentResolver()));
        requestManagerList.add(new GroupRequestManager(context.getContentResolver()));
        _requestManagerRouter = new RequestManagerRouter (requestManagerList);
        _requestListener = requestListener;

        // With no selected site, _site stays null and the Runnable passes null to the request
        // manager and observable.
        Site.WithUser selectionSite = _siteManager.getSelectedSite();
        if(null != selectionSite) {
            _site = selectionSite.site();
        }
        _HttpResponseRequestObservable = new SingleRequestObservable(context.getContentResolver());
        _requestIsPending = false;
    }


    /**
     * Check pending request.
     * if a request is pending => tale it over, the old will be removed, then send a new one
     */
    public void checkPendingRequestForNewImmediateRequest(IControllable controllable, double levelValue) {
        // Does nothing unless a delayed Runnable is waiting, so a call without a prior
        // scheduleRequest sends nothing.
        if((true == _requestIsPending) && (_sendRequestRunnable != null)){

            // Cancel the delayed post first, while the field still refers to it.
            _handler.removeCallbacks(_sendRequestRunnable);

            this.sendLevelRequest(controllable, levelValue);
            // post queues the new Runnable for the next turn of the handler's looper; it does not
            // run synchronously here.
            _handler.post(_sendRequestRunnable);

            String date = DateFormat.getDateTimeInstance().format(new Date());
            this.log.debug("[OtherControlViewModel] IMMEDIATE SEND request at {}", date);
        }
    }


    /**
     * Check pending request.
     * if a request is pending => tale it over, the old will be removed, then send a new one
     * After 500 ms of scheduling, the request will be executed.
     */
    public void scheduleRequest(IControllable controllable, double levelValue) {


        if(null ==  _handler){
            this.log.error("[OtherControlViewModel] could not send Position request! Handler is NULL!");
            return;
        }

        // Example: calls at 0, 200 and 400 ms each cancel the previous post, so only the last
        // value is sent, at about 900 ms.
        if((true == _requestIsPending) && (_sendRequestRunnable != null)) {
            _handler.removeCallbacks(_sendRequestRunnable);
        }

        this.sendLevelRequest(controllable, levelValue);
        _handler.postDelayed(_sendRequestRunnable, 500);

        _requestIsPending = true;
    }


    /**
     * Only builds the Runnable; nothing is sent until a caller posts _sendRequestRunnable.
     */
    public void sendLevelRequest(final IControllable controllable, final double value){
        // unsubscribe the old request!
        _HttpResponseRequestObservable.unsubscribe();


        _sendRequestRunnable = new Runnable() {
            @Override
            public void run() {

                String date = DateFormat.getDateTimeInstance().format(new Date());
                // Group or Endpoint
                if(controllable != null) {
                    log.debug("[OtherControlViewModel] SEND Level request with {} at {}", value, date);

                    sendFirebaseEvent(controllable);

                    IRequestManager requestManager = _requestManagerRouter.getManager(controllable);
                    // Trigger controllables get a trigger request that ignores value.
                    if (controllable.getIsTrigger())
                        _requestId = requestManager.setOthersLevelTriggerRequest(_site, controllable);
                    else
                        _requestId = requestManager.setOthersLevelRequest(_site, controllable, value);

                    _HttpResponseRequestObservable.subscribe(_site, _requestId, _requestListener);
                    // Only reached for a non-null controllable, so a null one leaves the pending
                    // flag set.
                    _requestIsPending = false;
                }
                else {
                    log.error("[OtherControlViewModel] could not send Level request! AppOtherEndpointUtils is NULL!");
                }
            }
        };

    }

    /**
     * Records an event only for AppEndpoint controllables; any other IControllable logs nothing.
     */
    private void sendFirebaseEvent(IControllable controllable) {
        if (controllable instanceof AppEndpoint) {
            if (_isHomeActivity) {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_other_home");
            }
            else {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_other_photo");
            }
        }
    }

}
