/*
 * In-memory cursor of group rows, filled with one row per add call in COLUMN_NAMES order.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class GroupCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = {
		"_id",
		"site_uid",
		"name",
		"picto",
		"group_all",
		"usage",
		"type",
		"widget_behavior",
		"favorite",
		"position",
		"group_.endpoints_uid"
	};
	
	public GroupCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * Argument order must match COLUMN_NAMES position by position, since addRow maps values by
	 * index; the eleven values here line up with the eleven columns.
	 */
	public void add(long id, long site_uid, String name, String picto, int group_all, String usage, String type, String widget_b, int favorite, long position, long endpoints_uid) {
		addRow(new Object[] { id, site_uid, name, picto, group_all, usage, type, widget_b, favorite, position, endpoints_uid });
	}
}
