/*
 * In-memory cursor of moment rows; each add call appends one sixteen-column row in COLUMN_NAMES
 * order.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class MomentCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = {
		"_id",
		"site_uid",
		"name",
		"color",
		"hour",
		"minute",
		"sunrise",
		"shift",
		"limite_hour",
		"limite_minute",
		"active",
		"day_num",
		"TargetType",
		"TargetId",
		"action_.name",
		"value"
	};
	
	public MomentCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * Hour, minute, sunrise, shift and the limite fields are boxed Integers, so a null passes
	 * straight through and the cursor reports that column as null for the row.
	 */
	public void add(long id, long site_uid, String name, long color, Integer hour, Integer minute, Integer sunrise, Integer shift, Integer limiteHour, Integer limiteMinute, int active, int day_num, int TargetType, long TargetId, String name_Action, String value) {
		addRow(new Object[] { id, site_uid, name, color, hour, minute, sunrise, shift, limiteHour, limiteMinute, active, day_num, TargetType, TargetId, name_Action, value });
	}
}
