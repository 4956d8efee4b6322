package com.google.android.exoplayer;

/**
 * Stand-in for ExoPlayer 1.x (r1), which Maven Central does not serve: the playback state constant
 * the app reads, with r1's value.
 */
public interface ExoPlayer {
    int STATE_READY = 4;
}
