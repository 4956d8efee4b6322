/*
 * Defines the shared base of the site requests. The constructor captures the site, the raw
 * ContentValues, the ContentResolver and a Handler on the main looper. Subclasses then implement
 * initialize to read and check those values, and sendRequest to pass the call to an
 * IConnectionService. notifyChanges sends an empty update to this request's URI, which is built
 * from the site address, the request id and the site user.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TydomRequest extends Request {
    /**
     * Fifteen seconds, in milliseconds; subclasses use it as a Handler delay.
     */
    protected final static int DEFAULT_REQUEST_TIMEOUT = 15000;
    protected Handler _handler;
    protected ContentResolver _contentResolver;
    protected Site _site;
    protected Logger log;
    protected ContentValues _requestContent;

    public TydomRequest(Site site, long requestId, String requestName, ContentValues contentValues,
                        int state, Context context) {
        super(requestId, site._id(), requestName, state);
        // Callbacks posted on this handler run on the application's main thread, whichever thread
        // built the request.
        _handler = new Handler(context.getMainLooper());
        _contentResolver = context.getContentResolver();
        _site = site;
        log = LoggerFactory.getLogger(this.getClass());
        _requestContent = contentValues;
    }

    public abstract boolean initialize();

    public abstract void sendRequest(IConnectionService connectionService);

    public void notifyChanges() {
        // Null values, selection and arguments are passed, so the update carries no data and only
        // reaches the provider for this request's URI.
        _contentResolver.update(TydomContract.TydomRequestContract.getUriWithId(_site.address(), getId(), _site.user()), null, null, null);
    }

    @Override
    public void setState(int state) {
        super.setState(state);
    }

    public ContentValues getContentValues() {
        return _requestContent;
    }

}
