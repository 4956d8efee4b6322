/*
 * Sets up the process: it resets the StrictMode VM policy, enables vector resources, and tracks
 * screen on and off with a receiver. Unless the police string is "system", it also swaps
 * Typeface.MONOSPACE for an asset font through reflection. onUserInteraction starts a 10-second
 * polling loop on the main Handler. The loop disconnects the Tydom connection once the screen is
 * off or more than two minutes have passed since the last interaction. The loop, the interaction
 * time and the screen flag share state through three fields.
 */
package com.telletor.tydom.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.contract.TydomContract;

import java.lang.reflect.Field;

public class TydomApplication extends MultiDexApplication {
    /**
     * 2 × 60 × 1000 = 120000 ms of inactivity before disconnecting.
     */
    private static final int INACTIVITY_TIMEOUT = 2 * 60 * 1000;
    /**
     * Interval of 10000 ms between inactivity checks.
     */
    private static final int POOLING_TIMEOUT = 10 * 1000;

    private ScreenReceiver mScreenReceiver;

    /**
     * Bound to the looper of the thread that creates the application, so the posted checks run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    private long mLastInteractionTime;
    private boolean mIsStartTracking;
    private boolean mIsScreenOff;

    @Override
    public void onCreate() {
        super.onCreate();

        // Reset VM policy to an empty one
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        mScreenReceiver = new ScreenReceiver();
        mScreenReceiver.startReceiver();

        // Set custom police
        try {
            // Test if specific police is selected
            String customMonospace = getString(R.string.police);
            if (customMonospace.equalsIgnoreCase("system")) {
                // A case-insensitive match of "system" keeps the platform font. The receiver is
                // registered before this return, so it is registered either way.
                return;
            }
            // Get default monospace field object
            final Field defaultFont = Typeface.class.getDeclaredField("MONOSPACE");
            defaultFont.setAccessible(true);
            // Load custom font from assets.
            Typeface defaultTypeface = Typeface.createFromAsset(getAssets(), customMonospace);
            // Fill new value
            defaultFont.set(null, defaultTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        mScreenReceiver.stopReceiver();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files load before onCreate runs.
        MultiDex.install(this);
    }

    public void onUserInteraction() {
        // Only the first interaction after tracking stops schedules a check, so one polling loop
        // runs at a time; later calls only refresh the timestamp.
        if (!mIsStartTracking) {
            mIsStartTracking = true;

            // Start pooling
            mHandler.postDelayed(new UserInteractionRunnable(), POOLING_TIMEOUT);
        }

        mLastInteractionTime = System.currentTimeMillis();
    }

    public void disconnect() {
        // A fresh view model is built for each call, and disconnect is sent only when its state is
        // connected.
        ConnectionViewModel _connectionViewModel = new ConnectionViewModel(getApplicationContext());

        // 2: connected
        if (_connectionViewModel.getState() == TydomContract.TydomConnectionContract.STATE_CONNECTED) {
            _connectionViewModel.disconnect();
        }
    }

    /**
     * Returns the milliseconds elapsed since the last interaction, not a timestamp.
     */
    private long getLastInteractionTime() {
        return System.currentTimeMillis() - mLastInteractionTime;
    }

    private class UserInteractionRunnable implements Runnable {
        @Override
        public void run() {
            // For an interaction at 0 s, checks run at 10 s, 20 s and so on; at 120 s the elapsed
            // 120000 is not greater than the limit, so the loop disconnects at 130 s. Clearing
            // mIsStartTracking lets the next interaction restart the loop.
            if (mIsScreenOff || getLastInteractionTime() > INACTIVITY_TIMEOUT) {
                // Reset user interaction
                mIsStartTracking = false;
                disconnect();
            } else {
                // Each pass posts a new runnable, which keeps the loop going until a disconnect
                // ends it.
                mHandler.postDelayed(new UserInteractionRunnable(), POOLING_TIMEOUT);
            }
        }
    }

    // Add a broadcast receiver to track if screen is off
    private class ScreenReceiver extends BroadcastReceiver {
        protected void startReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(this, filter);
        }

        protected void stopReceiver() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action leaves the flag unchanged.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mIsScreenOff = true;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                mIsScreenOff = false;
            }
        }
    }

    public static void applyStrictMode() {
    }
}
