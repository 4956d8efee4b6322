/*
 * Tracks the requests sent over a Tydom connection for one site. Each request is built from a name
 * plus ContentValues, gets a rising id, and reports its state changes through notifyChanges.
 * Callers register requests by name through registerRequest, which reuses an identical request
 * that is still STATE_NEW or STATE_PROCESS. The connection side later reports back by id through
 * setRequestContent, setRequestSuccess and setRequestFailure. setTydomConnectionBinder must supply
 * a connection before any request is accepted, and passing null fails every in-process request and
 * clears the list. A successful discovery hands control to the inner DiscoverManager, which
 * collects new device ids until 40 seconds pass without one, then completes the request and queues
 * a refresh plus device reads.
 */
package com.telletor.tydom.core.controller;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telletor.tydom.contract.TydomContract.TydomNotificationContract;
import com.telletor.tydom.contract.TydomContract.TydomRequestContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.controller.data.EndpointDBUtils;
import com.telletor.tydom.core.controller.request.TydomRequest;
import com.telletor.tydom.core.controller.request.TydomRequestDeleteDevice;
import com.telletor.tydom.core.controller.request.TydomRequestDeleteRefreshAll;
import com.telletor.tydom.core.controller.request.TydomRequestDiscovery;
import com.telletor.tydom.core.controller.request.TydomRequestGetConfigOldFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetDeviceAccess;
import com.telletor.tydom.core.controller.request.TydomRequestGetDeviceCData;
import com.telletor.tydom.core.controller.request.TydomRequestGetDeviceCMeta;
import com.telletor.tydom.core.controller.request.TydomRequestGetDeviceData;
import com.telletor.tydom.core.controller.request.TydomRequestGetDeviceMeta;
import com.telletor.tydom.core.controller.request.TydomRequestGetGeoloc;
import com.telletor.tydom.core.controller.request.TydomRequestGetGroupsFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetInfo;
import com.telletor.tydom.core.controller.request.TydomRequestGetInfoMigrationFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetMomentsFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetMomentsOldFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetNetwork;
import com.telletor.tydom.core.controller.request.TydomRequestGetScenariosFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetSiteFile;
import com.telletor.tydom.core.controller.request.TydomRequestGetSuspendMoment;
import com.telletor.tydom.core.controller.request.TydomRequestGetTydomOldFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostBddMigrationFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostGroupsFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostInfoMigrationFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostMomentsFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostRefreshAll;
import com.telletor.tydom.core.controller.request.TydomRequestPostScenariosFile;
import com.telletor.tydom.core.controller.request.TydomRequestPostSiteFile;
import com.telletor.tydom.core.controller.request.TydomRequestPutApiMode;
import com.telletor.tydom.core.controller.request.TydomRequestPutClock;
import com.telletor.tydom.core.controller.request.TydomRequestPutGeoloc;
import com.telletor.tydom.core.controller.request.TydomRequestPutGroupData;
import com.telletor.tydom.core.controller.request.TydomRequestPutPassword;
import com.telletor.tydom.core.controller.request.TydomRequestPutScenario;
import com.telletor.tydom.core.controller.request.TydomRequestPutSuspendMoment;
import com.telletor.tydom.core.controller.request.TydomRequestPutUpdate;
import com.telletor.tydom.core.controller.request.TydomRequestPutUpdateDevice;
import com.telletor.tydom.core.controller.request.TydomRequestSetDeviceCData;
import com.telletor.tydom.core.controller.request.TydomRequestSetDeviceData;
import com.telletor.tydom.core.service.connection.IConnectionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The request list is a synchronized list because it is touched both by callers of the public
 * methods and by the main-looper callback in DiscoverManager.stop. Every iteration here holds its
 * lock explicitly, as synchronizedList requires.
 */
public class TydomRequestManager {

    private Context _context;
    /**
     * Holds created requests in creation order, so ids rise from front to back. getRequestId trims
     * it from the front, and a later response for an evicted id is logged as unknown and dropped.
     */
    private List<TydomRequest> _requestsList;
    private Site _site;
    /**
     * Null while disconnected. In that state registerRequest refuses every request with -1, and
     * when it becomes null setTydomConnectionBinder fails and drops all requests.
     */
    private IConnectionService _iConnection;
    private DiscoverManager _discoverManager;
    /**
     * Last id handed out by getRequestId. It is kept apart from the list so ids still rise after
     * the list is cleared or trimmed, or when initialize fails and the request is never stored.
     */
    private long _lastRequestId;

    private static final Logger log = LoggerFactory.getLogger(TydomRequestManager.class);

    /**
     * DiscoverManager is built here, and its no-argument Handler binds to the calling thread's
     * Looper, so this constructor must run on a thread that has one. No connection is set yet, so
     * requests are refused until setTydomConnectionBinder supplies one.
     */
    public TydomRequestManager(Context context, Site site) {
        _requestsList = Collections.synchronizedList(new ArrayList<TydomRequest>());
        _context = context;
        _site = site;
        _discoverManager = new DiscoverManager();
    }

    /**
     * Fallback that stops discovery when no new device has been reported for GLOBAL_TIMEOUT. start
     * and addDevices clear the handler before posting a fresh one, so only the latest instance is
     * ever pending.
     */
    public class DiscoverRunnnable implements Runnable {
        @Override
        public void run() {
            log.warn("Internal timeout for discovery, Tydom did not notify the end of discovery");
            _discoverManager.stop();
        }
    }

    /**
     * Runs one discovery at a time: start snapshots the known device ids, addDevices counts only
     * ids not yet seen, and stop completes the discovery request and queues follow-up reads.
     * _isDiscovering gates every method here that changes state.
     */
    public class DiscoverManager {

        /**
         * Quiet period in milliseconds; discovery ends when this long passes after start or after
         * the last new device.
         */
        private static final int GLOBAL_TIMEOUT = 40 * 1000;// 40 secondes

        /**
         * Ids already in the database at start, plus each new id added since, used to ignore
         * repeats.
         */
        private ArrayList<Long> _devicesList;
        private TydomRequestDiscovery _request;
        /**
         * True from start until the delayed stop callback runs. It stays true during stop's 500 ms
         * delay, so devices arriving then are still counted.
         */
        private boolean _isDiscovering;
        private Handler _handler;
        /**
         * Count of new devices since prepare, which createRequest calls for each DISCOVER request;
         * start does not reset it.
         */
        private int _newEndpoints;

        public DiscoverManager() {
            _handler = new Handler();
        }

        /**
         * Called before the discovery request is even sent, so getEndpointsNb reads zero until the
         * first new device arrives.
         */
        public void prepare() {
            _newEndpoints = 0;
        }


        public void start(TydomRequestDiscovery discoveryRequest) {
            log.debug("start DiscoveryManager for usage={} and possible usage={}",
                    discoveryRequest.getFirstUsage(), discoveryRequest.getPossibleUsage());

            // A new start while discovering calls stop(), which takes effect only after its 500 ms
            // delay and then completes only the earlier request.
            if (_isDiscovering) {
                log.error("discovery running, should not !!");
                stop();
            }


            // Wrapping the result in a new ArrayList gives addDevices this manager's own list to
            // append to.
            _devicesList = new ArrayList<Long>(EndpointDBUtils.getDevicesListInDb(_context.getContentResolver(), _site));
            _request = discoveryRequest;
            _isDiscovering = true;
            // Clearing all callbacks cancels any timeout left from an earlier discovery before
            // arming a fresh 40 s one.
            _handler.removeCallbacksAndMessages(null);
            _handler.postDelayed(new DiscoverRunnnable(), GLOBAL_TIMEOUT);
        }

        public String getFirstUsage() {
            // These usage getters return null whenever no discovery is running, even if an earlier
            // request is still held.
            return _request != null && _isDiscovering ? _request.getFirstUsage() : null;
        }

        public String getLastUsage() {
            return _request != null && _isDiscovering ? _request.getLastUsage() : null;
        }

        public String getPossibleUsage() {
            return _request != null && _isDiscovering ? _request.getPossibleUsage() : null;
        }

        /**
         * Acts only while discovering, and only for an id not yet in _devicesList. Such an id is
         * stored, counted, announced through a content-resolver update on the new-endpoints
         * notification URI, and the timeout restarts. For example, with devices first seen 10 s
         * and 30 s after start, the fallback stop fires at 70 s.
         */
        public void addDevices(long deviceId) {
            if (_isDiscovering) {
                if (EndpointDBUtils.getLongPosInList(Long.valueOf(deviceId), _devicesList) == -1) {
                    _devicesList.add(deviceId);
                    _newEndpoints++;
                    //warn new device arrive
                    _context.getContentResolver().update(TydomNotificationContract.getUriForNewEndpoints(_site.address(),
                            _site.user()), new ContentValues(), null, null);

                    // reinit delay between discovery
                    _handler.removeCallbacksAndMessages(null);
                    _handler.postDelayed(new DiscoverRunnnable(), GLOBAL_TIMEOUT);
                }
            }
        }

        /**
         * Number of new devices since the last prepare; it stays readable after discovery ends
         * because stop does not reset it.
         */
        public int getEndpointsNb() {
            return _newEndpoints;
        }

        public boolean isDiscovering() {
            return _isDiscovering;
        }

        /**
         * Schedules completion 500 ms later on the main looper. It captures the current request so
         * the callback can tell whether a newer start replaced it in the meantime.
         */
        public void stop() {
            if (_isDiscovering) {
                final TydomRequestDiscovery stoppingRequest = _request;
                Handler futureStop = new Handler(Looper.getMainLooper());
                futureStop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        log.debug("stop DiscoveryManager");
                        // A newer start took over _request, so only the captured request is marked
                        // OK; the newer discovery keeps its flag and its timeout running.
                        if (_request != stoppingRequest) {
                            stoppingRequest.setState(TydomRequestContract.STATE_OK);
                            stoppingRequest.notifyChanges();
                            return;
                        }
                        // Cancels the pending timeout so it cannot call stop again after this
                        // completion.
                        _handler.removeCallbacksAndMessages(null);
                        _isDiscovering = false;

                        _request.setState(TydomRequestContract.STATE_OK);
                        _request.notifyChanges();

                        // Follow-up requests go through registerRequest with only a name. An
                        // identical request still STATE_NEW or STATE_PROCESS is reused rather than
                        // sent again, and nothing is sent while disconnected.
                        sendRequest(TydomRequestContract.POST_REFRESH_ALL);

                        sendRequest(TydomRequestContract.GET_DEVICE_META);
                        sendRequest(TydomRequestContract.GET_DEVICE_DATA);
                        sendRequest(TydomRequestContract.GET_DEVICE_CMETA);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Returns the id of the request that now handles this name and these values, or -1 when
     * disconnected or when creation fails. The name key is taken out of the caller's
     * ContentValues, so only the remaining values are compared with stored requests and passed to
     * a new one.
     */
    public long registerRequest(ContentValues contentValues) {
        int state = TydomRequestContract.STATE_NEW;

        String name = contentValues.getAsString("name");
        contentValues.remove("name");

        if (_iConnection == null) {
            log.info("not connected, request '{}' will be ignored", name);
            return -1;
        }

        TydomRequest request = getRequest(name, contentValues);
        // A matching request still STATE_NEW or STATE_PROCESS is reused and its id returned
        // without resending. A finished or failed match is replaced, and DISCOVER always starts a
        // fresh request. For example, two GET_DEVICE_DATA calls with equal values while the first
        // is in process both get the first id.
        if (request == null
                || (request != null && request.getState() != TydomRequestContract.STATE_NEW && request.getState() != TydomRequestContract.STATE_PROCESS)
                || (TydomRequestContract.DISCOVER.equals(name)))  {
            if (request != null) {
                // Dropping the finished match keeps getRequest from finding it again ahead of the
                // new one.
                _requestsList.remove(request);
            }
            request = createRequest(name, contentValues, state);
            if (request == null) {
                return -1;
            }
            log.info("send request '{}' with id '{}'", name, request.getId());

            // Sent at once on the connection checked above; notifyChanges then publishes the new
            // request.
            request.sendRequest(_iConnection);
            request.notifyChanges();
        }

        if (request != null) {
            return request.getId();
        }
        log.error("unknown request '{}', ignore it", name);
        return -1;
    }

    /**
     * Ids are the current time in milliseconds, but never lower than the newest stored id plus
     * one, so they keep rising even within one millisecond. For example, if the last id is 1000
     * and the clock reads 1000, the id is 1001. The last id handed out is also kept, so ids stay
     * unique even before the request is appended.
     */
    private long getRequestId() {
        long id;
        id = Calendar.getInstance().getTimeInMillis();
        synchronized (_requestsList) {
            // Trimming happens here, once per new id, so the list holds at most 21 requests after
            // createRequest appends. The oldest request is dropped even if it is still in process.
            if (_requestsList.size() > 20) {
                _requestsList.remove(0);
            }
            int size = _requestsList.size();
            if (size > 0) {
                int pos = size - 1;
                long oldId = _requestsList.get(pos).getId();
                if (oldId >= id) {
                    id = oldId + 1;
                }
            }
            if (_lastRequestId >= id) {
                id = _lastRequestId + 1;
            }
            _lastRequestId = id;
            return id;
        }
    }

    /**
     * Maps the name to its request class and assigns the id before construction. The request is
     * stored and returned only if initialize succeeds; otherwise null is returned and the id stays
     * consumed. RequestName.valueOf throws IllegalArgumentException for a name with no matching
     * constant.
     */
    private TydomRequest createRequest(String name, ContentValues contentValues, int state){
        TydomRequestContract.RequestName requestName = TydomRequestContract.RequestName.valueOf(name);
        TydomRequest request;

        long requestId = getRequestId();
        switch(requestName){
            case DISCOVER:
                // Resets the new-device count before the discovery request exists; the manager
                // itself starts only when this request later succeeds.
                _discoverManager.prepare();
               request = new TydomRequestDiscovery(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_DEVICE_META:
                request = new TydomRequestGetDeviceMeta(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_DEVICE_DATA:
                request = new TydomRequestGetDeviceData(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_DEVICE_CMETA:
                request = new TydomRequestGetDeviceCMeta(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_DEVICE_CDATA:
                request = new TydomRequestGetDeviceCData(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_DEVICE_ACCESS:
                request = new TydomRequestGetDeviceAccess(_site, requestId, name, contentValues, state, _context);
                break;
            case DELETE_DEVICE:
                request = new TydomRequestDeleteDevice(_site, requestId, name, contentValues, state, _context);
                break;
            case SET_DEVICE_DATA:
                request = new TydomRequestSetDeviceData(_site, requestId, name, contentValues, state, _context);
                break;
            case SET_DEVICE_CDATA:
                request = new TydomRequestSetDeviceCData(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_INFO:
                request = new TydomRequestGetInfo(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_GEOLOC:
                request = new TydomRequestGetGeoloc(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_NETWORK:
                request = new TydomRequestGetNetwork(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_API_MODE:
                request = new TydomRequestPutApiMode(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_UPDATE:
                request = new TydomRequestPutUpdate(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_SITE_FILE:
                request = new TydomRequestGetSiteFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_SITE_FILE:
                request = new TydomRequestPostSiteFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_GROUP_FILE:
                request = new TydomRequestGetGroupsFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_GROUP_FILE:
                request = new TydomRequestPostGroupsFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_SCENARIO_FILE:
                request = new TydomRequestGetScenariosFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_SCENARIO_FILE:
                request = new TydomRequestPostScenariosFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_MOMENT_FILE:
                request = new TydomRequestGetMomentsFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_MOMENT_FILE:
                request = new TydomRequestPostMomentsFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_TYDOM_OLD_FILE:
                request = new TydomRequestGetTydomOldFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_CONFIG_OLD_FILE:
                request = new TydomRequestGetConfigOldFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_MOM_OLD_FILE:
                request = new TydomRequestGetMomentsOldFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_BDD_MIGRATE_FILE:
                request = new TydomRequestPostBddMigrationFile(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_INFO_MIGRATE_FILE:
                request = new TydomRequestGetInfoMigrationFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_INFO_MIGRATE_FILE:
                request = new TydomRequestPostInfoMigrationFile(_site, requestId, name, contentValues, state, _context);
                break;
            case POST_REFRESH_ALL:
                request = new TydomRequestPostRefreshAll(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_SCENARIO:
                request = new TydomRequestPutScenario(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_GROUP_DATA:
                request = new TydomRequestPutGroupData(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_GEOLOC:
                request = new TydomRequestPutGeoloc(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_CLOCK:
                request = new TydomRequestPutClock(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_PASSWORD:
                request = new TydomRequestPutPassword(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_SUSPEND_MOMENT:
                request = new TydomRequestPutSuspendMoment(_site, requestId, name, contentValues, state, _context);
                break;
            case GET_SUSPEND_MOMENT:
                request = new TydomRequestGetSuspendMoment(_site, requestId, name, contentValues, state, _context);
                break;
            case PUT_UPDATE_DEVICE:
                request = new TydomRequestPutUpdateDevice(_site, requestId, name, contentValues, state, _context);
                break;
            case DELETE_REFRESH_ALL:
                request = new TydomRequestDeleteRefreshAll(_site, requestId, name, contentValues, state, _context);
                break;
            // Reached only for a RequestName constant that has no case above.
            default:
                log.error("request '{}' is unknown, can't create it", name);
                return null;
        }

        log.debug("create request '{}' with id '{}'", name, request.getId());
        if (request.initialize()) {
            _requestsList.add(request);
            return request;
        } else {
            log.error("request '{}' initialization fails, can't create it", name);
            return null;
        }
    }


    /**
     * Linear search in creation order, returning the oldest request with this name and equal
     * values. The lock is held because iterating a synchronized list needs it.
     */
    private TydomRequest getRequest(String name, ContentValues contentValues) {
        synchronized (_requestsList) {
            for (TydomRequest request : _requestsList) {
                if (request.getName().equals(name)
                        && isEquals(request.getContentValues(), contentValues)) {
                    return request;
                }
            }
            return null;
        }
    }

    /**
     * Two nulls are equal, and a null first value never equals a non-null second. Otherwise
     * ContentValues.equals compares the entries.
     */
    private boolean isEquals(ContentValues v1, ContentValues v2) {
        if (v1 == null && v2 == null) {
            return true;
        }
        return v1 != null && v1.equals(v2);
    }


    /**
     * Linear search by id under the list lock; returns null for an id never created, or already
     * trimmed or cleared.
     */
    public TydomRequest getRequestFromId(long id) {
        synchronized (_requestsList) {
            for (TydomRequest request : _requestsList) {
                if (request.getId()  == (id)) {
                    return request;
                }
            }
            return null;
        }
    }

    /**
     * Returns the live synchronized list, not a copy, so callers iterating it must synchronize on
     * it as setTydomConnectionBinder does.
     */
    public List<TydomRequest> getAllRequest() {
        return _requestsList;
    }


    /**
     * set service Connection
     *
     * @param iConnection
     */
    public void setTydomConnectionBinder(IConnectionService iConnection) {
        _iConnection = iConnection;
        List<TydomRequest> requests = getAllRequest();
        synchronized (_requestsList) {
            // On disconnect, each STATE_PROCESS request is failed with the time-out code, then
            // every request is dropped, so later responses for those ids are logged as unknown.
            // setRequestFailure takes the same list lock again, which Java allows because monitors
            // are reentrant.
            if (_iConnection == null) {
                // connexion is closed
                for (TydomRequest request : requests) {
                    if (request.getState() == TydomRequestContract.STATE_PROCESS) {
                        setRequestFailure(request.getId(), TydomRequestContract.REQUEST_TIME_OUT_CODE, "No response from server");
                    }
                }
                _requestsList.clear();
            } else {
                // connection is open, launch request already registered
                for (TydomRequest request : requests) {
                    // On connect, only requests still STATE_NEW are sent. Each is followed by a
                    // content-resolver update, with null values, on that request's id URI.
                    if (request.getState() == TydomRequestContract.STATE_NEW) {
                        log.info("send request '{}' with id '{}'", request.getName(), request.getId());
                        request.sendRequest(_iConnection);

                        //update request in db
                        _context.getContentResolver().update(TydomRequestContract.getUriWithId(_site.address(), request.getId(), _site.user()),
                                null, null, null);
                    }
                }
            }
        }

    }

    /**
     * Set request is success
     *
     * @param requestId
     * @param statusCode
     * @param responseMessage
     */
    public void setRequestSuccess(long requestId, int statusCode, String responseMessage) {
        log.debug("request '{}' is successfull", requestId);
        TydomRequest request = getRequestFromId(requestId);
        if (request == null) {
            log.error("request '{}' is unknown", requestId);
            return;
        }

        // can't change to success if in error
        if (request.getState() != TydomRequestContract.STATE_PROCESS) {
            return;
        }

        // A successful discovery only starts DiscoverManager, with no response content or status
        // code stored. The request stays in process until DiscoverManager.stop marks it STATE_OK.
        if (request instanceof TydomRequestDiscovery) {
            _discoverManager.start((TydomRequestDiscovery) request);
        } else {
            request.setResponseContent(responseMessage);
            request.setStatusCode(statusCode);
            request.setState(TydomRequestContract.STATE_OK);
            //update request in db
            request.notifyChanges();
        }
    }

    /**
     * set request error
     *
     * @param requestId
     * @param statusCode
     * @param error
     */
    public void setRequestFailure(long requestId, int statusCode, String error) {
        // Also used by setTydomConnectionBinder to time out in-process requests on disconnect. The
        // state check below makes a repeated failure for the same id a no-op.
        log.debug("request '{}' fails with error: {}", requestId, error);
        TydomRequest request = getRequestFromId(requestId);
        if (request == null) {
            log.error("request '{}' is unknown", requestId);
            return;
        }

        // can't change to error if in success
        if (request.getState() != TydomRequestContract.STATE_PROCESS) {
            return;
        }

        //store request on error
        request.setError(error);
        request.setStatusCode(statusCode);
        request.setState(TydomRequestContract.STATE_FAILURE);
        request.notifyChanges();
    }

    /**
     * set request content
     *
     * @param requestId
     * @param content
     */
    public void setRequestContent(long requestId, String content) {
        // Unlike success and failure, this applies in any state. Afterwards the state reads
        // STATE_CONTENT, while setRequestSuccess and setRequestFailure act only when the state is
        // STATE_PROCESS.
        log.debug("request '{}' receives content", requestId);
        TydomRequest request = getRequestFromId(requestId);
        if (request == null) {
            log.error("request '{}' is unknown", requestId);
            return;
        }

        //store content in db and change request state in db
        request.setResponseContent(content);
        request.setState(TydomRequestContract.STATE_CONTENT);
        request.notifyChanges();
    }

    /**
     * Returns the single DiscoverManager built in the constructor; every discovery reuses it.
     */
    public DiscoverManager getDiscoveryManager() {
        return _discoverManager;
    }

    /**
     * Registers a request by name with no other values. registerRequest removes the name key,
     * leaving empty values that match earlier parameterless requests of that name.
     */
    private void sendRequest(String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        registerRequest(contentValues);
    }
}
