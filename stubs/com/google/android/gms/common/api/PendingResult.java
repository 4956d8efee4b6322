package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending result (served only from Google's Maven repository): what
 * the location stand-in's calls return; nobody reads it.
 */
public class PendingResult<R> {
}
