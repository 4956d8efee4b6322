/*
 * Builds a client request whose body is exactly the string given to the constructor. Its path is
 * the value SecureStorageManager returns for the PATH constant, read again on each call.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPutPassword extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "U3Ex9u8ahm0KSfwYLh3bHZt6lC4dNjimTiT0RnJnGVM";
	
	//	Internal ==============================================================
	private String _data;
	
	//	Public ================================================================
	public ClientRequestPutPassword(String requestId, String data)
	{
		super(requestId);
		// No copy or check is made; getRequestBody hands back this same reference.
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
		// Fixed path with no format arguments.
		return SecureStorageManager.getInternalDataCleared(PATH);
	}
}
