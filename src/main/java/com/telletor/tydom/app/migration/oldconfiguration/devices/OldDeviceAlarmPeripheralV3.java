/*
 * Alarm peripheral whose name is read from an AlarmLabelV3 built from its code, number, name and
 * label.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceAlarmPeripheralV3 extends OldDeviceAlarmPeripheral {

	public OldDeviceAlarmPeripheralV3(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri, name, code, number, label);
		this._alarmLabel = new AlarmLabelV3(code, number, name, label);
	}
}
