package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes connection rows through the content provider. Failed lookups give -1 rather
 * than throwing.
 */
public class ConnectionManager
{
	private static ContentResolver _contentResolver;
	
	public ConnectionManager(ContentResolver contentResolver)
	{
		_contentResolver = contentResolver;
	}
	/**
	 * Create a connection
	 * 
	 * @param siteUid
	 *            uid of the site
	 * @param password
	 *            password
	 * @return id of the new connection, -1 if the insertion failed
	 */
	public long createConnection(long siteUid, String password)
	{
		ContentValues values = new ContentValues();
		values.put("site_uid", siteUid);
		values.put("password", password);
		Uri uri= _contentResolver.insert(TydomContract.TydomConnectionContract.URI, values);
		// A null URI means the provider inserted nothing. The id is only parsed from a non-null
		// URI, otherwise -1 is returned.
		return uri != null
				? TydomContract.TydomConnectionContract.getConnectionId(uri) : -1;
	}

	public int getConnectionState(long connectionId)
	{
		// The connection row is addressed by the connection id passed in.
		Cursor cursor = _contentResolver.query(
				TydomContract.TydomConnectionContract.getUriWithId(connectionId), null, null, null, null);
		Connection connection = TydomContractUtils.getFirstConnectionFromCursor(cursor);
		// The first row is read before the cursor is closed. A null cursor is still handed to the
		// utility and gives no connection.
		if(cursor != null)
			cursor.close();
		// -1 is returned when no connection row was found.
		return connection != null ? connection.state() : -1;
	}

	public int getConnectionType(long connectionId)
	{
		Cursor cursor = _contentResolver.query(
				TydomContract.TydomConnectionContract.getUriWithId(connectionId), null, null, null, null);
		Connection connection = TydomContractUtils.getFirstConnectionFromCursor(cursor);
		if(cursor != null)
			cursor.close();
		return connection != null ? connection.type() : -1;
	}
	/**
	 * close an active connection by id
	 * 
	 * @param connectionId
	 *            id of the connection to close
	 * @return true if the close success, otherwise false
	 */
	public boolean closeConnection(long connectionId)
	{
		// Only a count of exactly one deleted row is success. Zero rows, or more than one, gives
		// false.
		return _contentResolver.delete(TydomContract.TydomConnectionContract.getUriWithId(connectionId), null, null) == 1;
	}
	/**
	 * update the reconnection attempt for the connection
	 * 
	 * @param connectionId
	 *            id of the connection
	 * @param reconnectionAttempt
	 *            reconnection attempt to save
	 */
	public void setReconnectionAttempt(long connectionId, int reconnectionAttempt)
	{
		Uri uri = TydomContract.TydomConnectionContract.getUriWithId(connectionId);
		ContentValues values = new ContentValues();
		values.put("reconnection_attempt", reconnectionAttempt);
		// The updated row count is discarded, so a missing connection is not reported.
		_contentResolver.update(uri, values, null, null);
	}
	/**
	 * get connections with the state
	 * 
	 * @param state
	 *            of connection
	 * @return connections with the state
	 */
	public List<Connection> getConnectionWithState(int state)
	{
		// The whole table is read and filtered in memory rather than through a query selection.
		List<Connection> connections = getConnections();
		List<Connection> connectionsState = new ArrayList<Connection>();
		for(Connection c : connections)
		{
			if(c.state() == state)
			{
				connectionsState.add(c);
			}
		}
		return connectionsState;
	}
	/**
	 * get connections from a site id
	 * 
	 * @param siteId
	 *            of connection
	 * @return connections with the id
	 */
	public List<Connection> getConnectionWithSiteId(long siteId)
	{
		List<Connection> connections = new ArrayList<Connection>();
		for(Connection connection : getConnections())
		{
			// Matched against siteId() of each row, with no selection passed to the provider.
			if(siteId == connection.siteId())
				connections.add(connection);
		}
		return connections;
	}
	/**
	 * Get all the connections present on database
	 * 
	 * @return the connections
	 */
	private List<Connection> getConnections()
	{
		Cursor c = _contentResolver.query(TydomContract.TydomConnectionContract.URI, null, null,
				null, null);
		
		List<Connection> connections = TydomContractUtils.getConnectionsFromCursor(c);
		if(c!=null)
		  c.close();
		
		return connections;
	}
	
}
