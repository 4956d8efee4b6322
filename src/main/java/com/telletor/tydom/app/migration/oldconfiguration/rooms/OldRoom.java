/*
 * Records a room from the old configuration: its id, display position, name, picto string and the
 * ids of the devices it contains. Each instance takes its own Migration.getHash() value when
 * constructed.
 */
package com.telletor.tydom.app.migration.oldconfiguration.rooms;

import com.telletor.tydom.app.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public class OldRoom {

	private int 								_id = -1;	
	private int 								_hash = -1;
	private int 								_position;
	
	private String 								_name;
	private String 								_picto;
	private List<Long> 							_devicesList 	= new ArrayList<Long>();
	
	public OldRoom(int id) {
		_id = id;
		_hash = Migration.getHash();
	}
	
	public int getId() {
		return _id;
	}	
	
	public int getHash() {
		return _hash;
	}
	
	public int getPosition() {
		return _position;
	}

	public void setPosition(int position) {
		_position = position;
	}	
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getPicto() {
		return _picto;
	}
	
	public void setPicto(String picto) {
		_picto = picto;
	}
	
	/**
	 * Keeps insertion order and does not check for duplicates, so adding the same id twice lists
	 * it twice.
	 */
	public void addDevice(long id) {
		_devicesList.add(id);
	}
	
	public List<Long> getDevicesList() {
		return _devicesList;
	}	
}
