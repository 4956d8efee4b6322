/*
 * Old consumption meter. The constructor fills lookup tables that map register and unit names to
 * bit values, grouped under a meter-table name. getAccessJson builds the three-byte address and
 * sub-address. It then parses the query part of the URI and, through getInfoCData, ORs the named
 * values of each group into one mask, emitting the masks in a fixed order as the infoCData array.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.contract.managers.impl.ActionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OldDeviceConsoPPE extends OldDevicePPE {

	private static Logger log = LoggerFactory.getLogger(ActionManager.class);

	/**
	 * Each map gives a named register or unit a bit. TOTAL, INDOOR, CURRENT, DEGREE_DAY and SECOND
	 * are 0, so they never change a mask.
	 */
	private HashMap<String, Integer> _electricityRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _gasRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _waterRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _indRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _temperatureRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _instantaneousRegisters = new HashMap<String, Integer>();
	private HashMap<String, Integer> _DJRegisters = new HashMap<String, Integer>();
	/**
	 * No entries are added to this map, so the histogram units mask computed from it is 0.
	 */
	private HashMap<String, Integer> _histogramUnits = new HashMap<String, Integer>();
	private HashMap<String, Integer> _pieChartUnits = new HashMap<String, Integer>();
	/**
	 * Keys are the exact texts searched for in the URI query, spaces and spelling included;
	 * getInfoCData only acts on names found here.
	 */
	private HashMap<String, HashMap<String, Integer>> _metersTable = new HashMap<String, HashMap<String, Integer>>();

	public OldDeviceConsoPPE(int id, String Uri) {
		super(id, Uri);

		_electricityRegisters.put("TOTAL", 0x0000);
		_electricityRegisters.put("HEATING", 0x0001);
		_electricityRegisters.put("COOLING", 0x0002);
		_electricityRegisters.put("HOT_WATER_SYSTEM", 0x0004);
		_electricityRegisters.put("PLUG", 0x0008);
		_electricityRegisters.put("OTHER", 0x0010);

		_gasRegisters.put("TOTAL", 0x0000);
		_gasRegisters.put("HEATING", 0x0001);
		_gasRegisters.put("HOT_WATER_SYSTEM", 0x0002);
		_gasRegisters.put("OTHER", 0x0004);

		_waterRegisters.put("TOTAL", 0x0000);
		_waterRegisters.put("HOT_WATER", 0x0001);
		_waterRegisters.put("COLD_WATER", 0x0002);

		_indRegisters.put("TOTAL", 0x0000);
		_indRegisters.put("HEATING", 0x0001);
		_indRegisters.put("COOLING", 0x0002);
		_indRegisters.put("HOT_WATER_SYSTEM", 0x0004);

		_temperatureRegisters.put("INDOOR", 0x0000);
		_temperatureRegisters.put("OUTDOOR", 0x0001);

		_instantaneousRegisters.put("CURRENT", 0x0000);
		_instantaneousRegisters.put("POWER", 0x0001);

		_DJRegisters.put("DEGREE_DAY", 0x0000);

		_pieChartUnits.put("SECOND", 0x0000);
		_pieChartUnits.put("MINUTE", 0x0001);
		_pieChartUnits.put("HOUR", 0x0002);
		_pieChartUnits.put("DAY", 0x0004);
		_pieChartUnits.put("MONTH", 0x0008);
		_pieChartUnits.put("YEAR", 0x0010);

		_metersTable.put("electricity registers", _electricityRegisters);
		_metersTable.put("gas registers", _gasRegisters);
		_metersTable.put("water registers", _waterRegisters);
		_metersTable.put("other registers", _indRegisters);
		_metersTable.put("temperature registers", _temperatureRegisters);
		_metersTable.put("intantaneous electricity registers",
				_instantaneousRegisters);
		_metersTable.put("degree day registers", _DJRegisters);
		_metersTable.put("histogram units", _histogramUnits);
		_metersTable.put("pie chart units", _pieChartUnits);

	}

	/**
	 * registerName is found by substring search in each &-separated token, and the text after the
	 * next = is split on commas, with each value's bit ORed in. For the token "electricity
	 * registers=HEATING,PLUG" the result is 0x01 | 0x08 = 9. Several matching tokens add to the
	 * same mask. A token whose name merely contains registerName, such as "intantaneous
	 * electricity registers=...", is also read, against registerName's table.
	 */
	public int getInfoCData(String registerName, String[] tab) {
		int ppeValues = 0;
		if (this._metersTable.containsKey(registerName)) {
			for (int i = 0; i < tab.length; i++) {

				int indice = tab[i].indexOf(registerName);
				if (indice != -1) {
					String sub = tab[i].substring(indice);
					indice = sub.indexOf("=");
					if (indice != -1) {
						sub = sub.substring(indice + 1);
						HashMap<String, Integer> table = _metersTable
								.get(registerName);
						String[] keys = sub.split(",");
						for (int j = 0; j < keys.length; j++) {
							try {
								// An unknown value makes get return null and the unboxing throw.
								// The exception is logged at debug level and the remaining values
								// are still read. Values are not trimmed, so " PLUG" counts as
								// unknown.
								ppeValues |= table.get(keys[j]);
							} catch (Exception e) {
								log.debug("[getMesureTypes] " + e.toString());
							}
						}
					} else {
						log.debug("[getMesureTypes] registerName = "
								+ registerName);
					}
				}
			}
		}
		return ppeValues;
	}

	@Override
	public JSONObject getAccessJson() {
		JSONObject rootObject = new JSONObject();
		try {
			rootObject.put("id", this.getId());
			JSONObject addrObject = new JSONObject();
			JSONObject commonAccess = this.getCommonAccess();

			// Bytes of the low 24 bits of _identifiant, as in the other old devices: 0x0A0B0C
			// gives 0x0A, 0x0B, 0x0C.
			addrObject.put("MSB",
					String.format("0x%02X", ((_identifiant >> 16) & 0xFF)));
			addrObject.put("ISB",
					String.format("0x%02X", ((_identifiant >> 8) & 0xFF)));
			addrObject.put("LSB", String.format("0x%02X", (_identifiant & 0xFF)));
			commonAccess.put("addr", addrObject);
			commonAccess.put("subAddr", this.getSubAddr());
			rootObject.put("access", commonAccess);

			int indice = this.getUri().indexOf("?");
			JSONArray infoCData = null;

			ArrayList<Integer> data = new ArrayList<Integer>();

			// Without a ? in the URI, no masks are computed and infoCData is an empty array. With
			// one, exactly 19 values are added in a fixed order, with the threshold and card
			// entries always 0. Inserting or reordering entries shifts every later position.
			if (indice != -1) {
				String subUri = this.getUri().substring(indice + 1);
				String[] tab = subUri.split("&");

				// histogramUnits mask
				data.add(this.getInfoCData("histogram units", tab));

				// pieChartUnits mask
				data.add(this.getInfoCData("pie chart units", tab));

				// DCSeuil mask
				int DCSeuil = 0;
				data.add(DCSeuil);

				// electricityRegisters mask
				data.add(this.getInfoCData("electricity registers", tab));

				// electricitySeuilRegisters mask
				int electricitySeuilRegisters = 0;
				data.add(electricitySeuilRegisters);

				// gasRegisters mask
				data.add(this.getInfoCData("gas registers", tab));

				// gasSeuilRegisters mask
				int gasSeuilRegisters = 0;
				data.add(gasSeuilRegisters);

				// waterRegisters mask
				data.add(this.getInfoCData("water registers", tab));

				// waterSeuilRegisters mask
				int waterSeuilRegisters = 0;
				data.add(waterSeuilRegisters);

				// indRegisters mask
				data.add(this.getInfoCData("other registers", tab));

				// indSeuilRegisters mask
				int indSeuilRegisters = 0;
				data.add(indSeuilRegisters);

				// temperatureRegisters mask
				data.add(this.getInfoCData("temperature registers", tab));

				// temperatureSeuilRegisters mask
				int temperatureSeuilRegisters = 0;
				data.add(temperatureSeuilRegisters);

				// DJRegisters mask
				data.add(this.getInfoCData("degree day registers", tab));

				// DJSeuilRegisters mask
				int DJSeuilRegisters = 0;
				data.add(DJSeuilRegisters);

				// instantaneousRegisters mask
				data.add(this.getInfoCData("intantaneous electricity registers",
						tab));

				// autres informations
				int nacardInfo = 0;
				data.add(nacardInfo);
				int nacardProg = 0;
				data.add(nacardProg);
				int billingStart = 0;
				data.add(billingStart);
			}
			infoCData = new JSONArray(data);
			rootObject.put("infoCData", infoCData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rootObject;
	}

	@Override
	public String getProfile() {
		return "rt2012_meas";
	}

	@Override
	public int getSubAddr() {
		return 255;
	}
}
