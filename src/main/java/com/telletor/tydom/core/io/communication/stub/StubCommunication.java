/*
 * Stands in for the real communication layer by answering every request operation at once with a
 * success. Each operation builds the request object that matches it, reads only that object's
 * path, and calls onRequestSuccess on the stored IMessageCallback. The call passes the caller's
 * identifier, that path, status 200 and a null payload, and it runs on the calling thread before
 * the method returns. Nothing is sent or kept between calls, so repeated or out-of-order calls all
 * behave the same. stop and onDataAvailable do nothing.
 */
package com.telletor.tydom.core.io.communication.stub;

import com.telletor.tydom.core.io.bean.TydomDiscovery;
import com.telletor.tydom.core.io.communication.ICommunication;
import com.telletor.tydom.core.io.communication.IMessageCallback;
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
import com.telletor.tydom.core.io.connection.impl.StubConnection;

/**
 * As an IDataCallback it accepts incoming bytes but discards them; see onDataAvailable.
 */
public class StubCommunication implements ICommunication, IDataCallback
{
	/**
	 * Every request built here gets this same id. It never reaches the callback, which is given
	 * the caller's identifier instead, so responses can only be told apart by that identifier.
	 */
	private final static String DEFAULT_ID = "0";
	/**
	 * HTTP 200 OK, reported as the status of every simulated response.
	 */
	private final static int CODE_OK = 200;
	
	/**
	 * Assigned only in the constructor and never checked; a null callback makes every operation
	 * throw NullPointerException.
	 */
	private IMessageCallback _messageCallback;
	
	/**
	 * The connection argument is neither stored nor used, so the stub works without a live
	 * connection.
	 */
	public StubCommunication(StubConnection connection, IMessageCallback messageCallback)
	{
		_messageCallback = messageCallback;
	}
	
	/**
	 * Nothing to release: no connection, thread or pending request is held.
	 */
	@Override
	public void stop()
	{
		
	}

	@Override
	public void discover(String identifier, TydomDiscovery discovery)
	{
		// The discovery argument is ignored and null is given to the request, since only the
		// request path is read.
		ClientRequestDiscover request = new ClientRequestDiscover(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getDevicesMeta(String identifier)
	{
		ClientRequestGetDeviceMeta request = new ClientRequestGetDeviceMeta(DEFAULT_ID);
		// The callback runs synchronously, so any state the caller sets after calling
		// getDevicesMeta is not yet in place when the reply arrives.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getDevicesCMeta(String identifier)
	{
		ClientRequestGetDeviceCMeta request = new ClientRequestGetDeviceCMeta(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getDevicesAccess(String identifier)
	{
		ClientRequestGetDeviceAccess request = new ClientRequestGetDeviceAccess(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getDevicesData(String identifier)
	{
		ClientRequestGetDeviceData request = new ClientRequestGetDeviceData(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);		
	}
	
	@Override
	public void getDeviceCData(String identifier, String uid, String endpointId, String table)
	{
		// uid, endpointId and table are replaced by nulls, so the reported path never contains the
		// caller's values.
		ClientRequestGetDeviceCData request = new ClientRequestGetDeviceCData(DEFAULT_ID, null, null, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void setDevicesData(String identifier, String deviceUid, String endpointId, String data)
	{
		// The data is discarded, so a later getDevicesData still yields a null payload rather than
		// what was set here.
		ClientRequestSetDeviceData request = new ClientRequestSetDeviceData(DEFAULT_ID, null, null, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void setDevicesCData(String identifier, String deviceUid, String endpointId, String table, String data)
	{
		// As with setDevicesData, the table and data are dropped, and nothing written here can be
		// read back.
		ClientRequestSetDeviceCData request = new ClientRequestSetDeviceCData(DEFAULT_ID, null, null, null, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}
	
	@Override
	public void deleteDevice(String identifier, String deviceUid)
	{
		ClientRequestDeleteDevice request = new ClientRequestDeleteDevice(DEFAULT_ID, null);
		// Nothing is removed; the success reply is the only effect.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getInfo(String identifier)
	{
		ClientRequestGetInfo request = new ClientRequestGetInfo(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getGeoloc(String identifier)
	{
		// No operation here ever calls a failure method on the callback, so a caller's error
		// handling is never reached through this class.
		ClientRequestGetGeoloc request = new ClientRequestGetGeoloc(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getNetwork(String identifier)
	{
		ClientRequestGetNetwork request = new ClientRequestGetNetwork(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putApiMode(String identifier)
	{
		ClientRequestPutApiMode request = new ClientRequestPutApiMode(DEFAULT_ID);
		// Succeeds at once however often it is called; no mode is recorded.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putUpdate(String identifier)
	{
		ClientRequestPutUpdate request = new ClientRequestPutUpdate(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getConfigFile(String identifier)
	{
		// getConfigFile is answered with the path of ClientRequestGetSiteFile, so callers that
		// match replies by path must expect that one.
		ClientRequestGetSiteFile request = new ClientRequestGetSiteFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postSiteFile(String identifier, String data)
	{
		// The data reaches the request constructor here, but only getPath is read, so the data is
		// still never sent or echoed back.
		ClientRequestPostSiteFile request = new ClientRequestPostSiteFile(DEFAULT_ID, data);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getGroupsFile(String identifier)
	{
		ClientRequestGetGroupsFile request = new ClientRequestGetGroupsFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postGroupsFile(String identifier, String data)
	{
		ClientRequestPostGroupsFile request = new ClientRequestPostGroupsFile(DEFAULT_ID, data);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getScenariosFile(String identifier)
	{
		ClientRequestGetScenariosFile request = new ClientRequestGetScenariosFile(DEFAULT_ID);
		// The payload is null even for file reads, so callers that parse the response body must
		// accept null.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postScenariosFile(String identifier, String data)
	{
		ClientRequestPostScenariosFile request = new ClientRequestPostScenariosFile(DEFAULT_ID, data);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getMomentsFile(String identifier)
	{
		ClientRequestGetMomentsFile request = new ClientRequestGetMomentsFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postMomentsFile(String identifier, String data)
	{
		ClientRequestPostMomentsFile request = new ClientRequestPostMomentsFile(DEFAULT_ID, data);
		// Posted files are not kept; a later getMomentsFile returns a null payload as before.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}
	
	@Override
	public void getTydomOldFile(String identifier)
	{
		ClientRequestGetTydomOldFile request = new ClientRequestGetTydomOldFile(DEFAULT_ID);
		// Like the other reads, this reports success with no content, whatever was posted before.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getConfigOldFile(String identifier)
	{
		ClientRequestGetConfigOldFile request = new ClientRequestGetConfigOldFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getMomentsOldFile(String identifier)
	{
		ClientRequestGetMomentsOldFile request = new ClientRequestGetMomentsOldFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postBddMigrateFile(String identifier, String data)
	{
		ClientRequestPostBddMigrateFile request = new ClientRequestPostBddMigrateFile(DEFAULT_ID, data);
		// The posted data is not persisted, so getInfoMigrateFile and the other reads cannot
		// return it.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getInfoMigrateFile(String identifier)
	{
		ClientRequestGetInfoMigrateFile request = new ClientRequestGetInfoMigrateFile(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void postInfoMigrateFile(String identifier, String data)
	{
		ClientRequestPostInfoMigrateFile request = new ClientRequestPostInfoMigrateFile(DEFAULT_ID, data);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}
	
	@Override
	public void postRefreshAll(String identifier)
	{
		ClientRequestPostRefreshAll request = new ClientRequestPostRefreshAll(DEFAULT_ID);
		// No refresh state is kept, so postRefreshAll and deleteRefreshAll can be called in any
		// order or repeatedly.
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putScenario(String identifier, String scenarioId)
	{
		// scenarioId is not forwarded; the request is built with null.
		ClientRequestPutScenario request = new ClientRequestPutScenario(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putGroupData(String identifier, String groupId, String data)
	{
		// Both groupId and data are replaced by null.
		ClientRequestPutGroupData request = new ClientRequestPutGroupData(DEFAULT_ID, null, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putGeoloc(String identifier, String data)
	{
		// The geolocation data is replaced by null and not kept for getGeoloc.
		ClientRequestPutGeoloc request = new ClientRequestPutGeoloc(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putClock(String identifier, String data)
	{
		// The clock data is dropped; the reply does not depend on it.
		ClientRequestPutClock request = new ClientRequestPutClock(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putPassword(String identifier, String data)
	{
		// The password data is replaced by null and never stored.
		ClientRequestPutPassword request = new ClientRequestPutPassword(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void putSuspendMoment(String identifier, String data)
	{
		// The data is dropped, so getSuspendMoment does not reflect this call.
		ClientRequestPutSuspendMoment request = new ClientRequestPutSuspendMoment(DEFAULT_ID, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getSuspendMoment(String identifier)
	{
		ClientRequestGetSuspendMoment request = new ClientRequestGetSuspendMoment(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void getPing(String identifier)
	{
		// Ping always succeeds, so connectivity checks run through the stub never report a lost
		// link.
		ClientRequestGetPing request = new ClientRequestGetPing(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}
	
	@Override
	public void putUpdateDevice(String identifier, TydomDiscovery discovery, String deviceId, String endpointId)
	{
		// All three arguments become null. This works only because getRequestBody, which would
		// dereference the null discovery, is never called here.
		ClientRequestPutUpdateDevice request = new ClientRequestPutUpdateDevice(DEFAULT_ID, null, null, null);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	@Override
	public void deleteRefreshAll(String identifier)
	{
		ClientRequestDeleteRefreshAll request = new ClientRequestDeleteRefreshAll(DEFAULT_ID);
		_messageCallback.onRequestSuccess(identifier, request.getPath(), CODE_OK, null);
	}

	/**
	 * Incoming bytes are ignored and never lead to a callback.
	 */
	@Override
	public void onDataAvailable(byte[] data)
	{
		
	}
}
