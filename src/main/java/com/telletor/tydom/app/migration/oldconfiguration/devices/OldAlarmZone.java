/*
 * Holds one alarm zone's id given at construction, a hash taken from Migration.getHash when
 * created, and a settable name that starts empty.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.app.migration.Migration;

public class OldAlarmZone {

	private int _id = -1;
	private int _hash = -1;
	private String _name = "";

	public OldAlarmZone(int id) {
		this._id = id;
		this._hash = Migration.getHash();
	}

	public int getId() {
		return this._id;
	}

	public int getHash() {
		return this._hash;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}
}
