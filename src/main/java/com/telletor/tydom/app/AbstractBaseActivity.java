/*
 * Base activity that, on every resume, clears the requested orientation on tablets running below
 * Android O and reports user interaction to TydomApplication.
 */
package com.telletor.tydom.app;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class AbstractBaseActivity extends AppCompatActivity {

    private TydomApplication mApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isOnTablet(getApplicationContext())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
        // The application object is looked up once and cached.
        if (mApplication == null)
            mApplication = (TydomApplication) getApplication();
        mApplication.onUserInteraction();
    }

    @Override
    public void onUserInteraction() {
        // Forwards to the application instance that onResume cached in mApplication.
        mApplication.onUserInteraction();
    }
}
