/*
 * Builds a client request that writes a caller-supplied string to a named entry of one device
 * endpoint. The path comes from the value SecureStorageManager returns for PATH, used as a format
 * template filled with the device id, endpoint id and name, in that order. The body is the raw
 * data string.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestSetDeviceCData extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "XZvx26M0UeI+bvSLLPo/HhkcZ2OCxoRaIhNHZ3P/SXjoL59cbyVZPE+h1aP0qMX2";
	
	//	Internal ==============================================================
	private String _data;
	private String _deviceId;
	private String _endpointId;
	/**
	 * Used only as the third path argument, never in the body.
	 */
	private String _name;
	
	//	Public ================================================================
	public ClientRequestSetDeviceCData(String requestId, String deviceId, String endpointId, String name, String data)
	{
		super(requestId);
		_deviceId = deviceId;
		_endpointId = endpointId;
		_name = name;
		_data = data;
	}
	
	@Override
	public String getRequestBody()
	{
		// Returned exactly as given; no JSON wrapping is done here, unlike
		// ClientRequestPutUpdateDevice.
		return _data;
	}

	@Override
	public String getPath()
	{
		String path = SecureStorageManager.getInternalDataCleared(PATH);
		// Three arguments in a fixed order: device id, endpoint id, then name. Swapping the
		// constructor parameters changes the path.
		return String.format(path, _deviceId, _endpointId, _name);
	}
}
