/*
 * Shared base for old alarm devices. It stores the code, number and label passed in, and derives a
 * type and a numeric identifier from the name and URI. It delegates getName to an _alarmLabel
 * object, which the central-unit and peripheral V1/V3 constructors assign after this constructor
 * returns.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OldDeviceAlarm extends OldDevice {

	private int _code = 0;
	private int _number = -1;
	private String _label = "";
	private int _numZone = -1;
	private String _name = "";
	private long _identifiant = -1;
	private static final int INDICE_IDENTIFIANT = 6;
	private String _type = "";
	public static final int MIN_ALARM_ZONE = 0;
	public static final int MAX_ALARM_ZONE = 8;

	protected AlarmLabel _alarmLabel = null;

	public OldDeviceAlarm(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri);
		this._code = code;
		this._number = number;
		this._label = label;
		this._name = name;
		try{
			// The type is the first two characters of the name and the identifier is the seventh
			// URI segment. If either step throws, the type falls back to the whole name. Since
			// substring runs first, a name shorter than two characters also leaves the identifier
			// at -1 even when the URI holds a number.
			this._type = this._name.substring(0, 2);
			this._identifiant = Integer.parseInt(Uri.split("/")[INDICE_IDENTIFIANT]);
		}catch(Exception e){
			this._type = name;
		}

	}

	public int getNumber() {
		return this._number;
	}

	public void setNumber(int num) {
		this._number = num;
	}

	public String getLabel() {
		return this._label;
	}

	public long getIdentifiant() {
		return this._identifiant;
	}

	public String getName() {
		// Reads through _alarmLabel, so the name stored by OldDevice.setName is not what this
		// returns.
		return this._alarmLabel.getName();
	}

	public void setLabel(String label) {
		this._label = label;
	}

	public int getCode() {
		return this._code;
	}

	public void setCode(int code) {
		this._code = code;
	}

	public String getType() {
		return this._type;
	}

	public void setNumZone(int numZone) {
		this._numZone = numZone;
	}

	@Override
	public JSONObject getAccessJson() {
		JSONObject rootObject = new JSONObject();
		try {
			rootObject.put("id", this.getId());
			JSONObject addrObject = new JSONObject();
			JSONObject accessObject = this.getCommonAccess();
			addrObject.put("MSB",String.format("0x%02X", ((this._identifiant >> 16) & 0xFF)));
			addrObject.put("ISB",String.format("0x%02X", ((this._identifiant >> 8) & 0xFF)));
			addrObject.put("LSB", String.format("0x%02X", (this._identifiant & 0xFF)));
			accessObject.put("addr",addrObject);
			rootObject.put("access", accessObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}

	@Override
	public String getProfile() {
		return "alarm";
	}

	@Override
	public String getProtocol() {
		return "X3D";
	}
}
