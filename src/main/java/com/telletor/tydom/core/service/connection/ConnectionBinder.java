/*
 * Runs a client-facing service that keeps one ConnectionHelper per MAC address. Client calls are
 * wrapped in Runnables and queued on a single background looper thread, where the helper for that
 * address does the work. Events coming back through the callback methods are re-posted to a
 * handler bound to the constructing thread, then fanned out to the listeners registered for that
 * address. The helper map is read from caller threads and written on the worker thread, which is
 * why it alone is wrapped in a synchronized map. Helpers are created inside the queued connect
 * task, so that task must have run before any other request for the address is accepted.
 */
package com.telletor.tydom.core.service.connection;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.io.connection.impl.LocaleConnection;
import com.telletor.tydom.core.io.connection.impl.RemoteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves three roles at once: the service entry point, the sink for connection state events and
 * the sink for request results. Nearly every request method has the same shape: look up the
 * helper, drop the call if there is none, otherwise queue the helper call on the worker thread.
 */
public class ConnectionBinder extends Binder implements IConnectionService, IConnectionWrapperCallback, IMessageWrapperCallback
{
    /**
     * Keyed by MAC address. Entries are added on the worker thread inside connect's task and read
     * from caller threads everywhere else, hence the synchronized wrapper. Nothing in this class
     * removes an entry, so a helper outlives a disconnect and is reused by the next connect for
     * the same address.
     */
    private Map<String, ConnectionHelper> _connectionHelperMap = Collections.synchronizedMap(new ArrayMap<>());
    /**
     * Per-address listener lists for connection state changes. They are written by
     * add/removeConnectionCallback on the caller's thread and read inside tasks posted to
     * _uiHandler.
     */
    private Map<String, ArrayList<IConnectionWrapperCallback>> _connectionCallbackMap = new ArrayMap<>();
    /**
     * Per-address listener lists for request results and messages. They follow the same access
     * pattern as the connection listener map, but are kept separately.
     */
    private Map<String, ArrayList<IMessageWrapperCallback>> _messageCallbackMap = new ArrayMap<>();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * binder. That thread must have a Looper, and every listener notification below runs on it.
     */
    private Handler _uiHandler = new Handler();
    private Context _context;

    private Logger log = LoggerFactory.getLogger(ConnectionBinder.class);

    /**
     * One worker thread runs every queued helper call for all addresses, one at a time, in posting
     * order.
     */
    ConnectionThread _connectionThread;

    public ConnectionBinder(Context context)
    {
        _context = context;
        _connectionThread = new ConnectionThread();
        // start() must come before prepareHandler(), because getLooper() only returns a Looper
        // once the thread has started. Any postTask before prepareHandler would find the worker
        // handler still null.
        _connectionThread.start();
        _connectionThread.prepareHandler();
    }

    @Override
    public void connect(String macAddress, String password, String serverAddress, int nbOfReconnectionAttempts)
    {
          // The whole lookup-or-create runs on the worker thread, not on the caller's. The helper
          // therefore only appears in the map once this task has executed. A disconnect or request
          // made right after connect, before the task runs, finds no helper and is dropped.
          Runnable task =
        () -> {
            ConnectionHelper connectionHelper = _connectionHelperMap.get(macAddress);

            if (connectionHelper == null)
            {
                // The binder is passed to the new helper twice. Since it implements both
                // IConnectionWrapperCallback and IMessageWrapperCallback, its on... methods below
                // are what the helper is given for this address.
                connectionHelper = new ConnectionHelper(this, this);
                _connectionHelperMap.put(macAddress, connectionHelper);
            }

            // Only a DISCONNECTED helper starts a new connection. Calling connect again while the
            // helper is in any other state does nothing, so a second connect with a different
            // password or server address is ignored.
            if (connectionHelper.getConnectionState() == IConnectionWrapperCallback.State.DISCONNECTED)
            {
                connectionHelper.connect(macAddress, password, serverAddress, nbOfReconnectionAttempts, _context);
            }
          };

        // connect returns before any work is done and gives the caller no outcome.
        _connectionThread.postTask(task);
    }

    @Override
    public boolean disconnect(String macAddress)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return false;

        Runnable task =
            () -> helper.disconnect();

        _connectionThread.postTask(task);

        return true;
    }

    @Override
    public boolean reconnectionAttempt(String macAddress, final int attempt)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return false;

        Runnable task =
            () -> helper.reconnectAttempt(attempt);

        _connectionThread.postTask(task);

        return true;
    }

    @Override
    public void getDevicesMeta(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getDevicesMeta(id);

        // The log marks the queueing, not the execution. The task may run much later if earlier
        // helper calls still occupy the single worker thread.
        log.debug("post task 'get devices meta'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getDevicesCMeta(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getDevicesCMeta(id);

        log.debug("post task 'get devices cmeta'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getDevicesAccess(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getDevicesAccess(id);

        log.debug("post task 'get devices access'");
        _connectionThread.postTask(task);
    }

    @Override
    public void setDevicesData(String macAddress, final String id, final String deviceId, final String endpointId, final String data)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.setDevicesData(id, deviceId, endpointId, data);

        log.debug("post task 'set devices data'");
        _connectionThread.postTask(task);
    }

    @Override
    public void setDevicesCData(String macAddress, final String id, final String deviceId, final String endpointId, final String name, final String data)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.setDevicesCData(id, deviceId, endpointId, name, data);

        log.debug("post task 'set devices cdata'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getInfo(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getInfo(id);

        log.debug("post task 'get info'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getGeoloc(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getGeoloc(id);

        log.debug("post task 'get geoloc'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getNetwork(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getNetwork(id);

        log.debug("post task 'get network'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putUpdate(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putUpdate(id);

        log.debug("post task 'put update'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putApiMode(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putApiMode(id);

        log.debug("post task 'put API mode'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getDevicesData(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getDevicesData(id);

        log.debug("post task 'get devices data'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getDeviceCData(String macAddress, final String id, final String deviceId, final String endpointId, final String param)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getDeviceCData(id, deviceId, endpointId, param);

        log.debug("post task 'get device cdata'");
        _connectionThread.postTask(task);
    }

    @Override
    public void discoverDevices(String macAddress, final String id, final TydomDiscovery discovery)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.discover(id, discovery);

        log.debug("post task 'discover'");
        _connectionThread.postTask(task);
    }

    @Override
    public void deleteDevices(String macAddress, final String id, final String deviceId)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.deleteDevices(id, deviceId);

        log.debug("post task 'delete device'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postRefreshAll(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postRefreshAll(id);

        log.debug("post task 'post refreshAll'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getConfigFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getConfigFile(id);

        log.debug("post task 'get config file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postSiteFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postSiteFile(id, content);

        log.debug("post task 'post site file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getGroupsFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getGroupsFile(id);

        log.debug("post task 'get group file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postGroupsFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postGroupsFile(id, content);

        log.debug("post task 'post groups file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getScenariosFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getScenariosFile(id);

        log.debug("post task 'get scenario file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postScenariosFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postScenariosFile(id, content);

        log.debug("post task 'post scenario file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getMomentsFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getMomentsFile(id);

        log.debug("post task 'get moment file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postMomentsFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postMomentsFile(id, content);

        log.debug("post task 'post moment file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getTydomOldFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getTydomOldFile(id);

        log.debug("post task 'get tydom old file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getConfigOldFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getConfigOldFile(id);

        log.debug("post task 'get config old file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getMomentsOldFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getMomentsOldFile(id);

        log.debug("post task 'get moments old file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postBddMigrateFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postBddMigrateFile(id, content);

        log.debug("post task 'post bdd migrate file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getInfoMigrateFile(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getInfoMigrateFile(id);

        log.debug("post task 'get info migrate file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void postInfoMigrateFile(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.postInfoMigrateFile(id, content);

        log.debug("post task 'post info migrate file'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putScenario(String macAddress, final String id, final String scenarioId)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putScenario(id, scenarioId);

        log.debug("post task 'put scenario'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putGroupData(String macAddress, final String id, final String groupId, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putGroupData(id, groupId, content);

        log.debug("post task 'put group data'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putGeoloc(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putGeoloc(id, content);

        log.debug("post task 'put geoloc'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putClock(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putClock(id, content);

        log.debug("post task 'put clock'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putPassword(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putPassword(id, content);

        log.debug("post task 'put password'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putSuspendMoment(String macAddress, final String id, final String content)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putSuspendMoment(id, content);

        log.debug("post task 'put suspend moment'");
        _connectionThread.postTask(task);
    }

    @Override
    public void getSuspendMoment(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.getSuspendMoment(id);

        log.debug("post task 'get suspend moment'");
        _connectionThread.postTask(task);
    }

    @Override
    public void putUpdateDevice(String macAddress, final String id, final TydomDiscovery discovery, final String deviceId, final String endpointId)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.putUpdateDevice(id, discovery, deviceId, endpointId);

        log.debug("post task 'put update device'");
        _connectionThread.postTask(task);
    }

    @Override
    public void deleteRefreshAll(String macAddress, final String id)
    {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);

        if (helper == null)
            return;

        Runnable task =
            () -> helper.deleteRefreshAll(id);
        log.debug("post task 'delete refreshAll'");
        _connectionThread.postTask(task);
    }

    @Override
    public IConnectionWrapperCallback.State getConnectionState(String macAddress)
    {
        final ConnectionHelper connectionHelper = _connectionHelperMap.get(macAddress);

        if (connectionHelper == null)
            return IConnectionWrapperCallback.State.DISCONNECTED;

        return connectionHelper.getConnectionState();
    }

    @Override
    public int getConnectionType(String macAddress) // -1 when unknown, 2 for remote, local type otherwise
    {
        final ConnectionHelper connectionHelper = _connectionHelperMap.get(macAddress);

        if (connectionHelper == null)
            return CONNECTION_UNDEFINED;

        if (connectionHelper.getConnection() instanceof RemoteConnection)
            return CONNECTION_REMOTE;
        else if(connectionHelper.getConnection() instanceof LocaleConnection)
            return ((LocaleConnection)connectionHelper.getConnection()).getConnectionType();

        return CONNECTION_UNDEFINED;
    }


    @Override
    public void addConnectionCallback(String macAddress, IConnectionWrapperCallback callback)
    {
        ArrayList<IConnectionWrapperCallback> callbacks = _connectionCallbackMap.get(macAddress);

        if (callbacks == null)
            callbacks = new ArrayList<>();

        if(!callbacks.contains(callback))
            callbacks.add(callback);

        _connectionCallbackMap.put(macAddress, callbacks);
    }

    @Override
    public void removeConnectionCallback(String macAddress, IConnectionWrapperCallback callback)
    {
        ArrayList<IConnectionWrapperCallback> callbacks = _connectionCallbackMap.get(macAddress);

        if (callbacks == null)
            return;

        if (!callbacks.contains(callback))
            return;

        callbacks.remove(callback);
    }

    @Override
    public void addMessageCallback(String macAddress, IMessageWrapperCallback callback)
    {
        ArrayList<IMessageWrapperCallback> callbacks = _messageCallbackMap.get(macAddress);

        if (callbacks == null)
            callbacks = new ArrayList<>();

        if(!callbacks.contains(callback))
            callbacks.add(callback);

        _messageCallbackMap.put(macAddress, callbacks);
    }

    @Override
    public void removeMessageCallback(String macAddress, IMessageWrapperCallback callback)
    {
        ArrayList<IMessageWrapperCallback> callbacks = _messageCallbackMap.get(macAddress);

        if (callbacks == null)
            return;

        if (!callbacks.contains(callback))
            return;

        callbacks.remove(callback);
    }

    @Override
    public void onConnectionState(String macAddress, State state, String... error)
    {
        _uiHandler.post(
        () -> {
            // Because error is varargs, a call with no error arguments gives a zero-length array
            // and picks the shorter log line. The same array is handed on to every listener.
            if (error.length == 0)
                log.debug("Connection with {} changed to {}", macAddress, state.getName());
            else
            {
                log.debug("Connection with {} changed to {} with error: {}", macAddress, state.getName(), error);
            }

            // The list is read when the posted task runs, not when the event arrives. A listener
            // added in between therefore also receives this event.
            List<IConnectionWrapperCallback> connectionWrapperCallbacks = _connectionCallbackMap.get(macAddress);

            if (connectionWrapperCallbacks == null)
                return;

            for (IConnectionWrapperCallback connectionWrapperCallback : connectionWrapperCallbacks)
            {
                connectionWrapperCallback.onConnectionState(macAddress, state, error);
            }
        });
    }

    @Override
    public void onRequestSuccess(String macAddress, final String id, final String uri, final int statusCode, final String content)
    {
        _uiHandler.post(
        () -> {
            List<IMessageWrapperCallback> messageWrapperCallbacks = _messageCallbackMap.get(macAddress);

            if (messageWrapperCallbacks == null)
                return;

            for (IMessageWrapperCallback messageWrapperCallback : messageWrapperCallbacks)
            {
                messageWrapperCallback.onRequestSuccess(macAddress, id, uri, statusCode, content);
            }
        });
    }

    @Override
    public void onRequestError(String macAddress, final String id, final String uri, final int statusCode, final String error)
    {
        _uiHandler.post(
        () -> {
            List<IMessageWrapperCallback> messageWrapperCallbacks = _messageCallbackMap.get(macAddress);

            if (messageWrapperCallbacks == null)
                return;

            for (IMessageWrapperCallback messageWrapperCallback : messageWrapperCallbacks)
            {
                messageWrapperCallback.onRequestError(macAddress, id, uri, statusCode, error);
            }
        });
    }

    @Override
    public void onMessage(String macAddress, final String id, final String method, final String uri, final String content)
    {
        _uiHandler.post(
        () -> {
            List<IMessageWrapperCallback> messageWrapperCallbacks = _messageCallbackMap.get(macAddress);

            if (messageWrapperCallbacks == null)
                return;

            for (IMessageWrapperCallback messageWrapperCallback : messageWrapperCallbacks)
            {
                messageWrapperCallback.onMessage(macAddress, id, method, uri, content);
            }
        });
    }


    //Workers
    public class ConnectionThread extends HandlerThread
    {
        private static final String TAG = "ConnectionThread";

        /**
         * Stays null until prepareHandler runs. It is bound to this thread's Looper, so every
         * Runnable posted through it executes on this thread.
         */
        @SuppressWarnings("FieldCanBeLocal")
        private Handler mWorkerHandler;

        public ConnectionThread()
        {
            // The name is what appears for this thread in thread dumps. Each binder constructs
            // exactly one.
            super("ConnectionThread");
        }

        public void postTask(Runnable task)
        {
            // Appends to the end of the Looper's queue. A task that blocks delays every later task
            // for every address, since this is the only worker thread.
            mWorkerHandler.post(task);
        }

        public void prepareHandler()
        {
            // HandlerThread.getLooper() waits for the started thread to prepare its Looper and
            // returns null if the thread is not alive. This is why the constructor calls start()
            // first.
            mWorkerHandler = new Handler(getLooper());
        }
    }
}
