/*
 * Manages one connection to a box and everything sent over it. connect builds a ConnectionContext
 * and starts the ConnectionManager. The manager then calls back onTydomConnected or
 * onTydomDisconnected, which create or stop the communication object, update the state and retry
 * while the reconnection budget lasts. Each request method forwards its uuid and arguments to that
 * communication object, or reports a 404 error at once if none exists yet. Replies reach the
 * IMessageCallback methods and are passed to the message callback, tagged with the context
 * address. connect must run before disconnect and before any callback other than onRequestError,
 * since those read the context's address without a null check.
 */
package com.telletor.tydom.core.service.connection;

import android.content.Context;

import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.io.communication.CommunicationFactory;
import com.telletor.tydom.core.io.communication.ICommunication;
import com.telletor.tydom.core.io.communication.IMessageCallback;
import com.telletor.tydom.core.io.connection.ConnectionContext;
import com.telletor.tydom.core.io.connection.ConnectionManager;
import com.telletor.tydom.core.io.connection.IConnection;
import com.telletor.tydom.core.io.connection.IConnectionCallback;
import com.telletor.tydom.core.service.connection.IConnectionWrapperCallback.State;

/**
 * Implements both low-level callbacks so the manager reports link changes and the communication
 * object reports replies to this one object, which adds the address and forwards them to the
 * wrapper callbacks.
 */
public class ConnectionHelper implements IConnectionCallback, IMessageCallback {

	/**
	 * Created once in the constructor and reused for every connect, disconnect and automatic
	 * reconnection.
	 */
	private ConnectionManager _connectionManager;
	/**
	 * Set by connect and kept afterwards; automatic reconnections reuse it, and its address labels
	 * every notification sent out.
	 */
	private ConnectionContext _connectionContext;
	/**
	 * Null until the first onTydomConnected; every request method checks it before forwarding.
	 */
	private ICommunication _communication;
	/**
	 * Set on each successful connection and cleared on each disconnection.
	 */
	private IConnection _connection;

	private IConnectionWrapperCallback _connectionCallback;
	private IMessageWrapperCallback _messageCallback;

	/**
	 * Written by connect, disconnect and both manager callbacks; onTydomDisconnected reads it to
	 * decide whether to retry.
	 */
	private State _state = State.DISCONNECTED;

	/**
	 * Remaining automatic reconnections; each retry takes one, and disconnect sets it to zero.
	 */
	private int _nbOfReconnectionAttempts;

	/**
	 * Error code reported when a request is made while no communication object exists.
	 */
	private static final int NOT_FOUND = 404;

	/**
	 * Either callback may be null; every notification checks for null before calling it. The
	 * helper registers itself with the manager before any connect can run.
	 */
	public ConnectionHelper(IConnectionWrapperCallback connectionCallback, IMessageWrapperCallback messageCallback) {
		_connectionCallback = connectionCallback;
		_messageCallback = messageCallback;

		_connectionManager = new ConnectionManager();
		_connectionManager.setCallback(this);
	}

	/**
	 * The budget is set before connecting, so a drop after the link is up can use it. For example,
	 * 3 allows up to three automatic reconnections.
	 */
	public void connect(String macAddress, String password, String serverAddress, int nbOfReconnectionAttempts, Context context) {
		_nbOfReconnectionAttempts = nbOfReconnectionAttempts;
		_connectionContext = ConnectionContext.create(macAddress, password, serverAddress, context);
		_connectionManager.connect(_connectionContext);

		// CONNECTING also blocks retries in onTydomDisconnected, so a first attempt that fails
		// ends in DISCONNECTED instead of using the budget.
		_state = State.CONNECTING;
		if (_connectionCallback != null)
			_connectionCallback.onConnectionState(_connectionContext.address(), _state);
	}

	public void disconnect() {
		// Zeroing the budget first makes the resulting onTydomDisconnected report DISCONNECTED
		// instead of starting a reconnection.
		_nbOfReconnectionAttempts = 0;

		// DISCONNECTING is published before the manager is asked to disconnect; the final
		// DISCONNECTED comes later from onTydomDisconnected.
		_state = State.DISCONNECTING;
		if (_connectionCallback != null)
			_connectionCallback.onConnectionState(_connectionContext.address(), _state);

		_connectionManager.disconnect();
	}

	/**
	 * Replaces the remaining budget without touching the current connection; the new value is read
	 * at the next disconnection.
	 */
	public void reconnectAttempt(int nbOfReconnectionAttempts) {
		_nbOfReconnectionAttempts = nbOfReconnectionAttempts;
	}

	/**
	 * Every request method from here on follows the same pattern. With no communication object, it
	 * reports code 404, a null urlRequest and a fixed message through onRequestError, so the
	 * caller gets a failure for its uuid at once. Otherwise the call goes to the communication
	 * object, which was built with this helper as its callback.
	 */
	public void getDevicesMeta(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getDevicesMeta(uuid);
	}

	public void getDevicesCMeta(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getDevicesCMeta(uuid);
	}

	public void getDevicesAccess(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getDevicesAccess(uuid);
	}

	/**
	 * All identifiers and the data string are passed on unchanged; no check is made on them here.
	 */
	public void setDevicesData(String uuid, String deviceId, String endPointId, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.setDevicesData(uuid, deviceId, endPointId, data);
	}

	public void setDevicesCData(String uuid, String deviceId, String endpoint, String group,
								String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.setDevicesCData(uuid, deviceId, endpoint, group, data);
	}

	public void getInfo(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getInfo(uuid);
	}

	public void getGeoloc(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getGeoloc(uuid);
	}

	public void getNetwork(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getNetwork(uuid);
	}

	public void putApiMode(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putApiMode(uuid);
	}

	public void putUpdate(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putUpdate(uuid);
	}

	public void getDevicesData(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getDevicesData(uuid);
	}

	/**
	 * The fourth argument is forwarded as group, matching setDevicesCData.
	 */
	public void getDeviceCData(String uuid, String deviceId, String endpoint, String group) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getDeviceCData(uuid, deviceId, endpoint, group);
	}

	/**
	 * The discovery object is passed through as given.
	 */
	public void discover(String uuid, TydomDiscovery discovery) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.discover(uuid, discovery);
	}

	/**
	 * Forwards to the communication's deleteDevice with a single device id.
	 */
	public void deleteDevices(String uuid, String deviceId) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.deleteDevice(uuid, deviceId);
	}

	public void postRefreshAll(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postRefreshAll(uuid);
	}

	public void getConfigFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getConfigFile(uuid);
	}

	public void postSiteFile(String uuid, String siteFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postSiteFile(uuid, siteFile);
	}

	public void getGroupsFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getGroupsFile(uuid);
	}

	public void postGroupsFile(String uuid, String groupsFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postGroupsFile(uuid, groupsFile);
	}

	public void getScenariosFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getScenariosFile(uuid);
	}

	public void postScenariosFile(String uuid, String scenariosFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postScenariosFile(uuid, scenariosFile);
	}

	public void getMomentsFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getMomentsFile(uuid);
	}

	public void postMomentsFile(String uuid, String momentsFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postMomentsFile(uuid, momentsFile);
	}

	public void getTydomOldFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getTydomOldFile(uuid);
	}

	public void getConfigOldFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getConfigOldFile(uuid);
	}

	public void getMomentsOldFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getMomentsOldFile(uuid);
	}

	public void postBddMigrateFile(String uuid, String migrateFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postBddMigrateFile(uuid, migrateFile);
	}

	public void getInfoMigrateFile(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getInfoMigrateFile(uuid);
	}

	public void postInfoMigrateFile(String uuid, String infoMigrateFile) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.postInfoMigrateFile(uuid, infoMigrateFile);
	}

	public void putScenario(String uuid, String scenarioID) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putScenario(uuid, scenarioID);
	}

	public void putGroupData(String uuid, String groupID, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putGroupData(uuid, groupID, data);
	}

	public void putGeoloc(String uuid, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putGeoloc(uuid, data);
	}

	public void putClock(String uuid, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putClock(uuid, data);
	}

	public void putPassword(String uuid, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putPassword(uuid, data);
	}

	public void putSuspendMoment(String uuid, String data) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putSuspendMoment(uuid, data);
	}

	public void getSuspendMoment(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.getSuspendMoment(uuid);
	}

	/**
	 * Forwards the discovery object together with the device and endpoint ids.
	 */
	public void putUpdateDevice(String uuid, TydomDiscovery discovery, String deviceId, String endpointId) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.putUpdateDevice(uuid, discovery, deviceId, endpointId);
	}

	public void deleteRefreshAll(String uuid) {
		if (_communication == null) {
			onRequestError(uuid, null, NOT_FOUND, "No communication with server");
			return;
		}

		_communication.deleteRefreshAll(uuid);
	}

	/**
	 * Returns the last state set here. It is RECONNECTING from a drop until the manager reports
	 * the next connect or disconnect.
	 */
	public State getConnectionState() {
		return _state;
	}

	/**
	 * Null before the first connection and after every disconnection.
	 */
	public IConnection getConnection() {
		return _connection;
	}

	/**
	 * Each connection or reconnection takes the manager's current connection and builds a new
	 * communication object on it with this helper as callback, so requests always go over the
	 * latest link.
	 */
	@Override
	public void onTydomConnected() {
		_connection = _connectionManager.getCurrentConnection();
		_communication = new CommunicationFactory().getCommunication(_connection, this);

		_state = State.CONNECTED;
		if (_connectionCallback != null)
			_connectionCallback.onConnectionState(_connectionContext.address(), _state);
	}

	@Override
	public void onTydomDisconnected(String cause) {
		// The old communication object is stopped but kept in the field until the next connection
		// replaces it.
		if (_communication != null)
			_communication.stop();

		_connection = null;

		// Trace with a budget of 2 and state CONNECTED: a drop makes the budget 1, the state
		// RECONNECTING, and reconnects with the same context. A drop during that attempt makes the
		// budget 0 and tries again. The next drop gives DISCONNECTED. A drop while CONNECTING
		// never retries.
		if (_nbOfReconnectionAttempts > 0 && _state != State.CONNECTING) {
			_nbOfReconnectionAttempts--;
			_state = State.RECONNECTING;
			_connectionManager.connect(_connectionContext);
		} else
			_state = State.DISCONNECTED;

		// The manager's cause is passed as an extra parameter in both outcomes, retry or final
		// disconnect.
		if (_connectionCallback != null)
			_connectionCallback.onConnectionState(_connectionContext.address(), _state, cause);
	}

	@Override
	public void onRequestSuccess(String uuid, String urlRequest, int statusCode, String reason) {
		// Adds the context address to each success so listeners can tell which connection it came
		// from.
		if (_messageCallback != null)
			_messageCallback.onRequestSuccess(_connectionContext.address(), uuid,
					urlRequest, statusCode, reason);
	}


	@Override
	public void onRequestError(String uuid, String urlRequest, int errorCode, String errorMessage) {
		// The context can still be null here when a request is made before any connect, because
		// the 404 path calls this method directly; the address is then sent as null.
		if (_messageCallback != null)
			_messageCallback.onRequestError(_connectionContext != null ? _connectionContext.address() : null, uuid,
					urlRequest, errorCode, errorMessage);
	}

	@Override
	public void onMessage(String uuid, String method, String urlRequest, String data) {
		// Pushed data and replies keep their method and URL and gain the connection's address.
		if (_messageCallback != null)
			_messageCallback.onMessage(_connectionContext.address(), uuid,
					method, urlRequest, data);
	}
}
