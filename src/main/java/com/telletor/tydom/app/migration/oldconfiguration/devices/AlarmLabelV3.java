/*
 * Fills the label table with a wider set of room keys for codes 0 to 80. getName returns the key
 * for a listed code, and the stored name for codes 0 and -1 or any code without an entry.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import java.util.HashMap;

public class AlarmLabelV3 extends AlarmLabel {

	public AlarmLabelV3(int code, int number, String name, String label) {
		super(code, number, name, label);
		// Each instance builds its own table. Codes shared with the V1 table do not always map to
		// the same key, so the version class chosen decides which label a code yields.
		_labelsTable = new HashMap<Integer, String>();

		_labelsTable.put(0, "OTHER");
		_labelsTable.put(1, "WORKSHOP");
		_labelsTable.put(2, "BATHROOM");
		_labelsTable.put(3, "OFFICE");
		// From code 4 on, entries differ from the V1 table: here 4 is PRACTICE where V1 has
		// TOILET, and 5 is CELLAR where V1 has BASEMENT.
		_labelsTable.put(4, "PRACTICE");
		_labelsTable.put(5, "CELLAR");
		_labelsTable.put(6, "PANTRY");
		_labelsTable.put(7, "BEDROOM");
		_labelsTable.put(8, "CORRIDOR");
		_labelsTable.put(9, "KITCHEN");
		_labelsTable.put(10, "STAIRCASE");
		_labelsTable.put(11, "GARAGE");
		_labelsTable.put(12, "ATTIC");
		_labelsTable.put(13, "HALL");
		_labelsTable.put(14, "SHOP");
		_labelsTable.put(15, "HOUSE");
		_labelsTable.put(16, "FRONT_DESK");
		_labelsTable.put(17, "STOREROOM");
		_labelsTable.put(18, "WAITING_ROOM");
		_labelsTable.put(19, "LIVING_ROOM");
		_labelsTable.put(20, "LOUNGE");
		_labelsTable.put(21, "SHOP_WINDOW");
		_labelsTable.put(22, "ENTRY");
		_labelsTable.put(23, "SECRETARIAT");
		_labelsTable.put(24, "PREMISES");
		_labelsTable.put(25, "LOBBY");
		_labelsTable.put(26, "COMPANY");
		_labelsTable.put(27, "CLEARANCE");
		_labelsTable.put(28, "LANDING");
		_labelsTable.put(29, "YARD");
		_labelsTable.put(30, "TERRACE");
		_labelsTable.put(31, "GARDEN");
		_labelsTable.put(32, "BALCONY");
		_labelsTable.put(33, "WORK_SITE");
		_labelsTable.put(34, "CAR_PARK");
		_labelsTable.put(35, "COMMON");
		_labelsTable.put(36, "CLOSET");
		_labelsTable.put(37, "SCULLERY");
		_labelsTable.put(38, "POOL");
		_labelsTable.put(39, "SPA");
		_labelsTable.put(40, "VERANDA");
		_labelsTable.put(41, "UTILITY_ROOM");
		_labelsTable.put(42, "DINING_ROOM");
		_labelsTable.put(43, "WC");
		_labelsTable.put(44, "GATE");
		_labelsTable.put(45, "ALLEY");
		_labelsTable.put(46, "PORCH");
		_labelsTable.put(47, "MEZZANINE");
		_labelsTable.put(48, "FLOOR");
		_labelsTable.put(49, "GROUND_FLOOR");
		// BASEMENT sits at code 50 in this table.
		_labelsTable.put(50, "BASEMENT");
		_labelsTable.put(51, "LOFT");
		_labelsTable.put(52, "DEPOT");
		_labelsTable.put(53, "BOILER_ROOM");
		_labelsTable.put(54, "DRESSING_ROOM");
		_labelsTable.put(55, "OUTBUILDING");
		_labelsTable.put(56, "SPORT_HALL");
		_labelsTable.put(57, "PLAY_ROOM");
		// Codes 58 and 59 have no entry, so getName returns the stored name for them; for example,
		// code 58 falls through to _name.
		_labelsTable.put(60, "SHOWROOM");
		_labelsTable.put(61, "PATIO");
		_labelsTable.put(62, "BREAK_ROOM");
		_labelsTable.put(63, "WAREHOUSE");
		_labelsTable.put(64, "CHANGING_ROOM");
		_labelsTable.put(65, "MEETING_ROOM");
		_labelsTable.put(66, "MANAGEMENT");
		_labelsTable.put(67, "GARDEN_SHED");
		_labelsTable.put(68, "BAY_WINDOW");
		_labelsTable.put(69, "BAR");
		_labelsTable.put(70, "EQUIPT_ROOM");
		_labelsTable.put(71, "EMERGENCY_EXIT");
		_labelsTable.put(72, "SUMMER_KITCHEN");
		_labelsTable.put(73, "LIBRARY");
		// ROOM is code 74 here, whereas the V1 table places it at 24, where this table has
		// PREMISES.
		_labelsTable.put(74, "ROOM");
		_labelsTable.put(75, "FRENCH_WINDOW");
		_labelsTable.put(76, "DOOR");
		_labelsTable.put(77, "WINDOW");
		_labelsTable.put(78, "MASTER_BEDROOM");
		_labelsTable.put(79, "CHILDS_BEDROOM");
		_labelsTable.put(80, "FLAT");

	}
}
