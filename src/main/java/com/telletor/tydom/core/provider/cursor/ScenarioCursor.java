/*
 * In-memory cursor of scenario rows; each add call appends one row in COLUMN_NAMES order.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class ScenarioCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = {
		"_id",
		"site_uid",
		"name",
		"picto",
		"position",
		"TargetType",
		"TargetId",
		"action_.name",
		"value"
	};
	
	public ScenarioCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * name_Action fills the column literally named action_.name, and the last four columns have
	 * the same layout as the last four in MomentCursor.
	 */
	public void add(long id, long site_uid, String name, String picto, long position, int TargetType, long TargetId, String name_Action, String value) {
		addRow(new Object[] { id, site_uid, name, picto, position, TargetType, TargetId, name_Action, value });
	}
}
