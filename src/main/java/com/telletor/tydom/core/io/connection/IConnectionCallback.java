/*
 * Notified by the connection manager when the gateway link is confirmed or lost.
 */
package com.telletor.tydom.core.io.connection;

public interface IConnectionCallback
{
    void onTydomConnected();

    void onTydomDisconnected(String errorMessage);
}
