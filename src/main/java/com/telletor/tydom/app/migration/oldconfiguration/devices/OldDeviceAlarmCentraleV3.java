/*
 * Alarm central unit whose name comes from an AlarmLabelV3 over its code, number, name and label;
 * protocol type x3d_ppa.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceAlarmCentraleV3 extends OldDeviceAlarm {

	public OldDeviceAlarmCentraleV3(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri, name, code, number, label);
		this._alarmLabel = new AlarmLabelV3(code, number, name, label);
	}

	@Override
	public String getProtocolType() {
		return "x3d_ppa";
	}
}
