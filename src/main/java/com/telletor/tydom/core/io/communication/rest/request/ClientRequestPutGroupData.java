/*
 * Builds a client request that targets one group. The path comes from the PATH constant through
 * SecureStorageManager and is used as a format template filled with the group id. The body is the
 * caller's string, returned unchanged.
 */
package com.telletor.tydom.core.io.communication.rest.request;

import com.telletor.tydom.authdd.secure.SecureStorageManager;

public class ClientRequestPutGroupData extends ClientRequest
{
	//	Constants =============================================================
	private final static String PATH = "vzdZFXfII2PzDJZSZ840gQ";
	
	//	Internal ==============================================================
	private String _data;
	private String _groupId;
	
	//	Public ================================================================
	public ClientRequestPutGroupData(String requestId, String groupId, String data)
	{
		super(requestId);
		
		// Used only by getPath, never by the body.
		_groupId = groupId;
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
		// The looked-up string is treated as a format template with _groupId as its only argument,
		// so the group id appears only in the path.
		return String.format(path, _groupId);
	}
}
