/*
 * Asks the connection service to delete one device, then brings local data in line with the
 * outcome. initialize reads device_id. sendRequest clears _sendGetMeta and issues the delete.
 * setState reacts to success or failure by deleting the local device row and, in most cases,
 * scheduling RequestGetMetaRunnnable, which inserts a new request row named GET_DEVICE_META. When
 * manageDelete receives a URI ending in this device's id, it drops every pending callback, so the
 * delayed metadata request is skipped.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

public class TydomRequestDeleteDevice extends TydomRequest {
    private long _deviceId;
    /**
     * Set to true just before a refresh runnable is posted and reset by sendRequest; the runnable
     * checks it only when it finally runs.
     */
    private boolean _sendGetMeta;

    public TydomRequestDeleteDevice(Site site, long requestId, String requestName,
                                    ContentValues contentValues, int state, Context context) {
        super(site, requestId, requestName, contentValues, state, context);
    }

    public boolean initialize() {
        Long deviceId = _requestContent.getAsLong("device_id");
        // A missing device_id becomes -1, which the next check rejects; an explicit -1 in the
        // values is rejected the same way.
        _deviceId = deviceId != null ? deviceId : -1L;
        if (_deviceId == -1) {
            log.error("device id not defined in delete device request, ignore it");
            return false;
        }
        // For device_id 12 the parameter summary reads {device device_id=12}.
        setParams("{device device_id=" + _deviceId + "}");
        return true;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        switch (state) {
            case TydomContract.TydomRequestContract.STATE_OK:
                _sendGetMeta = true;
                // delete locally, then ask for the metas again after the timeout unless the deletion is confirmed
                _contentResolver.delete(TydomContract.TydomDeviceContract.getUriWithId(_site.address(), _deviceId, _site.user()), null, null);
                // The 15000 ms delay leaves a window in which manageDelete can cancel this
                // callback once the matching deletion URI arrives.
                _handler.postDelayed(new RequestGetMetaRunnnable(), DEFAULT_REQUEST_TIMEOUT);
                break;
            case TydomContract.TydomRequestContract.STATE_FAILURE:
                // A 404 status only deletes the local row and schedules no refresh; any other
                // failure status queues the refresh at once instead of after the timeout.
                if (getStatusCode() == 404) {
                    _contentResolver.delete(TydomContract.TydomDeviceContract.getUriWithId(_site.address(), _deviceId, _site.user()), null, null);
                } else {
                    _sendGetMeta = true;
                    _handler.post(new RequestGetMetaRunnnable());
                }
                break;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // Clears the flag so that a refresh runnable still queued from an earlier outcome inserts
        // nothing when it runs.
        _sendGetMeta = false;
        connectionService.deleteDevices(_site != null ? _site.address() : null, String.valueOf(getId()), String.valueOf(_deviceId));

    }

    public void manageDelete(String uri) {
        // Takes the text after the last slash; for a/b/12 the index points at the 1 of 12. With no
        // slash, lastIndexOf gives -1, the index becomes 0, and the whole string is parsed.
        int startDeviceIdIndex = uri.lastIndexOf('/') + 1;

        // After adding one the index is never negative, so this branch catches only an empty
        // string or a URI ending in a slash.
        if ((startDeviceIdIndex < 0) || (startDeviceIdIndex >= uri.length())) {
            log.error("Uri {} is badly formatted", uri);
        } else {
            String deviceIdString = uri.substring(startDeviceIdIndex);
            long deviceId;
            try {
                deviceId = Long.parseLong(deviceIdString);
            } catch (NumberFormatException nfe) {
                log.error("Device id in uri {} is not a valid long: ", uri, nfe);
                return;
            }
            if (deviceId == _deviceId) {
                // A null token removes every callback and message on this request's own handler,
                // including a pending refresh runnable.
                _handler.removeCallbacksAndMessages(null);
            }
        }

    }

    /**
     * Reads _sendGetMeta when it runs on the main looper, not when it is posted.
     */
    public class RequestGetMetaRunnnable implements Runnable {

        @Override
        public void run() {
            if (_sendGetMeta) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", TydomContract.TydomRequestContract.GET_DEVICE_META);
                // A row holding only a name adds a new metadata request for the same site address
                // and user.
                _contentResolver.insert(TydomContract.TydomRequestContract.getUri(_site.address(), _site.user()), contentValues);
            }
        }
    }
}
