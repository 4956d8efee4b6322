package com.telletor.tydom.app.externalcall.impl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Detects an external launch from the activity intent when built, and paints the status bar black
 * while such a session is active.
 */
public class NestorCallHelper extends BaseCallHelper {

	private Activity targetActivity;
    private boolean startFromExternal;

    public NestorCallHelper( Activity activity ) {
		super( activity );
		// Must stay before checkIntent, which reads the activity intent and window.
		if ( activity == null ) {
			throw new IllegalArgumentException( "activity must not null !" );
		}
        this.targetActivity = activity;
		// Runs in the constructor, so an external launch is stored in preferences as soon as the
		// helper is built.
		checkIntent();
	}

	/**
	 * check in intent if he is call from external package
	 */
	@Override
	protected void checkIntent() {
		//check if he is launch from External Package
		Intent intent = targetActivity.getIntent();

        if ("com.telletor.tydom.EXTERNAL_LAUNCH".equals(intent.getAction()) ||
                "com.telletor.tydom.EXTERNAL_LAUNCH".equals(intent.getAction())) {
            //initialize external session
            this.startFromExternal = true;
            //defined caller (not really implemented)
            caller = new ComponentName( "com.trecobat.nestor", "" );
            //add information in preference
            createExternalSession();
            //change the color
            changeStatusBarColor();
        }

        // Also true for a session stored by an earlier launch, so later screens opened without the
        // action keep the caller and the black bar until releaseExternalSession.
        if (checkSession()) {
            //defined caller (not really implemented)
            caller = new ComponentName( "com.trecobat.nestor", "" );
            //change the color
            changeStatusBarColor();
        }
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists from API 21 and needs the system bar background flag to show;
        // older devices keep their theme.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = targetActivity.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( Color.BLACK );
        }
    }

    /**
	 * update theme if is call from external
	 */
	@Override
	public void updateThemeFromCaller() {
		//check the important
		if ( startFormExternalPackage() ) {
			changeStatusBarColor();
		}
	}

	/**
	 * if lunch from door is nestor
	 * if you want exactly the source check inside "caller" attributes
	 */
	@Override
	public boolean startFormExternalPackage() {
		// True for this launch or for any session still stored in preferences.
		return ( startFromExternal || checkSession() );
	}
}
