/*
 * Listener that a connection stores through registerDataCallback to receive incoming bytes.
 */
package com.telletor.tydom.core.io.connection;

public interface IDataCallback {
    void onDataAvailable(byte[] data);
}
