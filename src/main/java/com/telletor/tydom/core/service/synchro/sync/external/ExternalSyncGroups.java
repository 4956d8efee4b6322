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
public class ExternalSyncGroups implements IRequestListener {
    /**
     * Key under which this class reports to IExternalSync.onSyncDone.
     */
    private final static EnumFiles enumFile = EnumFiles.groups_json;

    private final Logger _log = LoggerFactory.getLogger(ExternalSyncGroups.class);

    private ContentResolver _contentResolver;

    private IExternalSync _callback;

    private SingleRequestObserver _requestObserver;

    /**
     * Site of the latest synchronize call; response content is written to it.
     */
    private Site _site;


    public ExternalSyncGroups(Context context, IExternalSync callback) {
        _contentResolver = context.getContentResolver();
        _callback = callback;

        _requestObserver = new SingleRequestObserver(_contentResolver);
    }

    /**
     * Synchronize site group file :
     * @param site the site
     */
    public void synchronize(Site site){
        _log.debug("groups.json sync. starts (tydom -> app.)");

        _site = site;

        Uri uriRequest = TydomContract.TydomRequestContract.getUri(site.address(), site.user());
        ContentValues contentValuesRequest = new ContentValues();
        contentValuesRequest.put("name", TydomContract.TydomRequestContract.GET_GROUP_FILE);

        // Inserting the request row returns a URI carrying the new request id, which the observer
        // needs.
        Uri uriRequestId = _contentResolver.insert(uriRequest, contentValuesRequest);

        long requestId = TydomContract.TydomRequestContract.getRequestId(uriRequestId);

        // Drops any earlier request first, so only the latest request can call back.
        _requestObserver.unsubscribe();
        _requestObserver.subscribe(site.address(), site.user(), requestId, this);
    }

    /**
     * Reset site group file
     * @param site the site
     */
    public void reset(Site site){
        _log.debug("reset groups.json");

        JsonBddManager jsonBddManager = new JsonBddManager();
        // A null payload clears the stored file. The write result is reported at once, on the
        // calling thread.
        boolean onSyncDone = jsonBddManager.setGroupsJson(_contentResolver, site, null);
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
        // State 2 with empty content leaves stored data untouched but still counts as success.
        boolean stored = true;
        if(state == TydomContract.TydomRequestContract.STATE_OK) {
            if (content != null && content.length() > 0) {
                JsonBddManager jsonBddManager = new JsonBddManager();
                stored = jsonBddManager.setGroupsJson(_contentResolver, _site, content);
            } else {
                _log.warn("Ignore groups.json content");
            }
        }

        // Only states 2 and 3 end the sync; any other state produces no callback.
        if(state == TydomContract.TydomRequestContract.STATE_FAILURE ||
                state == TydomContract.TydomRequestContract.STATE_OK){
            if(state == TydomContract.TydomRequestContract.STATE_FAILURE) {
                _callback.onSyncDone(enumFile, false);
            }
            else {
                _callback.onSyncDone(enumFile, stored);
            }
        }
    }
}
