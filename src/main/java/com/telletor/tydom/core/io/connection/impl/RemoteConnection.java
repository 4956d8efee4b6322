/*
 * Reaches the device through a mediation server over WebSocket, using the context's address as
 * login together with its password. prepare needs no discovery and reports PREPARED immediately.
 * connect opens the socket with wss on and retry off, and disconnect closes it through the
 * inherited WebSocket logic.
 */
package com.telletor.tydom.core.io.connection.impl;

import android.os.Handler;

import com.telletor.tydom.core.io.connection.ConnectionContext;
import com.telletor.tydom.core.io.connection.IConnection;
import com.telletor.tydom.core.io.connection.websocket.WebSocketConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteConnection extends WebSocketConnection
{

    private final Logger log = LoggerFactory.getLogger(RemoteConnection.class);

    private String _login;

    private String _password;

    private String _mediationServer;

    public RemoteConnection(int connectionIndex, ConnectionContext connectionContext, Handler connectionHandler)
    {
        super(connectionIndex, connectionContext, connectionHandler);
        _login = connectionContext.address();
        _password = connectionContext.password();
        _mediationServer = connectionContext.mediationServer();
    }

    @Override
    public void prepare()
    {
        super.prepare();
        log.debug("prepare remote connection");
        sendMessage(IConnection.State.PREPARED);
    }

    @Override
    public void connect()
    {
        super.connect();
        // Arguments follow connectWebSocket's order: login, password, address, wss, retry.
        connectWebSocket(_login, _password, _mediationServer, true, false);
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        disconnectWebSocket();
    }

}
