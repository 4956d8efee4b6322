/*
 * Adds a WebSocket transport to BaseConnection for subclasses that supply the target.
 * connectWebSocket creates a WebSocketConnectionImpl and hands it WebSocketHandler. When the
 * handler gets an established message, it takes the socket from the impl, registers this object as
 * its data callback and reports CONNECTED; any other message clears the socket and reports
 * DISCONNECTED. Incoming buffers are copied into byte arrays for the inherited callback. The
 * handler is the only place _webSocket is assigned, so sendData does nothing until CONNECTED.
 */
package com.telletor.tydom.core.io.connection.websocket;

import android.os.Handler;
import android.os.Message;

import com.telletor.tydom.core.io.connection.BaseConnection;
import com.telletor.tydom.core.io.connection.ConnectionContext;
import com.telletor.tydom.core.io.connection.IConnection;
import com.telletor.tydom.core.io.connection.impl.LocaleConnection;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base connection that connects to a websocket. It is reused by LocaleConnection and
 * RemoteConnection
 */
public abstract class WebSocketConnection extends BaseConnection implements DataCallback
{

    /**
     * Compared with Message.arg1 in WebSocketHandler; any other arg1, including WEBSOCKET_FAILURE,
     * is handled as a failure.
     */
    public static final int WEBSOCKET_ESTABLISHED = 0;

    public static final int WEBSOCKET_FAILURE = 1;

    private final Logger log = LoggerFactory.getLogger(WebSocketConnection.class);

    private WebSocket _webSocket;

    private WebSocketConnectionImpl _webSocketConnectionImpl;

    private String _address;

    /**
     * Created with the instance, so the implicit Handler constructor binds it to the Looper of the
     * constructing thread, where handleMessage runs; constructing on a thread without a Looper
     * throws.
     */
    private WebSocketHandler _webSocketHandler = new WebSocketHandler(this);

    public WebSocketConnection(int connectionIndex, ConnectionContext connectionContext, Handler connectionHandler)
    {
        super(connectionIndex, connectionContext, connectionHandler);
    }

    /**
     * The address is kept for getWebSocketServer, and retry is passed through unchanged. The
     * outcome arrives later as a message on _webSocketHandler, not as a return value.
     */
    public void connectWebSocket(String login, String password, String address, boolean wss, boolean retry)
    {
        super.connect();
        log.debug("websocket is connecting to {}", address);
        _address = address;
        _webSocketConnectionImpl = new WebSocketConnectionImpl(login, password, address, wss);
        _webSocketConnectionImpl.connectWebSocket(_webSocketHandler, retry);
    }

    /**
     * With no impl yet, DISCONNECTED is sent directly so listeners still receive a final state.
     */
    public void disconnectWebSocket()
    {
        if (_webSocketConnectionImpl != null)
        {
            log.debug("websocket is disconnecting");
            super.disconnect();
            _webSocketConnectionImpl.close();
        }
        else
        {
            sendMessage(IConnection.State.DISCONNECTED);
        }
    }

    @Override
    public void sendData(byte[] data)
    {
        // Data sent before CONNECTED, or after a failure, is dropped without notice.
        if (_webSocket != null)
        {
            _webSocket.send(data);
        }
    }

    @Override
    public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList)
    {
        if (_callback == null)
        {
            // onDataAvailable may be called before connect, while _callback is still null
            return;
        }

        try
        {
            // Each buffer is copied into its own array and delivered separately, so one
            // notification can reach the callback as several calls.
            for (ByteBuffer buffer : byteBufferList.getAllArray())
            {
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                _callback.onDataAvailable(data);
            }

        }
        catch (Exception e)
        {
            // Exceptions from the callback are logged and swallowed so they do not reach the
            // WebSocket library, and the rest of that list is skipped.
            log.error("error while parsing data from websocket:", e);
        }
    }

    public String getWebSocketServer()
    {
        return _address;
    }

    /**
     * Null until connectWebSocket has created the impl.
     */
    public String getWebSocketPort()
    {
        if (_webSocketConnectionImpl != null)
        {
            return _webSocketConnectionImpl.getPort();
        }
        return null;
    }

    /**
     * Static, with a weak reference, so pending messages do not keep a discarded connection alive;
     * messages that arrive after it is collected are ignored.
     */
    static class WebSocketHandler extends Handler
    {
        private final WeakReference<WebSocketConnection> _weakWebSocketConnection;

        WebSocketHandler(WebSocketConnection connection)
        {
            _weakWebSocketConnection = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg)
        {
            WebSocketConnection socketConnection = _weakWebSocketConnection.get();
            if (socketConnection != null)
            {
                if (msg.arg1 == WEBSOCKET_ESTABLISHED)
                {
                    socketConnection.log.debug("***************************************");
                    if (socketConnection instanceof LocaleConnection)
                    {
                        socketConnection.log.info("Locale connection is established");
                    }
                    else
                    {
                        socketConnection.log.info("Remote connection is established");
                    }
                    socketConnection.log.debug("***************************************");
                    // Relies on connectWebSocket having set _webSocketConnectionImpl before this
                    // message arrives; registering as data callback routes incoming data to
                    // onDataAvailable.
                    socketConnection._webSocket = socketConnection._webSocketConnectionImpl.getWebSocket();
                    socketConnection._webSocket.setDataCallback(socketConnection);
                    socketConnection.sendMessage(IConnection.State.CONNECTED);
                }
                else
                {
                    socketConnection._webSocket = null;
                    socketConnection.sendMessage(IConnection.State.DISCONNECTED);
                }
            }
        }
    }

}
