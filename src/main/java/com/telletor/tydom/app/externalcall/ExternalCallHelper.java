package com.telletor.tydom.app.externalcall;

import android.app.Activity;

import com.telletor.tydom.app.externalcall.impl.NestorCallHelper;

/**
 * Generate a proper caller helper...
 * for the moment only one implementation exist
 */
public class ExternalCallHelper {

	/**
	 * get default caller helper
	 */
	public static IExternalCallHelper getDefaultInstance( Activity activity ) {
		//generate default implementation
		//for the moment only NestorCallHelper exist
		return new NestorCallHelper( activity );
	}
}
