package com.telletor.tydom.app.viewmodel;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.PhotoEndpoint;
import com.telletor.tydom.contract.model.PhotoGroup;
import com.telletor.tydom.contract.model.PhotoScenario;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service cleaning the photo tables of a site on a separate handler thread.
 */
public class DbCleaningService extends Service {
	/**
	 * Sent through the local broadcast manager after every job, whether or not cleaning ran. The
	 * site address from the start extras goes in BROADCAST_EXTRA_SITE and may be null.
	 */
	public static final String BROADCAST_ACTION_DB_CLEANING = "com.telletor.tydom.app.dbcleaningservice.DB_CLEANING";
	public static final String BROADCAST_EXTRA_SITE = "com.telletor.tydom.app.dbcleaningservice.SITE";
	/**
	 * Extras the start intent must carry: the site address as a String and the user id as a long.
	 */
	public static final String SITE_ADDR = "site_addr";
	public static final String USER_ID = "user_id";
	private static Logger log = LoggerFactory.getLogger(DbCleaningService.class);
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * Start id of the job being handled, written only on the handler thread.
	 */
	private int mId;
	private ContentResolver _contentResolver;


	/**
	 * Runs one job at a time on the background thread, in the order the start requests arrived.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			mId = msg.arg1;


			Bundle extras = (Bundle)msg.obj;
			String site = extras.getString(SITE_ADDR);
			// Bundle.getLong returns 0 when the key is absent, so only an explicit -1 is treated
			// as no user below.
			long user = extras.getLong(USER_ID);

            // Built before the branch so both outcomes send the same notification.
            Intent it = new Intent(BROADCAST_ACTION_DB_CLEANING).putExtra(
                    BROADCAST_EXTRA_SITE, site);

			// Both branches broadcast and then call stopSelf, so a waiting listener is always
			// notified and the service can stop after its last job.
			if(site != null && user != -1){
                //nettoyage de la db
                cleanPhotoDb(site, user);

                // Utilisation d'un local broadcast => broadcast interne à l'application uniquement
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);

                // Stop the service using the startId, so that we don't stop
                // the service in the middle of handling another job
				stopSelf(mId);
			} else {

                log.error("no site, db cleaning not available");

                // Utilisation d'un local broadcast => broadcast interne à l'application uniquement
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);

                // Stop the service using the startId, so that we don't stop
                // the service in the middle of handling another job
                stopSelf(mId);
            }

		}
	}

	@Override
	public void onCreate() {
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.  We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("DBCleaning", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper, which waits until the looper exists.
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

        _contentResolver = getContentResolver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// For each start request, send a message to start a job and deliver the
		// start ID so we know which request we're stopping when we finish the job
		Message msg = mServiceHandler.obtainMessage();
		// The start id lets stopSelf(int) stop the service only if no newer start request has
		// arrived since.
		msg.arg1 = startId;
        msg.obj = intent.getExtras();

		// Queues the work so onStartCommand returns at once and the main thread is not blocked.
		mServiceHandler.sendMessage(msg);

		// If we get killed, after returning from here, restart
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}

	@Override
	public void onDestroy() {
		mServiceLooper.quit();
	}

	/**
	 * Clean photo links of units, groups and scenarios for site addr and user
	 */
	private void cleanPhotoDb(String site,long user) {
		cleanPhotoTable(user);
		// The three link tables are independent, because deleting a link never changes whether an
		// endpoint, group, scenario or photo exists.
		cleanPhotoEndpointTable(site, user);
		cleanPhotoGroupTable(site, user);
		cleanPhotoScenarioTable(site, user);
	}

	private void cleanPhotoTable(long user) {
	}

	/**
	 * delete photo couple uri / endpoint if the endpoint or the photo no longer exists
	 */
	private void cleanPhotoEndpointTable(String site, long user) {

		// The rows are copied into a list and the cursor is closed before any delete, so deletions
		// do not disturb the iteration.
		Cursor cursor = _contentResolver.query(TydomContract.TydomPhotoEndpointContract.getUri(site, user),null,null, null, null);
		List<PhotoEndpoint> photoEndpoints = TydomContractUtils.getPhotoEndpointsFromCursor(cursor);
		cursor.close();

		for(PhotoEndpoint photoEndpoint : photoEndpoints) {
			long endpoint_uid = photoEndpoint.endpoint_uid();
			long photo_uid = photoEndpoint.photo_uid();
			// The photo is checked only when the endpoint exists, which saves a query. A link
			// missing both is deleted once.
			if (!endpointExist(site, user, endpoint_uid)){
				_contentResolver.delete(TydomContract.TydomPhotoEndpointContract.getUriWithId(site, photoEndpoint._id(), user), null, null);
			} else if(!photoExist(site, user, photo_uid)) {
                _contentResolver.delete(TydomContract.TydomPhotoEndpointContract.getUriWithId(site, photoEndpoint._id(), user), null, null);
            }
		}
	}

	/**
	 * delete photo couple uri / group if the group or the photo no longer exists
	 */
	private void cleanPhotoGroupTable(String site, long user) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomPhotoGroupContract.getUri(site, user),null,null, null, null);
		List<PhotoGroup> photoGroups = TydomContractUtils.getPhotoGroupsFromCursor(cursor);
		cursor.close();

		for(PhotoGroup photoGroup : photoGroups) {
			long group_uid = photoGroup.group_uid();
			long photo_uid = photoGroup.photo_uid();
			if (!groupExist(site, user, group_uid)){
				_contentResolver.delete(TydomContract.TydomPhotoGroupContract.getUriWithId(site, photoGroup._id(), user), null, null);
			} else if(!photoExist(site, user, photo_uid)) {
                _contentResolver.delete(TydomContract.TydomPhotoGroupContract.getUriWithId(site, photoGroup._id(), user), null, null);
            }
		}
	}

	/**
	 * delete photo couple uri / scenario if the scenario or the photo no longer exists
	 */
	private void cleanPhotoScenarioTable(String site, long user) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomPhotoScenarioContract.getUri(site, user),null,null, null, null);
		List<PhotoScenario> photoScenarios = TydomContractUtils.getPhotoScenariosFromCursor(cursor);
		cursor.close();

		for(PhotoScenario photoScenario : photoScenarios) {
			long scenario_uid = photoScenario.scenario_uid();
			long photo_uid = photoScenario.photo_uid();
			if (!scenarioExist(site, user, scenario_uid)){
				_contentResolver.delete(TydomContract.TydomPhotoScenarioContract.getUriWithId(site, photoScenario._id(), user), null, null);
			} else if(!photoExist(site, user, photo_uid)) {
                _contentResolver.delete(TydomContract.TydomPhotoScenarioContract.getUriWithId(site, photoScenario._id(), user), null, null);
            }
		}
	}

	/**
	 * return true if site addr and user is known in db
	 */
	private boolean siteExist(String site, long user) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomSiteContract.getUriWithAddress(site, user), null, null, null, null);
		boolean exist = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}

		return exist;
	}

	/**
	 * return true if endpoint is linked with site addr and user
	 */
	private boolean endpointExist(String site, long user, long endpoint) {

		// The id is a long concatenated into the selection, so it needs no quoting. The column is
		// qualified with "endpoint.".
		String selection = "endpoint._id=" + endpoint;

		Cursor cursor = _contentResolver.query(TydomContract.TydomEndpointContract.getUri(site, user), null, selection, null, null);
		// A null cursor counts as not existing, so a failed query also causes the link to be
		// deleted.
		boolean exist = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}

		return exist;
	}

	/**
	 * return true if group exists for site addr and user
	 */
	private boolean groupExist(String site, long user, long group) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomGroupContract.getUriWithId(site, group, user), null, null, null, null);
		boolean exist = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}

		return exist;
	}

	/**
	 * return true if scenario exists for site addr and user
	 */
	private boolean scenarioExist(String site, long user, long scenario) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomScenarioContract.getUriWithId(site, scenario, user), null, null, null, null);
		boolean exist = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}

		return exist;

	}

	/**
	 * return true if photo exists for site addr and user
	 */
	private boolean photoExist(String site, long user, long photo) {

		Cursor cursor = _contentResolver.query(TydomContract.TydomPhotoContract.getUriWithId(site, photo, user), null, null, null, null);

		// A null cursor counts as not existing, so a failed query also causes the link to be
		// deleted.
		boolean exist = cursor != null && cursor.getCount() > 0;
		if(cursor != null) {
			cursor.close();
		}

		return exist;
	}

}
