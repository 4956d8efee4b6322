/*
 * Hands a delete reply to the data manager thread. There the request id is looked up in the
 * request manager, and if it names a delete-device request, that request is given the reply's uri
 * to act on. A null uri, an unknown id or a request of another kind is logged and dropped.
 */
package com.telletor.tydom.core.controller.data;

import com.telletor.tydom.core.controller.TydomDataManager;
import com.telletor.tydom.core.controller.TydomRequestManager;
import com.telletor.tydom.core.controller.request.TydomRequest;
import com.telletor.tydom.core.controller.request.TydomRequestDeleteDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDeleteManager {

    private final Logger _log = LoggerFactory.getLogger(DeviceDeleteManager.class);

    private TydomRequestManager _requestManager;

    private TydomDataManager.DataManagerThread _dataManagerThread;

    public DeviceDeleteManager(TydomRequestManager requestManager, TydomDataManager.DataManagerThread dataManagerThread) {
        _requestManager = requestManager;
        _dataManagerThread = dataManagerThread;
    }

    /**
     * Returns at once. The parsing runs later on the data manager thread, so the caller gets no
     * result or error back.
     */
    public void setContent(final long req, final String uri) {
        //Do the Parsing in the data manager thread
        Runnable ParseRequest = new Runnable() {
            public void run() {
                parseContent(req, uri);
            }
        };
        _dataManagerThread.postTask(ParseRequest);
    }

    private void parseContent(final long req, final String uri) {
        if (uri == null) {
            _log.error("Uri is null in delete message, device not deleted");
            return;
        }

        TydomRequest tydomRequest = _requestManager.getRequestFromId(req);
        if (tydomRequest == null) {
            _log.error("Request with id {} is unknwon", req);
            return;
        }

        // Checked before the cast below so that an id pointing at another kind of request only
        // logs, instead of throwing ClassCastException.
        if (!(tydomRequest instanceof TydomRequestDeleteDevice)) {
            _log.error("Request with id {} is not a delete request ({})", req, tydomRequest);
            return;
        }

        TydomRequestDeleteDevice request = (TydomRequestDeleteDevice) tydomRequest;
        request.manageDelete(uri);
    }
}
