package com.telletor.tydom.core.io.connection;

public interface IConnection {

    /**
     * Register callback
     *
     * @param callback
     */
    void registerDataCallback(IDataCallback callback);

    /**
     * Prepare connection data sources
     */
    void prepare();

    /**
     * Connect to source
     */
    void connect();

    /**
     * Disconnect if needed
     */
    void disconnect();

    /**
     * Send data
     *
     * @param data
     */
    void sendData(byte[] data);

    /**
     * get priority
     *
     * @return
     */
    int getPriority();

    /**
     * Get context
     *
     * @return
     */
    ConnectionContext getContext();

    /**
     * Get state
     *
     * @return
     */
    State getState();

    enum State {
        IDLE,
        PREPARING,
        PREPARED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }
}
