/*
 * Base for the old configuration devices. The constructor keeps the URI, the id and the type
 * prefix before the first slash, and takes a hash from Migration.getHash. Subclasses override the
 * protocol, profile, type and data getters. getCommonAccess and setInfoDataSection turn those
 * answers into the JSON pieces that the getAccessJson overrides assemble.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.constants.NewConstants;
import com.telletor.tydom.endpointmodel.AppUsage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OldDevice {

	private String _uri = "";
	private String _name = "";
	private int _id = -1;
	private int _hash = -1;
	private boolean _favorite = false;
	private String _oldUsage = null;
	private String _picto = "";
	private int _position = -1;
	private String _typeDevice = "";
	/**
	 * Ids on the new side; they stay -1 until setNewId and setNewDeviceId are called.
	 */
	private long _newId = -1;
	private long _newDeviceId = -1;
	public static final int ID_UNKNOWN = -1;
	public static final int ID_NOT_USED = -2;
	private static final int INDICE_TYPE = 0;

	public OldDevice(int id, String Uri) {
		this._uri = Uri;
		this._id = id;
		this._hash = Migration.getHash();
		this._typeDevice = Uri.split("/")[INDICE_TYPE];
	}

	public String getUri() {
		return this._uri;
	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public int getId() {
		return this._id;
	}

	public void setNewId(long id) {
		this._newId = id;
	}

	public long getNewId() {
		return this._newId;
	}

	public void setNewDeviceId(long id) {
		this._newDeviceId = id;
	}

	public long getNewDeviceId() {
		return this._newDeviceId;
	}

	public int getHash() {
		return this._hash;
	}

	public boolean getFavorite() {
		return this._favorite;
	}

	public void setFavorite(boolean isFavorite) {
		this._favorite = isFavorite;
	}

	public String getUsage() {
		return this._oldUsage;
	}

	public void setUsage(String newUsage) {
		this._oldUsage = newUsage;
	}

	/**
	 * Maps the old usage through NewConstants.getUsageName; any exception thrown by that lookup
	 * yields the invalid AppUsage name instead of propagating.
	 */
	public String getNewUsage() {
		try {
			return NewConstants.getUsageName(this._oldUsage);
		}catch (Exception e) {
			return AppUsage.invalid.toString();
		}
	}

	public String getNewLastUsage() {
		return this.getNewUsage();
	}

	public String getPicto() {
		return this._picto;
	}

	public void setPicto(String newPicto) {
		this._picto = newPicto;;
	}

	public int getPosition() {
		return this._position;
	}

	public void setPosition(int newPosition) {
		this._position = newPosition;
	}

	public String getProfile() {
		return "";
	}

	public String getProtocol() {
		return "";
	}

	public String getProtocolType() {
		return "";
	}

	public String getStateName(String name) {
		return "unknown";
	}

	public String getValue(String value) {
		return value;
	}

	public boolean isLocalisableName() {
		return false;
	}

	public long getIdentifiant() {
		return -1L;
	}

	/**
	 * Each field comes from an overridable getter, so the base class produces empty protocol,
	 * profile and type strings. A JSONException is printed and the partly filled object is still
	 * returned.
	 */
	protected JSONObject getCommonAccess() {
		JSONObject newObject = new JSONObject();
		try {
			JSONObject jAddr = new JSONObject();
			jAddr.put("id", this.getId());
			newObject.put("protocol", this.getProtocol());
			newObject.put("profile", this.getProfile());
			newObject.put("type", this.getProtocolType());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newObject;
	}


	protected  JSONArray getInfoData(Integer data1,Integer data2){
		JSONArray datas = new JSONArray();
		if(data1 != null){
			datas.put(data1);
		}
		if(data2 != null){
			datas.put(data2);
		}
		return datas;
	}

	/**
	 * Adds infoData only when at least one value is non-null. Nulls are dropped, so (null, 1) and
	 * (1, null) both give [1].
	 */
	protected void setInfoDataSection(JSONObject object,Integer data1,Integer data2){
		if(data1 == null && data2 == null){
			return;
		}
		try {
			JSONArray datas = getInfoData(data1,data2);
			object.put("infoData", datas);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getData1(){
		return null;
	}

	public Integer getData2(){
		return null;
	}

	/**
	 * The base form is just the common access object, with no id wrapper.
	 */
	public JSONObject getAccessJson(){
		return getCommonAccess();
	}
}
