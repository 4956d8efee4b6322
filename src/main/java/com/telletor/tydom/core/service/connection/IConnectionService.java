package com.telletor.tydom.core.service.connection;

import com.telletor.tydom.core.io.bean.TydomDiscovery;

public interface IConnectionService {

	/**
	 * Connection type codes. CONNECTION_UNDEFINED is -1, outside the 0..2 range of the known
	 * types.
	 */
	public static final int CONNECTION_LOCAL_JMDNS = 0;
	public static final int CONNECTION_LOCAL_NETBIOS = 1;
	public static final int CONNECTION_REMOTE = 2;
	public static final int CONNECTION_UNDEFINED = -1;

	/**
	 * The argument order here is password, address, serialNumber. ConnectionHelper.connect takes
	 * serialNumber, address, password, so check the order when mapping between the two.
	 */
	void connect(String password, String address, String serialNumber,
				 int nbOfReconnectAttempt);

	/**
	 * In this interface id comes first and uid second. The wrapper callbacks use the reverse
	 * naming, with uid first as the connection address and id as the request identifier.
	 */
	int getConnectionType(String uid);

	/**
	 * Stop the connection
	 */
	boolean disconnect(String id);

	/**
	 * Request the Data inside Tydom Device
	 */
	void getDevicesData(String id, String uid);

	/**
	 * Request the Access to Tydom Device
	 */
	void getDevicesAccess(String id, String uid);

	/**
	 * Request the Meta inside Tydom Device
	 */
	void getDevicesMeta(String id, String uid);

	/**
	 * Request the CMeta inside Tydom Device
	 */
	void getDevicesCMeta(String id, String uid);

	/**
	 * Set the Data inside Tydom Device
	 *
	 * @param value The value to set
	 */
	void setDevicesData(String id, String uid, String device_id, String endpoint_id,
						String value);

	/**
	 * Same as setDevicesData with an extra group_id, which maps to the group argument of
	 * ConnectionHelper.setDevicesCData.
	 */
	void setDevicesCData(String id, String uid, String device_id, String endpoint_id,
						 String group_id, String value);

	void getInfo(String id, String uid);

	void getGeoloc(String id, String uid);

	void getNetwork(String id, String uid);

	void putApiMode(String id, String uid);

	void putUpdate(String id, String uid);

	/**
	 * cMetadata_id corresponds to the group argument of ConnectionHelper.getDeviceCData.
	 */
	void getDeviceCData(String id, String uid, String device_id, String endpoint_id,
						String cMetadata_id);

	void discoverDevices(String id, String uid, TydomDiscovery discovery);

	void deleteDevices(String id, String uid, String device_id);

	void postRefreshAll(String id, String uid);

	void getConfigFile(String id, String uid);

	void getConfigOldFile(String id, String uid);

	void getMomentsOldFile(String id, String uid);

	void getTydomOldFile(String id, String uid);

	void postGroupsFile(String id, String uid, String groups);

	void putScenario(String id, String uid, String scenarioID);

	void putGroupData(String id, String uid, String groupID, String json);

	void getGroupsFile(String id, String uid);

	void postSiteFile(String id, String uid, String site);

	void getScenariosFile(String id, String uid);

	void postBddMigrateFile(String id, String uid, String json);

	void getInfoMigrateFile(String id, String uid);

	void postMomentsFile(String id, String uid, String moments);

	void getMomentsFile(String id, String uid);

	void postInfoMigrateFile(String id, String uid, String json);

	void postScenariosFile(String id, String uid, String scenarios);

	void putPassword(String id, String uid, String json);

	void putClock(String id, String uid, String json);

	void putGeoloc(String id, String uid, String json);

	void addConnectionCallback(String id, IConnectionWrapperCallback connectionCallback);

	void removeConnectionCallback(String id, IConnectionWrapperCallback connectionCallback);

	void addMessageCallback(String id, IMessageWrapperCallback connectionCallback);

	void removeMessageCallback(String id, IMessageWrapperCallback connectionCallback);

	IConnectionWrapperCallback.State getConnectionState(String id);

	boolean reconnectionAttempt(String id, int nbOfReconnectAttempt);

	/**
	 * device_id and endpoint_name are passed where ConnectionHelper.putUpdateDevice expects
	 * oldName and label.
	 */
	void putUpdateDevice(String id, String uid, TydomDiscovery discovery,
						 String device_id, String endpoint_name);

	void deleteRefreshAll(String id, String uid);

	void putSuspendMoment(String id, String uid, String json);

	void getSuspendMoment(String id, String uid);

}
