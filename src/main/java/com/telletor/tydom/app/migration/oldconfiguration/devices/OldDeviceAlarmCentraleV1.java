/*
 * Alarm central unit whose name comes from an AlarmLabelV1 over its code, number, name and label;
 * protocol type x2d_a.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceAlarmCentraleV1 extends OldDeviceAlarm {

	public OldDeviceAlarmCentraleV1(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri, name, code, number, label);
		this._alarmLabel = new AlarmLabelV1(code, number, name, label);
	}

	@Override
	public String getProtocolType() {
		return "x2d_a";
	}
}
