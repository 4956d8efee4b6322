/*
 * Android bound service whose onBind creates a new ConnectionBinder on the application context
 * each time and returns it to the binding client.
 */
package com.telletor.tydom.core.service.connection;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionService extends Service {

	private IBinder mBinder;
	private Logger log = LoggerFactory.getLogger(ConnectionService.class);

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		log.debug("Bind the connection service");
		mBinder = new ConnectionBinder(getApplicationContext());
		return mBinder;
	}

}
