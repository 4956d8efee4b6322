package com.telletor.tydom.core.service.synchro.sync.external;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.json.JsonBddManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.resolver.IRequestListener;
import com.telletor.tydom.core.service.synchro.resolver.SingleRequestObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to synchronize the Site with the application
 * Tydom ---> Application
 */
public class ExternalSyncMoms implements IRequestListener {
    /**
     * Key under which this class reports to IExternalSync.onSyncDone.
     */
    private final static EnumFiles enumFile = EnumFiles.mom_json;

    private final Logger _log = LoggerFactory.getLogger(ExternalSyncMoms.class);

    private ContentResolver _contentResolver;

    private IExternalSync _callback;

    private SingleRequestObserver _requestObserver;

    /**
     * Site of the latest synchronize call; response content is written to it.
     */
    private Site _site;


    public ExternalSyncMoms(Context context, IExternalSync callback) {
        _contentResolver = context.getContentResolver();
        _callback = callback;

        _requestObserver = new SingleRequestObserver(_contentResolver);
    }

    /**
     * Synchronize site moms file
     * @param site a site
     */
    public void synchronize(Site site){
        _log.debug("moments.json sync. starts (tydom -> app.)");

        _site = site;

        Uri uriRequest = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
        ContentValues contentValuesRequest = new ContentValues();
        contentValuesRequest.put("name", TydomContract.TydomRequestContract.GET_MOMENT_FILE);

        // The insert returns a URI that carries the new request id, which the observer needs.
        Uri uriRequestId = _contentResolver.insert(uriRequest, contentValuesRequest);

        long requestId = TydomContract.TydomRequestContract.getRequestId(uriRequestId);

        // Unsubscribing first means only the most recent request can call back.
        _requestObserver.unsubscribe();
        _requestObserver.subscribe(site.address(), site.user(), requestId, this);
    }


    /**
     * Reset site moments file
     * @param site the site
     */
    public void reset(Site site){
        _log.debug("reset moms.json");

        JsonBddManager jsonBddManager = new JsonBddManager();
        // Null clears the stored moments file. The write result is reported immediately, on the
        // calling thread.
        boolean onSyncDone = jsonBddManager.setMomentsJson(_contentResolver, site, null);
        _callback.onSyncDone(enumFile, onSyncDone);
    }

    /**
     * Something changed for the request
     * @param requestId the request id
     * @param state the new state (2: done, 3: error)
     * @param statusCode the status code of the response
     * @param error the error message
     * @param content the message.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String content) {
        // Empty or null content on state 2 is skipped but still reported as success.
        boolean saved = true;
        if(state == TydomContract.TydomRequestContract.STATE_OK) {
            if (content != null && content.length() > 0) {
                JsonBddManager jsonBddManager = new JsonBddManager();
                saved = jsonBddManager.setMomentsJson(_contentResolver, _site, content);
            } else {
                _log.warn("Ignore moments.json content");
            }
        }

        // Only state 2 or 3 finishes the sync; other states produce no callback.
        if(state == TydomContract.TydomRequestContract.STATE_FAILURE || state == TydomContract.TydomRequestContract.STATE_OK){
            if(state == TydomContract.TydomRequestContract.STATE_FAILURE) {
                _callback.onSyncDone(enumFile, false);
            }
            else {
                _callback.onSyncDone(enumFile, saved);
            }
        }
    }
}
