/*
 * Keeps an alarm item's code, number, name and label, and picks a display name by looking the code
 * up in a table that subclasses fill, falling back to the stored name.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.HashMap;

public abstract class AlarmLabel {
	protected HashMap<Integer, String> _labelsTable;

	protected int _code;
	protected int _number;
	protected String _label;
	protected String _name;

	public int getCode() {
		return _code;
	}
	
	public int get_number(){
		return _number;
	}

	public AlarmLabel(int code, int number, String name, String label) {
		_code = code;
		_number = number;
		_label = label;
		_name = name;
	}

	public String getName() {
		try {
			// Codes 0 and -1 never use the table, and any thrown exception also yields the stored
			// name.
			if (_code == 0 || _code == -1) {
				return _name;
			}

			String name = _labelsTable.get(_code);

			if (name != null) {
				return name.toString();
			} else {
				return _name;
			}
		} catch (Exception e) {
			return _name;
		}
	}

	public boolean isLocalisableName() {
		return _code != 0 && _code != -1;
	}
}
