/*
 * Package-private base for alarm peripherals that passes every constructor argument straight to
 * OldDeviceAlarm.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceAlarmPeripheral extends OldDeviceAlarm {

	OldDeviceAlarmPeripheral(int id, String Uri, String name, int code, int number, String label) {
		super(id, Uri, name, code, number, label);
	}
}
