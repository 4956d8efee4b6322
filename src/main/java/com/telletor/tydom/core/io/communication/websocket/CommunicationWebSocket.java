package com.telletor.tydom.core.io.communication.websocket;

import android.os.Handler;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.io.communication.ICommunication;
import com.telletor.tydom.core.io.communication.IMessageCallback;
import com.telletor.tydom.core.io.communication.rest.BodyAlgorithm;
import com.telletor.tydom.core.io.communication.rest.IRestMessage;
import com.telletor.tydom.core.io.communication.rest.RestMessageBuilder;
import com.telletor.tydom.core.io.communication.rest.RestRequest;
import com.telletor.tydom.core.io.communication.rest.RestResponse;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequest;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestDeleteDevice;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestDeleteRefreshAll;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestDiscover;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetConfigOldFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetDeviceAccess;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetDeviceCData;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetDeviceCMeta;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetDeviceData;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetDeviceMeta;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetGeoloc;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetGroupsFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetInfo;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetInfoMigrateFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetMomentsFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetMomentsOldFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetNetwork;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetPing;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetScenariosFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetSiteFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetSuspendMoment;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestGetTydomOldFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostBddMigrateFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostGroupsFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostInfoMigrateFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostMomentsFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostRefreshAll;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostScenariosFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPostSiteFile;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutApiMode;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutClock;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutGeoloc;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutGroupData;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutPassword;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutScenario;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutSuspendMoment;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutUpdate;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestPutUpdateDevice;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestSetDeviceCData;
import com.telletor.tydom.core.io.communication.rest.request.ClientRequestSetDeviceData;
import com.telletor.tydom.core.io.connection.IDataCallback;
import com.telletor.tydom.core.io.connection.websocket.WebSocketConnection;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries HTTP-style requests and responses over one WebSocket. Each pending request is stored in
 * _clientRequest under its id, and an incoming response is matched back to it by that id. While
 * idle it sends a keep-alive ping, and it drops the connection when nothing arrives after a
 * request times out.
 */
public class CommunicationWebSocket implements ICommunication, IDataCallback {

    /**
     * Reserved id for the keep-alive ping. A response with this id is dropped without any
     * callback, and its timeout reports no error. A caller that uses "0" as its own request id
     * would share this slot with the ping.
     */
    private static final String KEEP_ALIVE_ID = "0";

    // delay before sending a keep alive ping
    private static final int KEEP_ALIVE_TIMEOUT = 15000;
    // a request is limited to this amount of time for response
    private static final int RESPONSE_TIMEOUT = 15000;
    // if no response is received during this delay, disconnect WebSocket
    private static final int DISCONNECT_TIMEOUT = 15000;

    private final Logger log = LoggerFactory.getLogger(CommunicationWebSocket.class);

    private WebSocketConnection _connection;
    private IMessageCallback _messageCallback;
    private RestMessageBuilder _restMessageBuilder;

    /**
     * Holds at most one pending request per id. A later call with an id that is still pending
     * replaces the earlier entry. Compound steps such as get then remove are done inside
     * synchronized (_clientRequest), because the synchronized map locks on itself.
     */
    private Map<String, ClientRequest> _clientRequest = Collections.synchronizedMap(new HashMap<String, ClientRequest>());

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread must have one. All keep-alive and disconnect runnables run on that thread.
     */
    private Handler _handlerKeepAlive = new Handler();
    private Handler _handlerDisconnect = new Handler();

    public CommunicationWebSocket(WebSocketConnection connection, IMessageCallback messageCallback, boolean debugMode) {
        _connection = connection;
        // Incoming data is routed to onDataAvailable from here on.
        _connection.registerDataCallback(this);
        _messageCallback=messageCallback;
        // The builder takes the server and port from the connection, so the connection must
        // already know them at construction time.
        _restMessageBuilder = new RestMessageBuilder(_connection.getWebSocketServer(), _connection.getWebSocketPort(), debugMode);
        // start the runnable for keep alive ping
        _handlerKeepAlive.postDelayed(new KeepAliveRunnnable(), KEEP_ALIVE_TIMEOUT);
    }

    /**
     * After stop, every send method returns at once, and a pending DisconnectRunnable finds no
     * connection and does nothing.
     */
    @Override
    public void stop(){
        log.debug("Stop communication");
        _connection = null;
        // Clearing the map also disarms the per-request response timeouts that are still posted.
        // When they run they find no entry and return without calling back.
        _clientRequest.clear();
        _handlerKeepAlive.removeCallbacksAndMessages(null);
        _handlerDisconnect.removeCallbacksAndMessages(null);
    }

    @Override
    public void discover(String id, TydomDiscovery discover) {
        ClientRequestDiscover clientRequest = new ClientRequestDiscover(id, discover);
        // Every request method stores the entry before sending. This lets a response that arrives
        // quickly find its request; if the order were reversed, that response would be logged as
        // unregistered and dropped.
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>Get devices meta
     *
     * @param id
     */
    @Override
    public void getDevicesMeta(String id) {
        ClientRequestGetDeviceMeta clientRequest = new ClientRequestGetDeviceMeta(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get configuration meta
     *
     * @param id
     */
    @Override
    public void getDevicesCMeta(String id) {
        ClientRequestGetDeviceCMeta clientRequest = new ClientRequestGetDeviceCMeta(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get devices access
     *
     * @param id
     */
    @Override
    public void getDevicesAccess(String id) {
        ClientRequestGetDeviceAccess clientRequest = new ClientRequestGetDeviceAccess(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get devices data
     *
     * @param id
     */
    @Override
    public void getDevicesData(String id) {
        ClientRequestGetDeviceData clientRequest = new ClientRequestGetDeviceData(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get device configuration
     *
     * @param id
     * @param deviceId
     * @param endpointId
     * @param param
     */
    @Override
    public void getDeviceCData(String id, String deviceId, String endpointId, String param) {
        ClientRequestGetDeviceCData clientRequest = new ClientRequestGetDeviceCData(id, deviceId, endpointId, param);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Set devices data
     *
     * @param id
     * @param deviceId
     * @param endpointId
     * @param data
     */
    @Override
    public void setDevicesData(String id, String deviceId, String endpointId, String data) {
        ClientRequestSetDeviceData clientRequest = new ClientRequestSetDeviceData(id, deviceId, endpointId, data);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>Set devices configuration
     *
     * @param id
     * @param deviceId
     * @param endpointId
     * @param name
     * @param data
     */
    @Override
    public void setDevicesCData(String id, String deviceId, String endpointId, String name, String data) {
        ClientRequestSetDeviceCData clientRequest = new ClientRequestSetDeviceCData(id, deviceId, endpointId, name, data);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>Delete device
     *
     * @param id
     * @param deviceId
     */
    @Override
    public void deleteDevice(String id, String deviceId) {
        ClientRequestDeleteDevice clientRequest = new ClientRequestDeleteDevice(id, deviceId);
        _clientRequest.put(id, clientRequest);

        sendDeleteRequest(clientRequest, clientRequest.getPath());
    }

    /**
     *
     * <p>Get Info
     *
     * @param id
     */
    @Override
    public void getInfo(String id) {
        ClientRequestGetInfo clientRequest = new ClientRequestGetInfo(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get Geoloc
     *
     * @param id
     */
    @Override
    public void getGeoloc(String id) {
        ClientRequestGetGeoloc clientRequest = new ClientRequestGetGeoloc(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get network
     *
     * @param id
     */
    @Override
    public void getNetwork(String id) {
        ClientRequestGetNetwork clientRequest = new ClientRequestGetNetwork(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Put api mode
     *
     * @param id
     */
    @Override
    public void putApiMode(String id) {
        ClientRequestPutApiMode clientRequest = new ClientRequestPutApiMode(id);
        _clientRequest.put(id, clientRequest);

        // This PUT is sent with a null body; only the path and id go out.
        sendPutRequest(clientRequest, clientRequest.getPath(), null);
    }

    /**
     * <p>Put update
     *
     * @param id
     */
    @Override
    public void putUpdate(String id) {
        ClientRequestPutUpdate clientRequest = new ClientRequestPutUpdate(id);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), null);
    }

    /**
     * <p>Get site file
     *
     * @param id
     */
    @Override
    public void getConfigFile(String id) {
        ClientRequestGetSiteFile clientRequest = new ClientRequestGetSiteFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Post site file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postSiteFile(String id, String body_content) {
        ClientRequestPostSiteFile clientRequest = new ClientRequestPostSiteFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        // The caller's body_content is sent as given, not a body rebuilt by the request object.
        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>Get groups file
     *
     * @param id
     */
    @Override
    public void getGroupsFile(String id) {
        ClientRequestGetGroupsFile clientRequest = new ClientRequestGetGroupsFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Post groups file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postGroupsFile(String id, String body_content) {
        ClientRequestPostGroupsFile clientRequest = new ClientRequestPostGroupsFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>Get scenarios file
     *
     * @param id
     */
    @Override
    public void getScenariosFile(String id) {
        ClientRequestGetScenariosFile clientRequest = new ClientRequestGetScenariosFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>POST scenarios file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postScenariosFile(String id, String body_content) {
        ClientRequestPostScenariosFile clientRequest = new ClientRequestPostScenariosFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>Get moments file
     *
     * @param id
     */
    @Override
    public void getMomentsFile(String id) {
        ClientRequestGetMomentsFile clientRequest = new ClientRequestGetMomentsFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>POST moments file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postMomentsFile(String id, String body_content) {
        ClientRequestPostMomentsFile clientRequest = new ClientRequestPostMomentsFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>Get tydom.old file
     *
     * @param id
     */
    @Override
    public void getTydomOldFile(String id) {
        ClientRequestGetTydomOldFile clientRequest = new ClientRequestGetTydomOldFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get config.old file
     *
     * @param id
     */
    @Override
    public void getConfigOldFile(String id) {
        ClientRequestGetConfigOldFile clientRequest = new ClientRequestGetConfigOldFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Get moments.old file
     *
     * @param id
     */
    @Override
    public void getMomentsOldFile(String id) {
        ClientRequestGetMomentsOldFile clientRequest = new ClientRequestGetMomentsOldFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Post BDD migrate file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postBddMigrateFile(String id, String body_content) {
        ClientRequestPostBddMigrateFile clientRequest = new ClientRequestPostBddMigrateFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>Get info migrate file
     *
     * @param id
     */
    @Override
    public void getInfoMigrateFile(String id) {
        ClientRequestGetInfoMigrateFile clientRequest = new ClientRequestGetInfoMigrateFile(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>Post info migrate file
     *
     * @param id
     * @param body_content
     */
    @Override
    public void postInfoMigrateFile(String id, String body_content) {
        ClientRequestPostInfoMigrateFile clientRequest = new ClientRequestPostInfoMigrateFile(id, body_content);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), body_content);
    }

    /**
     * <p>POST Refresh all
     *
     * @param id
     */
    @Override
    public void postRefreshAll(String id) {
        ClientRequestPostRefreshAll clientRequest = new ClientRequestPostRefreshAll(id);
        _clientRequest.put(id, clientRequest);

        sendPostRequest(clientRequest, clientRequest.getPath(), null);
    }

    /**
     * <p>DELETE Refresh all
     *
     * @param id
     */
    @Override
    public void deleteRefreshAll(String id) {
        ClientRequestDeleteRefreshAll clientRequest = new ClientRequestDeleteRefreshAll(id);
        _clientRequest.put(id, clientRequest);

        sendDeleteRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>put scenario
     *
     * @param id
     * @param param
     */
    @Override
    public void putScenario(String id, String param) {
        ClientRequestPutScenario clientRequest = new ClientRequestPutScenario(id, param);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), null);
    }

    /**
     * <p>put groups data
     *
     * @param id
     * @param name
     * @param usage
     */
    @Override
    public void putGroupData(String id, String name, String usage) {
        ClientRequestPutGroupData clientRequest = new ClientRequestPutGroupData(id, name, usage);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>put geoloc
     *
     * @param id
     * @param param
     */
    @Override
    public void putGeoloc(String id, String param) {
        ClientRequestPutGeoloc clientRequest = new ClientRequestPutGeoloc(id, param);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>PUT clock
     *
     * @param id
     * @param param
     */
    @Override
    public void putClock(String id, String param) {
        ClientRequestPutClock clientRequest = new ClientRequestPutClock(id, param);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>PUT password
     *
     * @param id
     * @param param
     */
    @Override
    public void putPassword(String id, String param) {
        ClientRequestPutPassword clientRequest = new ClientRequestPutPassword(id, param);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>PUT suspend_moment
     *
     * @param id
     * @param param
     */
    @Override
    public void putSuspendMoment(String id, String param) {
        ClientRequestPutSuspendMoment clientRequest = new ClientRequestPutSuspendMoment(id, param);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * <p>GET suspend_moment
     *
     * @param id
     */
    @Override
    public void getSuspendMoment(String id) {
        ClientRequestGetSuspendMoment clientRequest = new ClientRequestGetSuspendMoment(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>GET ping
     *
     * @param id
     */
    @Override
    public void getPing(String id) {
        ClientRequestGetPing clientRequest = new ClientRequestGetPing(id);
        _clientRequest.put(id, clientRequest);

        sendGetRequest(clientRequest, clientRequest.getPath());
    }

    /**
     * <p>put update device
     *
     * @param id
     * @param tydomDiscover
     * @param deviceId
     * @param endpointId
     */
    @Override
    public void putUpdateDevice(String id, TydomDiscovery tydomDiscover, String deviceId, String endpointId) {
        ClientRequestPutUpdateDevice clientRequest = new ClientRequestPutUpdateDevice(id, tydomDiscover, deviceId, endpointId);
        _clientRequest.put(id, clientRequest);

        sendPutRequest(clientRequest, clientRequest.getPath(), clientRequest.getRequestBody());
    }

    /**
     * Handler called for all the incoming message from the server via the WebSocket, when a message contains
     * an HTTP response, we find the corresponding request to process it, otherwise we return the message
     * received like an event on the messageCallback passed in constructor
     *
     * @param rawData
     *            the raw data
     */
    @Override
    public void onDataAvailable(byte[] rawData) {
        // Every incoming payload is decoded as UTF-8 just for this log line, whatever it actually
        // contains.
        log.info("receive data: {}", new String(rawData, Charset.forName("UTF-8")));

        // remove all the pending disconnect runnable
        _handlerDisconnect.removeCallbacksAndMessages(null);

        // A null result means the bytes are not a message the builder recognises. It is logged and
        // dropped, and no request is touched.
        IRestMessage message = _restMessageBuilder.parseHttpRawMessage(rawData);

        if (null == message) {
            log.warn("Unexpected message, ignoring it...");
            return;
        }
        String id = message.id();

        if (message instanceof RestResponse) {
            // The lookup, the keep-alive check, the completion test and the removal all run under
            // the map lock. This keeps a ResponseMonitorRunnable from removing or reporting the
            // same request in between.
            synchronized (_clientRequest) {
                ClientRequest clientRequest = _clientRequest.get(id);

                // if no request for the id, ignore it, can be a response too late after timeout
                if (null == clientRequest) {
                    log.warn("No registered request with id={}, ignoring it...", id);
                    return;
                }

                // The ping's response only serves as proof of life. Its entry is removed so a
                // later ping can reuse the id.
                if (KEEP_ALIVE_ID.equals(id)) {
                    // remove the pending response timeout
                    clientRequest.getHandler().removeCallbacksAndMessages(null);
                    // it's the keep alive ping, ignore the response and remove it
                    _clientRequest.remove(id);
                    return;
                }

                // The response timeout is cancelled on the first part received and is not armed
                // again. From then on, the request waits only for further parts to complete it.
                clientRequest.getHandler().removeCallbacksAndMessages(null);
                // add the new data
                clientRequest.addMessage((RestResponse)message);
                // The success and error callbacks run while the map lock is held. A callback that
                // sends a new request on the same thread re-enters the lock, which Java monitors
                // allow.
                if (clientRequest.isComplete()) {
                    // all the data has been received
                    if (clientRequest.isSuccess()) {
                        // the response is build, we have to inform the upper layer
                        _messageCallback.onRequestSuccess(id, message.uri(), clientRequest.getStatusCode(), clientRequest.getResponseContent());
                    } else {
                        // the response is an error, we have to inform the upper layer
                        _messageCallback.onRequestError(id, message.uri(), clientRequest.getStatusCode(), clientRequest.getError());
                    }
                    // the request have been processed, remove it from the list
                    _clientRequest.remove(id);
                }
            }

        } else if (message instanceof RestRequest) {
            // A request coming from the server is not tracked in the map. Its body is decoded
            // according to the chunked flag and passed on as an event with its method and uri.
            String body = BodyAlgorithm.decodeBody(message.rawBody(), message.chuncked());
            _messageCallback.onMessage(id, ((RestRequest)message).method(), message.uri(), body);

        } else {
            log.error("Unknown IRestMessage: {}", message);
        }

    }

    /**
     * Send a GET HTTP request by the WebSocket, make a keep alive ping after this time, handle a response
     * timeout
     *
     * @param clientRequest the request object to send
     * @param path  to use to generate the raw request
     */
    private void sendGetRequest(ClientRequest clientRequest, String path) {
        // Once stop has cleared the connection, the request goes nowhere: no timer is armed and no
        // callback will fire for it.
        if (null==_connection){
            return;
        }
        // remove all the pending keep alive runnable
        _handlerKeepAlive.removeCallbacksAndMessages(null);

        // Each outgoing request pushes the next ping back. With a request sent at 0 s, the ping
        // goes out at 15 s; if nothing else is sent, the ping's own send schedules the next one at
        // 30 s, and so on.
        _handlerKeepAlive.postDelayed(new KeepAliveRunnnable(), KEEP_ALIVE_TIMEOUT);

        log.info("send data: GET {} with id {}", path, clientRequest.getId());
        byte[] rawData = _restMessageBuilder.getHttpRawGetRequest(clientRequest.getId(), path);
        // The response timeout is armed before the data is handed to the connection, so that a fast
        // answer finds it. It runs on the request's own handler, so cancelling it does not affect
        // other requests.
        clientRequest.getHandler().postDelayed(new ResponseMonitorRunnable(clientRequest.getId()), RESPONSE_TIMEOUT);
        _connection.sendData(rawData);
    }

    /**
     * Send a PUT HTTP request by the WebSocket, make a keep alive ping after this time, handle a response
     * timeout
     *
     * @param clientRequest the request object to send
     * @param path to use to generate the raw request
     * @param body to use to generate the raw request
     */
    private void sendPutRequest(ClientRequest clientRequest, String path, String body) {
        if (null==_connection){
            return;
        }
        // remove all the pending keep alive runnable
        _handlerKeepAlive.removeCallbacksAndMessages(null);

        _handlerKeepAlive.postDelayed(new KeepAliveRunnnable(), KEEP_ALIVE_TIMEOUT);

        // never log the body of a password change
        String loggedBody = clientRequest instanceof ClientRequestPutPassword ? "***" : body;
        // The password request's body is replaced by "***" in the log; the real body is still sent
        // below.
        log.info("send data: PUT {} (body: {}) with id {}", path, loggedBody, clientRequest.getId());
        byte[] rawData = _restMessageBuilder.getHttpRawPutRequest(clientRequest.getId(), path, body);
        clientRequest.getHandler().postDelayed(new ResponseMonitorRunnable(clientRequest.getId()), RESPONSE_TIMEOUT);
        _connection.sendData(rawData);
    }

    /**
     * Send a POST HTTP request by the WebSocket, make a keep alive ping after this time, handle a response
     * timeout
     *
     * @param clientRequest the request object to send
     * @param path to use to generate the raw request
     * @param body to use to generate the raw request
     */
    private void sendPostRequest(ClientRequest clientRequest, String path, String body) {
        if (null==_connection){
            return;
        }
        // remove all the pending keep alive runnable
        _handlerKeepAlive.removeCallbacksAndMessages(null);

        _handlerKeepAlive.postDelayed(new KeepAliveRunnnable(), KEEP_ALIVE_TIMEOUT);

        log.info("send data: POST {}  (body: {}) with id {}", path, body, clientRequest.getId());
        byte[] rawData = _restMessageBuilder.getHttpRawPostRequest(clientRequest.getId(), path, body);
        clientRequest.getHandler().postDelayed(new ResponseMonitorRunnable(clientRequest.getId()), RESPONSE_TIMEOUT);
        _connection.sendData(rawData);
    }

    /**
     * Send a DELETE HTTP request by the WebSocket, make a keep alive ping after this time, handle a response
     * timeout
     *
     * @param clientRequest the request object to send
     * @param path to use to generate the raw request
     */
    private void sendDeleteRequest(ClientRequest clientRequest, String path) {
        if (null==_connection){
            return;
        }
        // remove all the pending keep alive runnable
        _handlerKeepAlive.removeCallbacksAndMessages(null);

        _handlerKeepAlive.postDelayed(new KeepAliveRunnnable(), KEEP_ALIVE_TIMEOUT);

        log.info("send data: DELETE {} with id {}", path, clientRequest.getId());
        byte[] rawData = _restMessageBuilder.getHttpRawDeleteRequest(clientRequest.getId(), path);
        clientRequest.getHandler().postDelayed(new ResponseMonitorRunnable(clientRequest.getId()), RESPONSE_TIMEOUT);
        _connection.sendData(rawData);
    }

    /**
     * Sends the keep-alive ping. Because the ping goes through getPing and sendGetRequest, each
     * ping also schedules the next one, so pings repeat every KEEP_ALIVE_TIMEOUT while nothing
     * else is sent.
     */
    public class KeepAliveRunnnable implements Runnable {

        @Override
        public void run() {
            CommunicationWebSocket.this.getPing(CommunicationWebSocket.KEEP_ALIVE_ID);
        }
    }

    /**
     * Runs RESPONSE_TIMEOUT after a request is sent. A missing entry means the response already
     * completed, the entry was replaced under the same id and then finished, or stop cleared the
     * map.
     */
    public class ResponseMonitorRunnable implements Runnable {

        private String _id;

        public ResponseMonitorRunnable(String id) {
            _id = id;
        }

        @Override
        public void run() {
            synchronized (_clientRequest) {
                ClientRequest clientRequest = _clientRequest.get(_id);

                // the request has already been answered, nothing to do
                if (null == clientRequest) {
                    return;
                }

                // A ping that times out is not reported upward, because no caller is waiting on
                // it. It still removes the entry and arms a disconnect.
                if (!KEEP_ALIVE_ID.equals(_id)) {
                    // The 408 status is passed as the error code with the path of the stored
                    // request. No response uri exists at this point.
                    _messageCallback.onRequestError(_id, clientRequest.getPath(), TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE, "No response from server");
                }
                log.warn("timeout for request {} ({})", _id, clientRequest.getPath());
                // no response to this request, remove it
                _clientRequest.remove(_id);

                // Each timeout posts its own DisconnectRunnable. Any incoming data cancels all of
                // them at once. Only when nothing at all arrives for DISCONNECT_TIMEOUT after the
                // timeout is the socket dropped.
                _handlerDisconnect.postDelayed(new DisconnectRunnable(), DISCONNECT_TIMEOUT);

            }
        }
    }

    /**
     * Drops the socket after silence that follows a request timeout.
     */
    public class DisconnectRunnable implements Runnable {

        @Override
        public void run() {
            // Skips the disconnect if stop already ran.
            if (null==_connection){
                return;
            }
            // The logged duration assumes the response wait and the disconnect wait are equal:
            // 15000 + 15000 gives 30000 ms. It would be wrong if DISCONNECT_TIMEOUT changed alone.
            log.warn("no response during {}ms., disconnect...", 2 * RESPONSE_TIMEOUT);
            _connection.disconnectWebSocket();
        }
    }
}
