/*
 * Sends a delete request for endpoints of the selected site and reports each outcome to one
 * listener. delete looks the endpoint up and wraps it in a SingleDeleteEndpoint, which sends the
 * request through RequestManager and keeps its request id. The wrapper is added to a list the view
 * model holds. subscribe hands the listener to every listed wrapper. Each wrapper then watches its
 * request through a SingleRequestObservable and calls back once the request reaches STATE_OK or
 * STATE_FAILURE; unsubscribe detaches them all.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes endpoints of the selected site, one delete request per endpoint.
 */
public class DeleteEndpointViewModel {

    private Logger log = LoggerFactory.getLogger(DeleteEndpointViewModel.class);
    private ContentResolver _resolver;
    private Site.WithUser _site;
    private EndpointManager _endpointManager;
    /**
     * Every delete started by this view model. Entries are never removed, so subscribe and
     * unsubscribe reach all earlier requests.
     */
    private ArrayList<SingleDeleteEndpoint> _list = new ArrayList<SingleDeleteEndpoint>();
    /**
     * Not cleared by unsubscribe, so deletes started afterwards still attach to this listener.
     */
    private IDeleteEndpointListener _listener;

    public DeleteEndpointViewModel(Context context) {
        _resolver = context.getContentResolver();
        _endpointManager = new EndpointManager(context.getContentResolver());

        SiteManager manager = new SiteManager(context.getContentResolver());
        // Read once. When no site is selected, the object is still built, but delete only logs.
        _site = manager.getSelectedSite();


        if(_site == null){
            log.error("Can't access information, selected site is null");
            return;
        }
    }

    public void delete(long endpointId) {
        if(_site == null){
            log.error("site is null, device not deleted");
            return;
        }

        Endpoint.WithUser endpoint = _endpointManager.getEndpointById(_site.site(), endpointId);
        if (endpoint == null) {
            log.error("endpoint with id={} is unknown, don't delete it", endpointId);
            return;
        }

        // On supprime l'enregistrement en bd
        SingleDeleteEndpoint delete = new SingleDeleteEndpoint(_resolver, endpoint);
        // Listed before sending, so a later subscribe on the view model reaches this wrapper too.
        _list.add(delete);
        // Runs while the new wrapper has no listener, so it sends without watching. The subscribe
        // below starts watching because the request id is set by then.
        delete.delete();

        if (_listener != null) {
            delete.subscribe(_listener);
        }

    }

    public void subscribe(IDeleteEndpointListener listener) {
        _listener = listener;

        for (SingleDeleteEndpoint delete : _list) {
            delete.subscribe(listener);
        }
    }

    public void unsubscribe() {
        for (SingleDeleteEndpoint delete : _list) {
            delete.unsubscribe();
        }
    }

    public interface IDeleteEndpointListener {
        public void onDelete(long endpointId, boolean success, int code, String message);
    }

    private class SingleDeleteEndpoint implements IRequestListener {
        private SingleRequestObservable _requestObservable;
        /**
         * -1 means no request has been sent; subscribe waits for a real id before watching.
         */
        private long _requestId = -1;
        private Endpoint.WithUser _endpointWithUser;
        private IDeleteEndpointListener _listener;
        private boolean _subscribe;
        private ContentResolver _resolver;

        public SingleDeleteEndpoint(ContentResolver resolver, Endpoint.WithUser endpointuser) {
            _resolver = resolver;
            _endpointWithUser = endpointuser;
            _subscribe = false;
            _requestObservable = new SingleRequestObservable(_resolver);
        }

        public void delete() {
            // Stops watching any earlier request before a new one replaces _requestId.
            if (_requestObservable != null)
                _requestObservable.unsubscribe();

            // on supprime l'enregistrement en bd.
            _requestId = new RequestManager(_resolver).delete(_site.site(), _endpointWithUser.device_id());
            // True only when a listener was attached before delete ran.
            if (_listener != null) {
                _subscribe = true;
                _requestObservable.subscribe(_site.site(), _requestId, this);
            }
        }

        /**
         * States other than STATE_OK and STATE_FAILURE are ignored, so the listener hears only a
         * final outcome.
         */
        @Override
        public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {

            // 2: request finished, 3: request failed
            if (state == TydomContract.TydomRequestContract.STATE_OK) {
                manageResult(true, statusCode, error);
            } else if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
                manageResult(false, statusCode, error);
            }
        }

        private void manageResult(boolean succes, int code, String message) {
            if (_listener != null) {
                // Reports the endpoint id, not the device id the request was sent with.
                _listener.onDelete(_endpointWithUser.endpoint()._id(), succes, code, message);
            }
        }

        public void subscribe(IDeleteEndpointListener listener) {
            _listener = listener;
            // _subscribe keeps a repeated subscribe from watching the same request twice.
            if (!_subscribe && _requestId != -1) {
                _subscribe = true;
                _requestObservable.subscribe(_site.site(), _requestId, this);
            }
        }

        private void unsubscribe() {
            _listener = null;
            if (_requestObservable != null)
                _requestObservable.unsubscribe();
            // Reset so that a later subscribe watches the request again.
            _subscribe = false;
        }
    }
}
