/*
 * Sends the moments JSON that the app builds from its local data for one site to the hub, and
 * reports when that send ends. synchronize inserts a POST_MOMENT_FILE request row through the
 * ContentResolver and subscribes to that row's id. The observer then calls onRequestChange as the
 * row changes state. Only a final state, OK or failure, stops the observing and calls
 * IInternalSync.onSyncDone with this file, the version read from the reply and a success flag.
 */
package com.telletor.tydom.core.service.synchro.sync.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.json.JsonBddManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.IRequestListener;
import com.telletor.tydom.core.service.synchro.resolver.SingleRequestObserver;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalSyncMoms implements IRequestListener {
	
	private final Logger _log = LoggerFactory.getLogger(InternalSyncMoms.class);
	
	private ContentResolver _contentResolver;
	/**
	 * Watches the one request row inserted by synchronize; the same observer is reused for every
	 * call.
	 */
	private SingleRequestObserver _requestObserver;
	
	/**
	 * Fixed file reported in each callback; the owner uses it to remove this file from its pending
	 * list.
	 */
	private static final EnumFiles enumFile = EnumFiles.mom_json;
	private IInternalSync _callback;
	
	public InternalSyncMoms(Context ctx, IInternalSync callback) {
		_contentResolver = ctx.getContentResolver();
		_callback = callback;
		_requestObserver = new SingleRequestObserver(_contentResolver);
	}

	public void synchronize(Site site) {
		_log.debug("moments.json sync. starts (app. -> tydom)");
		
		// The full payload is built before the request row exists, so the row is created already
		// holding the complete JSON.
		String requestContent = new JsonBddManager().getMomentsJson(_contentResolver, site);
		
		ContentValues values = new ContentValues();
		values.put("name", TydomContract.TydomRequestContract.POST_MOMENT_FILE);
		values.put("requestContent", requestContent);
		// The Uri returned by insert identifies the new request; its id is what the observer is
		// subscribed to below.
		long requestId = TydomContract.TydomRequestContract.getRequestId(_contentResolver.insert(
				TydomContract.TydomRequestContract.getUri(site.address(), site.user()), 
				values));

		// Resetting the observer first means a repeated call follows only the newest request id.
		_requestObserver.unsubscribe();
		_requestObserver.subscribe(site.address(), site.user(), requestId, this);
	}
	

	@Override
	public void onRequestChange(long requestId, int state, int statusCode, String error, String content) {
		int version = -1;
		 
		/* State 2: success, state 3: error */
		if(state == TydomContract.TydomRequestContract.STATE_OK || state == TydomContract.TydomRequestContract.STATE_FAILURE) {
			 // Example: a reply whose "version" is "5" gives 5; a missing or non-numeric value
			 // makes parseInt throw and leaves -1.
			 String versionStr = TydomParser.getStringValueFromJsonObject(content, "version");
			 try	{ version = Integer.parseInt(versionStr); }
			 catch (NumberFormatException ex)	{ version = -1; }
		}
		
		// Any other state is intermediate: the syncer stays subscribed and reports nothing.
		// State 3 still passes the parsed version, but with success false.
		if(state == TydomContract.TydomRequestContract.STATE_OK || state == TydomContract.TydomRequestContract.STATE_FAILURE) {
			// Observing stops before the owner is told, so the callback is the last thing this
			// request triggers here.
			_requestObserver.unsubscribe();
			// In InternalSyncManager, true stores the version for this file on the site, while
			// false marks the whole run as a transfer failure.
			_callback.onSyncDone(enumFile, version, state == TydomContract.TydomRequestContract.STATE_OK);
		}
	}
}
