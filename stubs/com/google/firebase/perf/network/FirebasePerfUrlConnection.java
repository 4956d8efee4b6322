package com.google.firebase.perf.network;

import java.io.IOException;

/**
 * Stand-in for Firebase Performance Monitoring (served only from Google's Maven repository):
 * no monitoring, the connection is returned as it is.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
