package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' status (served only from Google's Maven repository): the result type
 * of the location stand-in's calls.
 */
public final class Status {
}
