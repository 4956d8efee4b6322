/*
 * Manages one site's use of the connection service and the synchronisation service: it binds both,
 * relays connection state events into the stored connection row, and routes requests through a
 * request manager. connect starts everything; if the connection service is not yet bound, the call
 * is parked as pending and replayed from onServiceConnected with the saved password. State events
 * arrive through onConnectionState, which gives the bound interface to the request and data
 * managers on CONNECTED and releases both bindings on DISCONNECTED. The id made at construction is
 * both the connection id handed to callers and the row id every state change updates.
 */
package com.telletor.tydom.core.controller;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.core.controller.request.TydomRequest;
import com.telletor.tydom.core.service.connection.ConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionService;
import com.telletor.tydom.core.service.connection.IConnectionWrapperCallback;
import com.telletor.tydom.core.service.synchro.ISynchroService;
import com.telletor.tydom.core.service.synchro.TydomSynchroService;
import com.telletor.tydom.core.utils.UserProfiling;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to manage connection and synchronisation for one login
 *
 */
public class ConnectionServiceHelper implements IConnectionWrapperCallback {
    /**
     * Not used as is: when the site has no SiteInfo, connect passes it through
     * SecureStorageManager.getInternalDataCleared before giving it to the connection service.
     */
    private static final String DEFAULT_MEDIATION_SERVER = "8XMMCV6yWwCsdDb5evi5X1DEmCjywoCeHGBsO/N0Kcs";
    /**
     * Used by connect, and by setReconnectionAttempt when a negative count is given.
     */
    private static final int RECONNECT_ATTEMPTS = 2;

    /**
     * Creation time in milliseconds; returned by connect and used as the row id in
     * setTydomConnectionState.
     */
    long _id;
    private Site _site;
    /**
     * Kept so onServiceConnected can replay connect once the binding completes.
     */
    private String _password;
    /**
     * True while a connect call waits for the connection service to bind; disconnect clears it so
     * that a binding arriving later is undone.
     */
    private boolean _connectionRequest;

    private int _state;
    private String _error;

    private final Logger log = LoggerFactory.getLogger(ConnectionServiceHelper.class);
    private Context _context;
    private FirebaseAnalytics _firebaseAnalytics;

    // android stuff
    private ContentResolver _contentResolver;
    /**
     * Null until ConnServiceConnection binds and again after cleanup; most methods use it to tell
     * whether the service is reachable.
     */
    private IConnectionService _iConnectionService;
    private ISynchroService _iSynchroService;
    private ConnServiceConnection _connServiceConnection;
    private SyncServiceConnection _syncServiceConnection;
    private TydomRequestManager _requestManager;
    private TydomDataManager _dataManager;

    public ConnectionServiceHelper(Site site, Context context) {
        // The constructor ends by writing STATE_NEW to the row with this id, so the content
        // resolver must be set before that call.
        this._id = Calendar.getInstance().getTimeInMillis();
        this._site = site;
        this._context = context;
        this._firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this._contentResolver = context.getContentResolver();
        this._requestManager = new TydomRequestManager(context, site);
        this._dataManager = new TydomDataManager(context, site, this._requestManager);

        // update state
        setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_NEW, null);
    }

    /**
     * public method needed when an user want to stater reception/emission
     *
     * @return the connection id, or -1 if there is no site
     */
    public long connect(String certificate) {
        if (_site == null)
            return -1l;
        // save password
        this._password = certificate;

        // On the first call this binds the service and returns without connecting; the inner check
        // stops a second bind when connect is called again before the binding completes.
        if (_iConnectionService == null) {
            if (_connServiceConnection == null) {
                // start connection
                Intent intentConnection = new Intent(_context, ConnectionService.class);
                // create connection
                _connServiceConnection = new ConnServiceConnection();
                // start service
                _context.bindService(intentConnection, _connServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            // request pending on connection service
            _connectionRequest = true;
        } else {
            // The mediation server is the site's stored url_mediation when SiteInfo exists,
            // otherwise this default; each goes through a different SecureStorageManager call.
            String mediationServer = DEFAULT_MEDIATION_SERVER;

            SiteInfoManager manager = new SiteInfoManager(_contentResolver);
            SiteInfo info = manager.getSiteInfo(_site);

            if (info != null)
                mediationServer = SecureStorageManager.getUserDataCleared(info.url_mediation());
            else
                mediationServer = SecureStorageManager.getInternalDataCleared(mediationServer);
            // connect
            _iConnectionService.connect(_site.address(), certificate, mediationServer,
                    RECONNECT_ATTEMPTS);
        }
        // binding synchro service
        if (_syncServiceConnection == null && _iSynchroService == null) {
            // start synchronisation
            Intent intentSynchro = new Intent(_context, TydomSynchroService.class);
            // create synchronisation
            _syncServiceConnection = new SyncServiceConnection();
            // start service
            _context.bindService(intentSynchro, _syncServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The same id is returned whether the connection started now or is still pending.
        return _id;
    }

    /**
     * Only clears the pending request and asks the service to disconnect; bindings are released
     * later, when onConnectionState reports DISCONNECTED. If the service was never bound, cleanup
     * happens at once and true is returned.
     */
    public boolean disconnect() {
        // clear pending request
        _connectionRequest = false;
        // service already disconnected
        if (_iConnectionService == null) {
            // set interface to null
            cleanConnectionService();
            // set interface to null
            cleanSyncService();

            return true;
        }
        // disconnection
        if (_site != null)
            return _iConnectionService.disconnect(_site.address());
        else
            return false;
    }

    /**
     * Returns false before the service is bound. Example: nbAttempts -1 becomes 2, while 0 is
     * passed on unchanged.
     */
    public boolean setReconnectionAttempt(int nbAttempts) {
        if (_iConnectionService == null || _site == null)
            return false;
        // set negative value by default
        if (nbAttempts < 0)
            nbAttempts = RECONNECT_ATTEMPTS;
        return _iConnectionService.reconnectionAttempt(_site.address(), nbAttempts);
    }

    /**
     * Returns false until the synchronisation service has bound, which happens only after connect.
     */
    public boolean startSynchro() {
        if (_iSynchroService != null) {
            _iSynchroService.start(_site.address());
            return true;
        }
        return false;
    }

    public boolean synchroInternal() {
        if (_iSynchroService != null) {
            _iSynchroService.synchroInternal(_site.address());
            return true;
        }
        return false;
    }

    /**
     * Registration works before connection; the request manager receives the connection binder
     * only when CONNECTED is reported.
     */
    public long sendRequest(ContentValues url) {
        return _requestManager.registerRequest(url);
    }

    public TydomRequest getRequest(long requestId) {
        return _requestManager.getRequestFromId(requestId);
    }

    public List<TydomRequest> getAllRequests() {
        return _requestManager.getAllRequest();
    }

    public Site getSite() {
        return _site;
    }

    public long getConnectionId() {
        return _id;
    }

    public int getState() {
        return _state;
    }

    public String getError() {
        return _error;
    }

    public int getDiscoveredEndpointsNb() {
        return _requestManager.getDiscoveryManager().getEndpointsNb();
    }

    /**
     * Gives -1 until the synchronisation service is bound.
     */
    public int getAllSynchroState() {
        if (_iSynchroService != null)
            return _iSynchroService.getSynchroAllState(_site.address());
        return -1;
    }

    /**
     * Translates the service's constant into the contract's; an unbound service or an unknown
     * value gives CONNECTION_UNDEFINED.
     */
    public int getConnectionType() {
        if (_iConnectionService == null)
            return TydomContract.TydomConnectionContract.CONNECTION_UNDEFINED;

        switch (_iConnectionService.getConnectionType(_site.address())) {
            case IConnectionService.CONNECTION_LOCAL_JMDNS:
                return TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS;

            case IConnectionService.CONNECTION_LOCAL_NETBIOS:
                return TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS;

            case IConnectionService.CONNECTION_REMOTE:
                return TydomContract.TydomConnectionContract.CONNECTION_REMOTE;

            default:
                return TydomContract.TydomConnectionContract.CONNECTION_UNDEFINED;
        }
    }

    /**
     * Keeps the fields and the stored row in step; only state, plus error when non-null, are
     * written, so a null error leaves the stored error column as it was.
     */
    private void setTydomConnectionState(int state, String error) {
        _state = state;
        _error = error;
        // save in database
        ContentValues values = new ContentValues();
        values.put("state", state);
        if (error != null)
            values.put("error", error);
        _contentResolver.update(TydomContract.TydomConnectionContract.getUriWithId(_id), values,
                null, null);
    }

    @Override
    public void onConnectionState(String address, State state, String... params) {
        // get error
        String error = null;
        // The first extra parameter, when present, is taken as the error text for whatever state
        // follows.
        if (params.length > 0) {
            error = params[0];
        }
        switch (state) {
            case CONNECTING:
                setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_CONNECTING, error);
                break;
            case RECONNECTING:
                setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_RECONNECTING, error);
                break;
            // Both managers get the binder before the row is set to CONNECTED, so the stored state
            // never shows connected while they still lack it.
            case CONNECTED:
                // define connection service to request controller
                _requestManager.setTydomConnectionBinder(_iConnectionService);
                // set connection service to data manager
                _dataManager.setTydomConnectionBinder(_iConnectionService);
                // set connection type
                switch (getConnectionType()) {
                    // Records in analytics which transport the connection uses; an undefined type
                    // records nothing.
                    case TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS:
                        UserProfiling.SetConnectionLocalJmdns(_firebaseAnalytics);
                        break;
                    case TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS:
                        UserProfiling.SetConnectionLocalNetbios(_firebaseAnalytics);
                        break;
                    case TydomContract.TydomConnectionContract.CONNECTION_REMOTE:
                        UserProfiling.SetConnectionRemote(_firebaseAnalytics);
                        break;
                    default:
                        break;
                }
                // set state
                setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_CONNECTED, error);
                break;
            case DISCONNECTING:
                setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_DISCONNECTING, error);
                break;
            // Releases both bindings first, so _iConnectionService is already null when it is
            // handed to the request manager below, which clears its binder.
            case DISCONNECTED:
                // clear internal resources
                cleanConnectionService();
                // clear internal resources
                cleanSyncService();
                // set state
                setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_DISCONNECTED, error);
                // clear service on request controller
                _requestManager.setTydomConnectionBinder(_iConnectionService);
                break;
            default:
                break;
        }
    }

    // service connection connection
    private class ConnServiceConnection implements ServiceConnection {
        /**
         * A null binder is ignored and leaves the pending request as it is.
         */
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder == null)
                return;

            // disconnection pending
            if (!_connectionRequest) {
                // set interface to null
                cleanConnectionService();
                // set interface to null
                cleanSyncService();
                // nothing to do
                return;
            }

            // Reached only while a connect call is pending. The callback is registered before
            // connect is replayed, so the first state events already reach onConnectionState; the
            // replay takes the bound branch because _iConnectionService is now set.
            log.info("Connection service is connected");
            _iConnectionService = (IConnectionService) binder;
            // add listener
            _iConnectionService.addConnectionCallback(_site.address(), ConnectionServiceHelper.this);
            // clear connection request
            _connectionRequest = false;
            // connect
            connect(_password);
        }

        /**
         * The service was lost, so the binding is released, and state 4 records the reason.
         */
        public void onServiceDisconnected(ComponentName className) {
            // The synchronisation binding is released too, since it is only used alongside this
            // connection.
            log.info("Connection service is disconnected");
            // set interface to null
            cleanConnectionService();
            // set interface to null
            cleanSyncService();
            // set state
            setTydomConnectionState(TydomContract.TydomConnectionContract.STATE_DISCONNECTED,
                    "Connection service reset by system");
        }
    }

    // service synchronisation connection
    private class SyncServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            if (binder == null)
                return;
            log.info("Synchronisation service is connected");
            // The site is passed to initialise right after binding; startSynchro and
            // synchroInternal depend on this interface being set.
            _iSynchroService = (ISynchroService) binder;
            _iSynchroService.initialise(_site);
        }

        public void onServiceDisconnected(ComponentName className) {
            log.info("Synchronisation service is disconnected");
            // Clearing both fields lets the next connect bind the service again, as it binds only
            // when both are null.
            _iSynchroService = null;
            _syncServiceConnection = null;
        }
    }

    // clean connecion service iterface
    private void cleanConnectionService() {
        // Can run more than once: it unbinds only while the connection object exists, then nulls
        // the interface either way.
        log.debug("clean connection service");
        // unbind service
        if (_connServiceConnection != null) {
            _context.unbindService(_connServiceConnection);
            _connServiceConnection = null;
        }
        // clear interface
        _iConnectionService = null;
    }

    // clean sync service iterface
    private void cleanSyncService() {
        // Synchronisation for this site is stopped before the service is unbound.
        log.debug("clean sync service");
        // stop synchronisation
        if (_iSynchroService != null && _site != null)
            _iSynchroService.stop(_site.address());
        // synchronisation service connection
        if (_syncServiceConnection != null) {
            _context.unbindService(_syncServiceConnection);
            _syncServiceConnection = null;
        }
        // reset object
        _iSynchroService = null;
    }
}
