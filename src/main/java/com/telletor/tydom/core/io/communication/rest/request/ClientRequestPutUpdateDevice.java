/*
 * Builds a client request for one device endpoint whose body is a JSON object. The body is built
 * from the protocol, type and profile of a TydomDiscovery. The path comes from PATH through
 * SecureStorageManager and is filled with the device id and then the endpoint id. The discovery is
 * read only when getRequestBody runs, so it must be non-null by then.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.core.io.bean.TydomDiscovery;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRequestPutUpdateDevice extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "XZvx26M0UeI+bvSLLPo/HpqpSUNtZRIweAqK8V78o5c";
	
	/**
	 * These three keys name the JSON fields of the body, in the order they are written.
	 */
	private final static String TAG_PROTOCOL = "protocol";
	private final static String TAG_TYPE = "type";
	private final static String TAG_PROFILE = "profile";
	
	//	Internal ==============================================================
	private String _deviceId;
	private String _endpointId;
	private TydomDiscovery _discovery;
	
	//	Public ================================================================
	public ClientRequestPutUpdateDevice(String requestId, TydomDiscovery discovery, String deviceId, String endpointId)
	{
		super(requestId);
		// Held by reference and read later in getRequestBody; a null here only fails once the body
		// is built.
		_discovery = discovery;
		_deviceId = deviceId;
		_endpointId = endpointId;
	}
	
	@Override
	public String getRequestBody()
	{
		// A new object is built on every call, so the body follows the discovery's current values.
		JSONObject json = new JSONObject();

		// If a put throws, the keys written before it stay and the rest are skipped; the partial
		// object is still returned.
		try
		{
			json.put(TAG_PROTOCOL, _discovery.protocol());
			json.put(TAG_TYPE, _discovery.type());
			json.put(TAG_PROFILE, _discovery.profile());
		}
		catch(JSONException e)
		{
			// Failures are only printed, so callers never see an exception from here and may send
			// a body with fewer than three keys.
			e.printStackTrace();
		}
		
		return json.toString();
	}

	@Override
	public String getPath()
	{
		String path = SecureStorageManager.getInternalDataCleared(PATH);
		// Argument order matters: the device id fills the first specifier and the endpoint id the
		// second.
		return String.format(path, _deviceId, _endpointId);
	}
}
