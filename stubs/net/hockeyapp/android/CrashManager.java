package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for the HockeyApp SDK (service retired, not served by Maven Central): registering does
 * nothing.
 */
public class CrashManager {

    public static void register(Context context) {
    }
}
