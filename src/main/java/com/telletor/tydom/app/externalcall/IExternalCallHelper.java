package com.telletor.tydom.app.externalcall;

import android.content.ComponentName;

/**
 * external caller helper contract
 */
public interface IExternalCallHelper {

	/**
	 * update theme
	 */
	void updateThemeFromCaller();

	/**
	 * get caller package
	 */
	ComponentName callerPackage();

	/**
	 * call form external package
	 */
	boolean startFormExternalPackage();

	/**
	 * start external session
	 */
	void createExternalSession();

	/**
	 * release external Session
	 */
	void releaseExternalSession();
}
