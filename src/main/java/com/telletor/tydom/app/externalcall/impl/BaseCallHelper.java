package com.telletor.tydom.app.externalcall.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.telletor.tydom.app.externalcall.IExternalCallHelper;

/**
 * base caller helper is use to check
 * where he is launch from
 */
public abstract class BaseCallHelper implements IExternalCallHelper {

	//folder
	private static String EXTERNAL_PREFERENCE = "EXTERNAL_CALL_SESSION";
	//key
	private static String EXTERNAL_SESSION = "EXTERNAL_SESSION";
	//caller key
	private static String EXTERNAL_CALLER = "ETERNAL_CALLER";
	//context
	private Context baseContext;

	//caller info
	protected ComponentName caller;

	/**
	 * The context is kept for every preference access; the session lives in a private preferences
	 * file, so it outlives this helper and is seen by every helper in the app.
	 */
	public BaseCallHelper( Context context ) {
		baseContext = context;
	}

	/**
	 * get caller
	 */
	@Override
	public ComponentName callerPackage() {
		// Null until a subclass sets it; createExternalSession reads its package name, so it must
		// be set before that call.
		return caller;
	}

	/**
	 * create external session
	 */
	@Override
	public void createExternalSession() {
		//get preference
		SharedPreferences.Editor editor = baseContext.getSharedPreferences( EXTERNAL_PREFERENCE, Context.MODE_PRIVATE ).edit();
		//fill
		editor.putBoolean( EXTERNAL_SESSION, true )
				.commit();
		//fill
		editor.putString( EXTERNAL_CALLER, caller.getPackageName() );
		//write
		editor.commit();
	}

	/**
	 * release external session
	 */
	@Override
	public void releaseExternalSession() {
		//get preference
		SharedPreferences.Editor editor = baseContext.getSharedPreferences( EXTERNAL_PREFERENCE, Context.MODE_PRIVATE ).edit();
		//reset
		editor.putBoolean( EXTERNAL_SESSION, false )
				.commit();
		//remove
		editor.remove( EXTERNAL_CALLER );
		//write
		editor.commit();
	}

	/**
	 * check for external session
	 *
	 * @return is external session exist
	 */
	protected boolean checkSession() {
		//get preference
		SharedPreferences externalPreference = baseContext.getSharedPreferences( EXTERNAL_PREFERENCE, Context.MODE_PRIVATE );
		// False when nothing was ever written, so a fresh install has no external session;
		// releaseExternalSession puts it back to false.
		return externalPreference.getBoolean( EXTERNAL_SESSION, false );
	}

	/**
	 * check intent
	 * in each implementation the caller package is different
	 * and can be getting form different way
	 */
	protected abstract void checkIntent();
}
