/*
 * Old single-zone thermostat device. It reads a numeric identifier from the URI and exposes it as
 * a three-byte address in its access JSON, alongside the fixed X3D protocol, thermic profile and
 * an infoData entry.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.endpointmodel.AppUsage;

import org.json.JSONException;
import org.json.JSONObject;

public class OldDeviceAMThermic extends OldDevice {

	private static final int INDICE_IDENTIFIANT = 6;

	private int _identifiant = -1;

	public OldDeviceAMThermic(int id, String uri) {
		super(id, uri);
		String[] table = uri.split("/");
		try {
			// Uses the seventh slash-separated URI segment; a missing or non-numeric segment
			// leaves the identifier at -1.
			this._identifiant = Integer.parseInt(table[INDICE_IDENTIFIANT]);
		} catch (Exception e) {
			this._identifiant = -1;
		}
	}

	@Override
	public String getValue(String key) {
		// Keys absent from the lookup table are returned unchanged.
		if (DeviceUtil.VALUES_TABLE_AM_THERMIC.containsKey(key)) {
			return DeviceUtil.VALUES_TABLE_AM_THERMIC.get(key);
		}
		return key;
	}

	@Override
	public String getStateName(String preType) {
		return "thermicLevel";
	}

	@Override
	public String getProtocol() {
		return "X3D";
	}

	@Override
	public String getProtocolType() {
		return "x2d_d";
	}

	@Override
	public String getProfile() {
		return "thermic";
	}

	@Override
	public String getNewLastUsage() {
		return AppUsage.electric.name();
	}

	@Override
	public long getIdentifiant() {
		return this._identifiant;
	}

	public JSONObject getAccessJson() {
		JSONObject rootObject = new JSONObject();
		try {
			rootObject.put("id", this.getId());
			JSONObject addrObject = new JSONObject();
			JSONObject accessObject = this.getCommonAccess();
			// Splits the low 24 bits into bytes: identifier 0x012345 gives MSB 0x01, ISB 0x23, LSB
			// 0x45, and -1 gives 0xFF for all three.
			addrObject.put("MSB",String.format("0x%02X", (_identifiant >> 16) & 0xFF));
			addrObject.put("ISB",String.format("0x%02X", ((_identifiant >> 8) & 0xFF)));
			addrObject.put("LSB", String.format("0x%02X", (_identifiant & 0xFF)));
			accessObject.put("addr",addrObject);
			rootObject.put("access", accessObject);
			// Here getData1 is null and getData2 is 1, so infoData becomes [1].
			setInfoDataSection(rootObject, getData1(), getData2());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}

	public Integer getData2(){
		return 1;
	}
}
