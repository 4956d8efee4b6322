/*
 * Builds a client request that names a scenario only in its path and sends no body. getPath uses
 * the string that SecureStorageManager returns for PATH as a format template and fills it with the
 * scenario id.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPutScenario extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "MSSyc//bu4VAMohZa24zaw";
	
	//	Internal ==============================================================
	private String _scenarioId;
	
	//	Public ================================================================
	public ClientRequestPutScenario(String requestId, String scenarioId)
	{
		super(requestId);
		_scenarioId = scenarioId;
	}
	
	@Override
	public String getPath()
	{
		String path = SecureStorageManager.getInternalDataCleared(PATH);
		// The scenario id is the only format argument.
		return String.format(path, _scenarioId);
	}

	@Override
	public String getRequestBody()
	{
		// Null body: the request carries everything it needs in the path.
		return null;
	}
}
