/*
 * Routes messages from the connection service for one site to a set of per-endpoint data managers
 * and to the request manager. The constructor builds the sub-managers, which all share one
 * background DataManagerThread, converts the stored URI constants into patterns, and then starts
 * that thread. Once setTydomConnectionBinder has registered this object, onRequestSuccess,
 * onRequestError and onMessage receive traffic. Each one parses the transaction id and then picks
 * a target by matching the URI against the patterns, taking into account whether discovery is
 * running. Install-status updates are parsed on the background thread, and an idle status stops
 * discovery.
 */
package com.telletor.tydom.core.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.data.DeviceDeleteManager;
import com.telletor.tydom.core.controller.data.EndpointAccessManager;
import com.telletor.tydom.core.controller.data.EndpointCDataManager;
import com.telletor.tydom.core.controller.data.EndpointCMetaDataManager;
import com.telletor.tydom.core.controller.data.EndpointDataManager;
import com.telletor.tydom.core.controller.data.EndpointInfoDataManager;
import com.telletor.tydom.core.controller.data.EndpointMetaDataManager;
import com.telletor.tydom.core.service.connection.IConnectionService;
import com.telletor.tydom.core.service.connection.IMessageWrapperCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TydomDataManager implements IMessageWrapperCallback {

    //URI
    private static final String URI_DEVICES_DATA = "gpb92T1QslYdPN+jkuyYvA";
    /**
     * These constants are never matched directly; the constructor passes each through
     * getInternalDataCleared and keeps the results in the fields below.
     */
    private static final String URI_DEVICES_CDATA = "Fau7OCsAKw9Ao09xxzFNEA";
    private static final String URI_DEVICES_META = "peaDrv47WEmPdRjfY1XtHQ";
    private static final String URI_DEVICES_CMETA = "XY4J+Z+2Mm7WhdS1mZuULA";
    private static final String URI_DEVICES_ACCESS = "u557EKx1jqt4KyxU+pbU7g";
    private static final String URI_DEVICES_INSTALL = "2NHQmc6QpwXWkn0okeucRjHTVfuEkaUOPdivsk7iIOs";
    private static final String URI_INFO = "gi6hMjyu12CZWtzTjUfD7Q";


    /**
     * Created with the object but started only at the end of the constructor; every sub-manager
     * receives this same instance.
     */
    private DataManagerThread _dataManagerThread = new DataManagerThread();
    private final Logger _log = LoggerFactory.getLogger(TydomDataManager.class);
    private Site _site;
    private TydomRequestManager _requestManager;
    private EndpointMetaDataManager _endpointMetaDataManager;
    private EndpointCMetaDataManager _endpointCMetaDataManager;
    private EndpointDataManager _endpointDataManager;
    private EndpointCDataManager _endpointCDataManager;
    private EndpointAccessManager _endpointAccessManager;
    private EndpointInfoDataManager _endpointInfoDataManager;
    private DeviceDeleteManager _deviceDeleteManager;


    /**
     * Used as regular expressions through String.matches, so a URI is routed only when the whole
     * URI matches the pattern.
     */
    private String _uriDevicesDataDecrypted;
    private String _uriDevicesCDataDecrypted;
    private String _uriDevicesMetaDecrypted;
    private String _uriDevicesCMetaDecrypted;
    private String _uriDevicesAccessDecrypted;
    private String _uriDevicesInstallDecrypted;
    private String _uriInfoDecrypted;


    /**
     * The sub-managers receive the worker thread before it is started; the thread is started and
     * its handler prepared only after the patterns are set.
     */
    public TydomDataManager(Context context, Site site, TydomRequestManager tydomRequestManager) {

        _site = site;
        _requestManager = tydomRequestManager;
        _endpointMetaDataManager = new EndpointMetaDataManager(context, _site, _requestManager, _dataManagerThread);
        _endpointCMetaDataManager = new EndpointCMetaDataManager(context, _site, _requestManager, _dataManagerThread);
        _endpointDataManager = new EndpointDataManager(context, _site, _requestManager, _dataManagerThread);
        _endpointCDataManager = new EndpointCDataManager(context, _site, _requestManager, _dataManagerThread);
        _endpointAccessManager = new EndpointAccessManager(context, _site, _requestManager, _dataManagerThread);
        _endpointInfoDataManager = new EndpointInfoDataManager(context, _site, _requestManager, _dataManagerThread);
        _deviceDeleteManager = new DeviceDeleteManager(_requestManager, _dataManagerThread);


        // Converted once here; every later routing call reuses these fields.
        _uriDevicesDataDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_DATA);
        _uriDevicesCDataDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_CDATA);
        _uriDevicesMetaDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_META);
        _uriDevicesCMetaDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_CMETA);
        _uriDevicesAccessDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_ACCESS);
        _uriDevicesInstallDecrypted = SecureStorageManager.getInternalDataCleared(URI_DEVICES_INSTALL);
        _uriInfoDecrypted = SecureStorageManager.getInternalDataCleared(URI_INFO);

        // start must come before prepareHandler, because HandlerThread.getLooper returns null for
        // a thread that has not been started.
        _dataManagerThread.start();
        _dataManagerThread.prepareHandler();
    }

    /**
     * Registers under the site address; a null binder is ignored, and no callbacks arrive until a
     * non-null one is given.
     */
    public void setTydomConnectionBinder(IConnectionService connectionBinder) {
        if (connectionBinder != null)
            connectionBinder.addMessageCallback(_site.address(), this);
    }

    @Override
    public void onRequestSuccess(String macAddress, String transactionId, String uri, int responseCode, String content) {
        if (uri == null)
            return;
        // -1 means no usable transaction id.
        Long id = -1L;
        if (transactionId != null) {
            try {
                id = Long.valueOf(transactionId);
            } catch (NumberFormatException e) {
                _log.error("Bad id format in message (not long): {}", transactionId);
            }
        }
        if (uri.matches(_uriDevicesDataDecrypted) && !_requestManager.getDiscoveryManager().isDiscovering()) {
            _endpointDataManager.setContentAndSendSuccess(id, responseCode, content);
        } else if (uri.matches(_uriDevicesMetaDecrypted) && !_requestManager.getDiscoveryManager().isDiscovering()) {
            _endpointMetaDataManager.setContentAndSendSuccess(id, responseCode, content, true);
        } else if (uri.matches(_uriDevicesCMetaDecrypted) && !_requestManager.getDiscoveryManager().isDiscovering()) {
            _endpointCMetaDataManager.setContentAndSendSuccess(id, responseCode, content);
        } else if (uri.matches(_uriDevicesAccessDecrypted) && !_requestManager.getDiscoveryManager().isDiscovering()) {
            _endpointAccessManager.setContentAndSendSuccess(id, responseCode, content);
        } else if (uri.matches(_uriInfoDecrypted)) {
            _endpointInfoDataManager.setContentAndSendSuccess(id, responseCode, content);
        } else if (id != -1L) {
            _requestManager.setRequestSuccess(id, responseCode, content);
        }
    }

    @Override
    public void onRequestError(String macAddress, String transactionId, String uri, int responseCode, String content) {
        Long id = -1L;
        if (transactionId != null) {
            try {
                id = Long.valueOf(transactionId);
            } catch (NumberFormatException e) {
                _log.error("Bad id format in message (not long): {}", transactionId);
            }
        }
        if (id != -1L) {
            _requestManager.setRequestFailure(id, responseCode, content);
        }
    }

    @Override
    public void onMessage(String macAddress, String transactionId, String method, String uri, String content) {
        Long id = -1L;
        if (transactionId != null) {
            try {
                id = Long.valueOf(transactionId);
            } catch (NumberFormatException e) {
                _log.error("Bad id format in message (not long): {}", transactionId);
            }
        }

        // Because the constant is on the left of equals, a null method reaches the else branch
        // instead of throwing.
        if ("DELETE".equals(method)) {
            parseDeleteMessage(id, uri, content);
        } else if ("PUT".equals(method)) {
            parsePutMessage(id, uri, content);
        } else if ("POST".equals(method)) {
            // POST and GET handlers take no transaction id; only DELETE and PUT pass it on.
            parsePostMessage(uri, content);
        } else if ("GET".equals(method)) {
            parseGetMessage(uri, content);
        } else {
            _log.error("Unknonw method message '{}'", method);
        }
    }

    /**
     * Unboxes the id, which is -1 when the transaction id was missing or not numeric; the content
     * argument is not used.
     */
    private void parseDeleteMessage(long transactionId, String uri, String content){
        _deviceDeleteManager.setContent(transactionId, uri);
    }

    /**
     * A null URI is ignored. Only the cdata manager receives the transaction id. An install URI is
     * parsed on the worker thread instead of the calling thread.
     */
    private void parsePutMessage(long transactionId, String uri, String content) {
        if (uri != null && uri.matches(_uriDevicesDataDecrypted))
            _endpointDataManager.setContent(content);
        else if (uri != null && uri.matches(_uriDevicesCDataDecrypted))
            _endpointCDataManager.setContent(transactionId, content);
        else if (uri != null && uri.matches(_uriDevicesMetaDecrypted))
            _endpointMetaDataManager.setContent(content, false);
        else if (uri != null && uri.matches(_uriDevicesInstallDecrypted))
            parseInstallInThread(content);
    }

    /**
     * Data and info posts are always forwarded. Cmeta, meta and access posts are applied only
     * during discovery, which is the reverse of the response path in onRequestSuccess.
     */
    private void parsePostMessage(String uri, String content) {
        if (uri != null && uri.matches(_uriDevicesDataDecrypted))
            _endpointDataManager.setContent(content);
        else if (uri != null && uri.matches(_uriDevicesCMetaDecrypted)) {
            if (_requestManager.getDiscoveryManager().isDiscovering())
                _endpointCMetaDataManager.setContent(content);
        } else if (uri != null && uri.matches(_uriDevicesMetaDecrypted)) {
            if (_requestManager.getDiscoveryManager().isDiscovering())
                _endpointMetaDataManager.setContent(content, false);
        } else if (uri != null && uri.matches(_uriDevicesAccessDecrypted)) {
            if (_requestManager.getDiscoveryManager().isDiscovering())
                _endpointAccessManager.setContent(content);
        } else if (uri != null && uri.matches(_uriInfoDecrypted))
            _endpointInfoDataManager.setContent(content);
    }

    /**
     * GET messages are accepted and discarded.
     */
    private void parseGetMessage(String uri, String content) {
    }

    /**
     * Depends on prepareHandler having run, as the constructor ensures; otherwise postTask would
     * dereference a null handler.
     */
    private void parseInstallInThread(final String content) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                parseInstall(content);
            }
        };
        _dataManagerThread.postTask(task);
    }

    /**
     * Stops discovery only when installStatus is exactly "idle"; any other value, such as
     * "running", does nothing. Invalid JSON or a missing installStatus key raises a JSONException,
     * which is logged and ignored.
     */
    private void parseInstall(String content) {
        if (content == null)
            return;

        _log.debug("parse install content {}", content);
        JSONObject json = null;
        try {
            json = new JSONObject(content);
            if (json.getString("installStatus").equals("idle"))
                _requestManager.getDiscoveryManager().stop();
        } catch (JSONException e) {
            _log.error("exception while parsing device in {}:", content, e);
        }
    }


    /**
     * A single background thread with one Handler on its looper, so posted tasks run one at a time
     * in the order they were posted.
     */
    public class DataManagerThread extends HandlerThread {
        private static final String TAG = "DataManagerThread";

        private Handler mWorkerHandler;

        public DataManagerThread() {
            super(TAG);
        }

        public void postTask(Runnable task) {
            mWorkerHandler.post(task);
        }

        /**
         * Must run after start(); getLooper then waits until the thread's looper exists.
         */
        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }

}
