/*
 * Builds a client request that carries no data at all. The path is the fixed value
 * SecureStorageManager returns for PATH, and the body is always null.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPutUpdate extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "U3Ex9u8ahm0KSfwYLh3bHX8ROgq9Z+6h6QKZlbeKGGA";

	//	Public ================================================================
	public ClientRequestPutUpdate(String requestId)
	{
		super(requestId);
	}
	
	@Override
	public String getPath()
	{
		return SecureStorageManager.getInternalDataCleared(PATH);
	}

	@Override
	public String getRequestBody()
	{
		// There is no field to send, so the body is null for every instance.
		return null;
	}
}
