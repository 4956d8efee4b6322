/*
 * Fills the label table with 29 room keys for codes 0 to 28. For example, code 9 makes getName
 * return KITCHEN, while code 29 has no entry and returns the name passed in.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.HashMap;

public class AlarmLabelV1 extends AlarmLabel {

	public AlarmLabelV1(int code, int number, String name, String label) {
		super(code, number, name, label);
		// getName relies on this table. It exists only once this constructor has filled it, after
		// the base constructor has already run.
		_labelsTable = new HashMap<Integer, String>();

		_labelsTable.put(0, "OTHER");
		_labelsTable.put(1, "WORKSHOP");
		_labelsTable.put(2, "BATHROOM");
		_labelsTable.put(3, "OFFICE");
		_labelsTable.put(4, "TOILET");
		_labelsTable.put(5, "BASEMENT");
		_labelsTable.put(6, "CELLAR");
		_labelsTable.put(7, "BEDROOM");
		_labelsTable.put(8, "HALLWAY");
		_labelsTable.put(9, "KITCHEN");
		_labelsTable.put(10, "STAIRWAY");
		_labelsTable.put(11, "GARAGE");
		_labelsTable.put(12, "ATTIC");
		_labelsTable.put(13, "HALL");
		_labelsTable.put(14, "SHOP");
		_labelsTable.put(15, "RECEPTION");
		_labelsTable.put(16, "STORAGE_ROOM");
		_labelsTable.put(17, "WAITING_ROOM");
		_labelsTable.put(18, "LOUNGE");
		_labelsTable.put(19, "DINING_ROOM");
		_labelsTable.put(20, "SHOPWINDOW");
		_labelsTable.put(21, "AREA");
		_labelsTable.put(22, "ENTRY");
		_labelsTable.put(23, "SECRETARIAT");
		_labelsTable.put(24, "ROOM");
		_labelsTable.put(25, "LOBBY");
		_labelsTable.put(26, "COMPANY");
		_labelsTable.put(27, "CLEARANCE");
		_labelsTable.put(28, "LANDING");
	}
}
