/*
 * Alarm peripheral whose name is read from an AlarmLabelV1 built from its code, number, name and
 * label.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceAlarmPeripheralV1 extends OldDeviceAlarmPeripheral {

	public OldDeviceAlarmPeripheralV1(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri, name, code, number, label);
		this._alarmLabel = new AlarmLabelV1(code, number, name, label);
	}
}
