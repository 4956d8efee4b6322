/*
 * Holds the id of something placed in a room with its kind, TYPE_ENDPOINT or TYPE_GROUP; the kind
 * is set by the constructor and only the id can be changed later.
 */
package com.telletor.tydom.contract.managers;

public class RoomItem {
	
	public static final int TYPE_NONE = -1;
	public static final int TYPE_ENDPOINT = 0;
	public static final int TYPE_GROUP = 1;
	
	private int _type = TYPE_NONE;
	private long _id;
	
	public RoomItem(int type,long id) {
		_type = type;
		_id = id;
	}	
	
	public long getId() {
		return _id;
	}

	public void setId(long id) {
		_id = id;
	}
	
	public int getType() {
		return _type;
	}
}
