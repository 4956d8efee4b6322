/*
 * Builds a client request that writes a caller-supplied string to one device endpoint. The path is
 * the string SecureStorageManager returns for PATH, formatted with the device id and then the
 * endpoint id. The body is the data string, unchanged.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestSetDeviceData extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "XZvx26M0UeI+bvSLLPo/HpYkYXsS2o7hOnP1hb0JjUw";
	
	//	Internal ==============================================================
	private String _data;
	private String _deviceId;
	private String _endpointId;
	
	//	Public ================================================================
	public ClientRequestSetDeviceData(String requestId, String deviceId, String endpointId, String data)
	{
		super(requestId);
		_deviceId = deviceId;
		_endpointId = endpointId;
		// Passed through as the body with no validation.
		_data = data;
	}
	
	@Override
	public String getRequestBody()
	{
		return _data;
	}

	@Override
	public String getPath()
	{
		String path = SecureStorageManager.getInternalDataCleared(PATH);
		// The device id must come first and the endpoint id second, matching the constructor's
		// order.
		return String.format(path, _deviceId, _endpointId);
	}
}
