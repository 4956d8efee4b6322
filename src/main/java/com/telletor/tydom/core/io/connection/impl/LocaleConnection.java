/*
 * Local-network connection to the gateway. prepare() starts JmDNS and NetBIOS discovery together,
 * and the first protocol to find an IP address fixes the address, security flag and connection
 * type, then reports PREPARED. Once both protocols have answered, the analytics profile records
 * which ones succeeded; if neither did, the connection reports DISCONNECTED. connect() opens the
 * WebSocket to the discovered address. It reports DISCONNECTED instead when there is no address or
 * a disconnect came first.
 */
package com.telletor.tydom.core.io.connection.impl;

import android.os.Handler;

import com.telletor.tydom.core.io.connection.ConnectionContext;
import com.telletor.tydom.core.io.connection.IConnection;
import com.telletor.tydom.core.io.connection.websocket.WebSocketConnection;
import com.telletor.tydom.core.service.connection.IConnectionService;
import com.telletor.tydom.core.utils.UserProfiling;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleConnection extends WebSocketConnection {

    /**
     * The number of discovery protocols that prepare() starts; both successes and errors count
     * toward it.
     */
    private static final int PROTOCOL_NUMBER = 2;
    private final Logger log = LoggerFactory.getLogger(LocaleConnection.class);
    private JmdnsProtocol _jmdnsProtocol;
    private NetbiosProtocol _netbiosProtocol;
    private boolean _isDisconnected;
    private boolean _isSuccess;
    private int _responseCount;
    private int _connectionType;
    private String _ipAddress;
    private boolean _isSecure;
    private boolean _isJmdnsProtocolSuccessful;
    private boolean _isNetbiosProtocolSuccessful;

    public LocaleConnection(int priority, ConnectionContext connectionContext, Handler handler) {
        super(priority, connectionContext, handler);
        _jmdnsProtocol = new JmdnsProtocol(connectionContext.context(), connectionContext.address(), new LocalCallback() {
            @Override
            public void onSuccess(String ipAddress, boolean isSecure) {
                log.debug("Local JMDNS got the ip address: {}", ipAddress);
                _isJmdnsProtocolSuccessful = true;
                manageSuccessfulResponse(ipAddress, isSecure, IConnectionService.CONNECTION_LOCAL_JMDNS);
            }

            @Override
            public void onError(String msg) {
                log.debug("Local JMDNS didn't get the ip address: {}", msg);
                _isJmdnsProtocolSuccessful = false;
                manageErrorResponse();
            }
        });
        _netbiosProtocol = new NetbiosProtocol(connectionContext.context(), connectionContext.address(), new LocalCallback() {
            @Override
            public void onSuccess(String ipAddress, boolean isSecure) {
                log.debug("Local netbios got the ip address: {}", ipAddress);
                _isNetbiosProtocolSuccessful = true;
                manageSuccessfulResponse(ipAddress, isSecure, IConnectionService.CONNECTION_LOCAL_NETBIOS);
            }

            @Override
            public void onError(String msg) {
                log.debug("Local netbios didn't get the ip address: {}", msg);
                _isNetbiosProtocolSuccessful = false;
                manageErrorResponse();
            }
        });
    }

    /**
     * Synchronized so that answers from the two protocols update the count and the first-result
     * fields one at a time. Example: JmDNS succeeds first (count 1, PREPARED sent), then NetBIOS
     * succeeds (count 2, result ignored, stats recorded as both).
     */
    private synchronized void manageSuccessfulResponse(String ipAddress, boolean isSecure, int connectionType) {
        _responseCount++;
        // Get fastest response
        if (!_isSuccess) {
            _isSuccess = true;
            _connectionType = connectionType;
            _ipAddress = ipAddress;
            _isSecure = isSecure;
            sendMessage(IConnection.State.PREPARED);
        }
        if (_responseCount == PROTOCOL_NUMBER) {
            firebaseStats();
        }
    }

    /**
     * Failure is reported only after both protocols have answered and none succeeded; an earlier
     * error just waits for the other protocol.
     */
    private synchronized void manageErrorResponse() {
        _responseCount++;
        if (_responseCount == PROTOCOL_NUMBER) {
            if (!_isSuccess) {
                sendMessage(IConnection.State.DISCONNECTED);
            }
            firebaseStats();
        }
    }

    private void firebaseStats() {
        // When both protocols failed, no branch matches and nothing is recorded.
        if (_isJmdnsProtocolSuccessful && _isNetbiosProtocolSuccessful) {
            UserProfiling.SetConnectionProtocolAll(getFirebaseAnalytics());
        } else if (!_isJmdnsProtocolSuccessful && _isNetbiosProtocolSuccessful) {
            UserProfiling.SetConnectionProtocolNetbiosOnly(getFirebaseAnalytics());
        } else if (_isJmdnsProtocolSuccessful && !_isNetbiosProtocolSuccessful) {
            UserProfiling.SetConnectionProtocolJmdnsOnly(getFirebaseAnalytics());
        }
    }

    @Override
    public void prepare() {
        super.prepare();
        // Only the type is reset here. The counters and flags start fresh because
        // ConnectionManager builds a new instance on each connect request.
        _connectionType = IConnectionService.CONNECTION_UNDEFINED;
        _jmdnsProtocol.prepare();
        _netbiosProtocol.prepare();
    }

    @Override
    public void connect() {
        // Set by disconnect(), possibly while discovery was still running; in that case the
        // connection reports DISCONNECTED instead of opening a socket.
        if (_isDisconnected) {
            sendMessage(IConnection.State.DISCONNECTED);
            return;
        }
        super.connect();
        if (_ipAddress != null) {
            connectWebSocket(getContext().address(), getContext().password(), _ipAddress, _isSecure, true);
        } else {
            // Reached when connect() is called before any protocol has succeeded.
            sendMessage(IConnection.State.DISCONNECTED);
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // Recorded so that a connect() arriving after this call ends immediately in DISCONNECTED.
        _isDisconnected = true;
        disconnectWebSocket();
    }

    /**
     * One of the IConnectionService connection constants; it is CONNECTION_UNDEFINED until a
     * protocol succeeds.
     */
    public int getConnectionType() {
        return _connectionType;
    }

    public interface LocalCallback {
        void onSuccess(String ipAddress, boolean isSecure);

        void onError(String msg);
    }

}
