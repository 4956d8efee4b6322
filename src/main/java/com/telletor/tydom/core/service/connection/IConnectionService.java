/*
 * Declares the operations a client uses to manage connections chosen by MAC address. These cover
 * opening and closing a link, reading its type and state, changing its reconnection budget,
 * registering listeners, and sending requests. Every request method takes the target MAC address
 * and an id; in IMessageWrapperCallback, the id comes back as the request id on the matching
 * success, error or message.
 */
package com.telletor.tydom.core.service.connection;

import com.telletor.tydom.core.io.bean.TydomDiscovery;

public interface IConnectionService {

	/**
	 * The three connection kinds are numbered 0 to 2; CONNECTION_UNDEFINED is -1, outside that
	 * range.
	 */
	public static final int CONNECTION_LOCAL_JMDNS = 0;
	public static final int CONNECTION_LOCAL_NETBIOS = 1;
	public static final int CONNECTION_REMOTE = 2;
	public static final int CONNECTION_UNDEFINED = -1;

	/**
	 * nbOfReconnectAttempt is the number of automatic reconnections allowed after the link drops,
	 * passed in along with the credentials and server address.
	 */
	void connect(String macAddress, String password, String serverAddress,
				 int nbOfReconnectAttempt);

	/**
	 * Returns one of the CONNECTION_ constants declared above.
	 */
	int getConnectionType(String macAddress);

	/**
	 * Stop the connection
	 */
	boolean disconnect(String macAddress);

	/**
	 * Request the Data inside Tydom Device
	 */
	void getDevicesData(String macAddress, String id);

	/**
	 * Request the Access to Tydom Device
	 */
	void getDevicesAccess(String macAddress, String id);

	/**
	 * Request the Meta inside Tydom Device
	 */
	void getDevicesMeta(String macAddress, String id);

	/**
	 * Request the CMeta inside Tydom Device
	 */
	void getDevicesCMeta(String macAddress, String id);

	/**
	 * Set the Data inside Tydom Device
	 *
	 * @param value The value to set
	 */
	void setDevicesData(String macAddress, String id, String device_id, String endpoint_id,
						String value);

	/**
	 * Like setDevicesData but with a group id between the endpoint id and the value.
	 */
	void setDevicesCData(String macAddress, String id, String device_id, String endpoint_id,
						 String group_id, String value);

	void getInfo(String macAddress, String id);

	void getGeoloc(String macAddress, String id);

	void getNetwork(String macAddress, String id);

	void putApiMode(String macAddress, String id);

	void putUpdate(String macAddress, String id);

	/**
	 * cMetadata_id takes the place of the group argument in the C-data calls.
	 */
	void getDeviceCData(String macAddress, String id, String device_id, String endpoint_id,
						String cMetadata_id);

	/**
	 * Sends a discovery object to the device identified by the MAC address.
	 */
	void discoverDevices(String macAddress, String id, TydomDiscovery discovery);

	void deleteDevices(String macAddress, String id, String device_id);

	void postRefreshAll(String macAddress, String id);

	void getConfigFile(String macAddress, String id);

	void getConfigOldFile(String macAddress, String id);

	void getMomentsOldFile(String macAddress, String id);

	void getTydomOldFile(String macAddress, String id);

	void postGroupsFile(String macAddress, String id, String groups);

	void putScenario(String macAddress, String id, String scenarioID);

	void putGroupData(String macAddress, String id, String groupID, String json);

	void getGroupsFile(String macAddress, String id);

	void postSiteFile(String macAddress, String id, String site);

	void getScenariosFile(String macAddress, String id);

	void postBddMigrateFile(String macAddress, String id, String json);

	void getInfoMigrateFile(String macAddress, String id);

	void postMomentsFile(String macAddress, String id, String moments);

	void getMomentsFile(String macAddress, String id);

	void postInfoMigrateFile(String macAddress, String id, String json);

	void postScenariosFile(String macAddress, String id, String scenarios);

	void putPassword(String macAddress, String id, String json);

	void putClock(String macAddress, String id, String json);

	void putGeoloc(String macAddress, String id, String json);

	/**
	 * Listeners are registered per MAC address, and each add has a matching remove taking the same
	 * arguments.
	 */
	void addConnectionCallback(String macAddress, IConnectionWrapperCallback connectionCallback);

	void removeConnectionCallback(String macAddress, IConnectionWrapperCallback connectionCallback);

	void addMessageCallback(String macAddress, IMessageWrapperCallback connectionCallback);

	void removeMessageCallback(String macAddress, IMessageWrapperCallback connectionCallback);

	/**
	 * Returns one of the State values declared in IConnectionWrapperCallback.
	 */
	IConnectionWrapperCallback.State getConnectionState(String macAddress);

	/**
	 * Replaces the reconnection budget for an existing connection without reconnecting.
	 */
	boolean reconnectionAttempt(String macAddress, int nbOfReconnectAttempt);

	/**
	 * Combines a discovery object with the device and endpoint ids, like discoverDevices plus
	 * device targeting.
	 */
	void putUpdateDevice(String macAddress, String id, TydomDiscovery discovery,
						 String device_id, String endpoint_id);

	void deleteRefreshAll(String macAddress, String id);

	void putSuspendMoment(String macAddress, String id, String json);

	void getSuspendMoment(String macAddress, String id);

}
