/*
 * BaseConnection that performs no I/O: prepare, connect and disconnect run the base step and then
 * immediately report PREPARED, CONNECTED or DISCONNECTED.
 */
package com.telletor.tydom.core.io.connection.impl;

import android.os.Handler;

import com.telletor.tydom.core.io.connection.BaseConnection;
import com.telletor.tydom.core.io.connection.ConnectionContext;
import com.telletor.tydom.core.io.connection.IConnection;

public class StubConnection extends BaseConnection
{

    public StubConnection(int connectionIndex, ConnectionContext connectionContext, Handler connectionHandler)
    {
        super(connectionIndex, connectionContext, connectionHandler);
    }

    @Override
    public void prepare()
    {
        super.prepare();
        sendMessage(IConnection.State.PREPARED);
    }

    @Override
    public void connect()
    {
        super.connect();
        sendMessage(IConnection.State.CONNECTED);
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        sendMessage(IConnection.State.DISCONNECTED);
    }

    /**
     * Outgoing data is discarded.
     */
    @Override
    public void sendData(byte[] data)
    {

    }

}
