/*
 * Races the local connection and, when configured, the remote one to the gateway, and keeps the
 * first that connects. connect() creates the candidates and prepares them in priority order. Each
 * candidate reports state changes to the shared Handler, which drops failed candidates, connects
 * the head of the list once it is PREPARED, and trims the list when one connects. A ping through
 * CheckConnection confirms the link before onTydomConnected fires. A failed ping or an emptied
 * list leads to disconnect or onTydomDisconnected.
 */
package com.telletor.tydom.core.io.connection;

import android.os.Handler;
import android.os.Message;

import com.telletor.tydom.core.io.communication.CommunicationFactory;
import com.telletor.tydom.core.io.communication.ICommunication;
import com.telletor.tydom.core.io.communication.IMessageCallback;
import com.telletor.tydom.core.io.connection.impl.LocaleConnection;
import com.telletor.tydom.core.io.connection.impl.RemoteConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

    /**
     * The lower value sorts first, so the local connection is tried before the remote one.
     */
    private static final int PRIORITY_LOCAL = 1;
    private static final int PRIORITY_REMOTE = 2;
    private final Logger log = LoggerFactory.getLogger(ConnectionManager.class);
    private IConnectionCallback _callback;
    private ArrayList<IConnection> _connectionsList = new ArrayList<>();

    /**
     * A Handler built with only a callback is bound to the looper of the thread that constructs
     * this manager, so every state message is handled there.
     */
    private Handler _handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            synchronized (_connectionsList) {
                if (_connectionsList.size() == 0) {
                    log.error("Connection list is empty, ignore state");
                    return true;
                }
                IConnection connection = (IConnection) msg.obj;
                IConnection.State state = connection.getState();

                log.debug("receive handler for {}", connection);
                // A failed candidate is removed. Once none remain, the ping check stops and the
                // caller is told; otherwise control falls through to try the new head.
                if (state == IConnection.State.DISCONNECTED) {
                    _connectionsList.remove(connection);
                    if (_connectionsList.size() == 0) {
                        _checkConnection.stopCheck();
                        _callback.onTydomDisconnected("TODO");
                        return true;
                    }
                } else if (state == IConnection.State.CONNECTED) {
                    // Remove all connections but the first
                    while (_connectionsList.size() > 1) {
                        // Only the head is ever told to connect, so the CONNECTED report is taken
                        // to come from index 0, and the other candidates are dropped from the
                        // list.
                        _connectionsList.remove(1);
                    }
                    _checkConnection.runCheck(_connectionsList.get(0));
                    return true;
                }

                // Example: local is at the head, fails discovery and is removed. If remote has
                // already reported PREPARED, it is connected now; otherwise its own PREPARED
                // message reaches this check later. A remote that is PREPARED while local is still
                // preparing waits.
                if (_connectionsList.get(0).getState() == IConnection.State.PREPARED) {
                    _connectionsList.get(0).connect();
                }

                return true;
            }
        }
    });

    private CheckConnection _checkConnection = new CheckConnection();

    public void setCallback(IConnectionCallback callback) {
        _callback = callback;
    }

    public void connect(ConnectionContext context) {
        synchronized (_connectionsList) {
            if (_connectionsList.size() > 0) {
                log.warn("Connection already done");
                return;
            }

            log.debug("receive connect request");
            // Prepare connections
            log.debug("add locale to list of possible connections");
            LocaleConnection localConnection = new LocaleConnection(PRIORITY_LOCAL, context, _handler);
            _connectionsList.add(localConnection);
            // The remote candidate is added only when a mediation server string longer than ten
            // characters is present.
            if (context.mediationServer() != null && context.mediationServer().length() > 10) {
                log.debug("add remote to list of possible connections");
                RemoteConnection remoteConnection = new RemoteConnection(PRIORITY_REMOTE, context, _handler);
                _connectionsList.add(remoteConnection);
            }
            if (_connectionsList.size() > 0) {
                Collections.sort(_connectionsList, new Comparator<IConnection>() {
                    @Override
                    public int compare(IConnection o1, IConnection o2) {
                        return o1.getPriority() - o2.getPriority();
                    }
                });
                for (IConnection connection : _connectionsList) {
                    connection.prepare();
                }
            } else {
                _callback.onTydomDisconnected("no available connection");
            }
        }
    }

    public void disconnect() {
        // Connections are not removed here; they leave the list only when they post DISCONNECTED
        // to the Handler.
        _checkConnection.stopCheck();
        synchronized (_connectionsList) {
            log.debug("receive disconnect request");
            for (IConnection connection : _connectionsList) {
                connection.disconnect();
            }
        }
    }


    public IConnection getCurrentConnection() {
        synchronized (_connectionsList) {
            // Returns null while two candidates are still racing, or while the single survivor has
            // not yet reached CONNECTED.
            if (_connectionsList.size() == 1) {
                IConnection connection = _connectionsList.get(0);
                if (connection.getState() == IConnection.State.CONNECTED) {
                    return connection;
                }
            }
            return null;
        }
    }


    /**
     * Confirms a connected link with one ping. Responses are matched by transaction id, so replies
     * to other requests are ignored.
     */
    private class CheckConnection implements IMessageCallback {
        private ICommunication _communication;
        private String _id;
        private Handler _handler = new Handler();

        public void runCheck(IConnection connection) {
            stopCheck();
            if (connection == null) {
                return;
            }
            CommunicationFactory factory = new CommunicationFactory();
            _communication = factory.getCommunication(connection, this);
            // The current time in milliseconds serves as the transaction id of this ping.
            _id = String.valueOf(Calendar.getInstance().getTimeInMillis());
            log.info("Check connection...");
            _communication.getPing(_id);
        }

        public void stopCheck() {
            if (_communication != null) {
                _communication.stop();
                _communication = null;
            }
        }

        @Override
        public void onMessage(String transactionId, String method, String uri, String stringBody) {

        }

        @Override
        public void onRequestSuccess(String transactionId, String uri, int statusCode, String stringBody) {
            if (transactionId == null || !transactionId.equals(_id)) {
                return;
            }

            log.info("Connection ok");
            stopCheck();
            // The success callback is posted to a Handler bound to the looper of the thread that
            // created the manager, rather than being called directly here.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    _callback.onTydomConnected();
                }
            });
        }

        @Override
        public void onRequestError(String transactionId, String uri, int statusCode, String stringBody) {
            if (transactionId == null || !transactionId.equals(_id)) {
                return;
            }

            log.error("Connection fails, no response for ping");
            // Calls the enclosing ConnectionManager.disconnect(), because this class has no
            // disconnect method of its own.
            disconnect();
        }
    }

}
