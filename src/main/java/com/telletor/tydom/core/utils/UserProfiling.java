/*
 * Logs Firebase Analytics events with no parameters. addEvent sends any name the caller gives,
 * while each Set method sends one fixed name from the constants below. The Set methods catch
 * NullPointerException, so a null FirebaseAnalytics makes them do nothing; addEvent lets the
 * exception propagate.
 */
package com.telletor.tydom.core.utils;

import com.google.firebase.analytics.FirebaseAnalytics;

public class UserProfiling {

    /**
     * These are the event names passed to logEvent. All of them except NO_DEVICE_IN_META are
     * private, so outside code can send them only through the matching Set method.
     */
    private static final String CONNECTION_LOCAL_NETBIOS = "connection_local_netbios";
    private static final String CONNECTION_LOCAL_JMDNS = "connection_local_jmdns";
    private static final String CONNECTION_REMOTE = "connection_remote";
    private static final String CONNECTION_PROTOCOL_NETBIOS_ONLY = "connection_protocol_netbios_only";
    private static final String CONNECTION_PROTOCOL_JMDNS_ONLY = "connection_protocol_jmdns_only";
    private static final String CONNECTION_PROTOCOL_ALL = "connection_protocol_all";
    public static final String NO_DEVICE_IN_META = "no_device_in_meta";

    public static void addEvent(FirebaseAnalytics firebaseAnalytics, String which_time) {
        // which_time is passed straight through as the event name, without any check.
        firebaseAnalytics.logEvent(which_time , null);
    }

    public static void SetConnectionLocalNetbios(FirebaseAnalytics firebaseAnalytics) {
        // Any NullPointerException thrown inside the call is also swallowed, not only one caused
        // by a null argument.
        try {
            firebaseAnalytics.logEvent(CONNECTION_LOCAL_NETBIOS , null);
        } catch (NullPointerException e) {}
    }

    public static void SetConnectionLocalJmdns(FirebaseAnalytics firebaseAnalytics) {
        try {
            firebaseAnalytics.logEvent(CONNECTION_LOCAL_JMDNS , null);
        } catch (NullPointerException e) {}
    }

    public static void SetConnectionRemote(FirebaseAnalytics firebaseAnalytics) {
        try {
            firebaseAnalytics.logEvent(CONNECTION_REMOTE , null);
        } catch (NullPointerException e) {}
    }

    public static void SetConnectionProtocolNetbiosOnly(FirebaseAnalytics firebaseAnalytics) {
        try {
            firebaseAnalytics.logEvent(CONNECTION_PROTOCOL_NETBIOS_ONLY , null);
        } catch (NullPointerException e) {}
    }

    public static void SetConnectionProtocolJmdnsOnly(FirebaseAnalytics firebaseAnalytics) {
        try {
            firebaseAnalytics.logEvent(CONNECTION_PROTOCOL_JMDNS_ONLY , null);
        } catch (NullPointerException e) {}
    }

    public static void SetConnectionProtocolAll(FirebaseAnalytics firebaseAnalytics) {
        try {
            firebaseAnalytics.logEvent(CONNECTION_PROTOCOL_ALL , null);
        } catch (NullPointerException e) {}
    }
}
