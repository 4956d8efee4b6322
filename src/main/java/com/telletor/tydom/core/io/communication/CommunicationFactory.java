/*
 * Picks the ICommunication implementation that matches the runtime type of a connection and hands
 * it the callback that will receive results.
 */
package com.telletor.tydom.core.io.communication;

import com.telletor.tydom.core.io.communication.stub.StubCommunication;
import com.telletor.tydom.core.io.communication.websocket.CommunicationWebSocket;
import com.telletor.tydom.core.io.connection.IConnection;
import com.telletor.tydom.core.io.connection.impl.LocaleConnection;
import com.telletor.tydom.core.io.connection.impl.RemoteConnection;
import com.telletor.tydom.core.io.connection.impl.StubConnection;
import com.telletor.tydom.core.io.connection.websocket.WebSocketConnection;

public class CommunicationFactory {
    public ICommunication getCommunication(IConnection connection, IMessageCallback messageCallback) {

        // Remote and locale connections share the WebSocket implementation, and the boolean passed
        // is true only for remote. Both branches cast to WebSocketConnection, so a connection of
        // either type must also be one.
        if (connection instanceof RemoteConnection) {
            return new CommunicationWebSocket((WebSocketConnection) connection, messageCallback, true);
        }

        if (connection instanceof LocaleConnection) {
            return new CommunicationWebSocket((WebSocketConnection) connection, messageCallback, false);
        }

        if(connection instanceof StubConnection){
            return new StubCommunication((StubConnection) connection, messageCallback);
        }

        // Any other connection type, and null, gives null, so callers must check the result.
        return null;
    }
}
