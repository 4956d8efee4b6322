/*
 * In-memory cursor of room rows, with one row appended per add call.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class RoomCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = {
		"_id",
		"site_uid",
		"name",
		"picto",
		"position",
		"ItemType",
		"ItemId"
	};

	public RoomCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * Unlike HomeCursor, ItemId here is a long, so the last column holds a number rather than
	 * text.
	 */
	public void add(long id, long site_uid, String name, String picto, long position, int ItemType, long ItemId) {
		addRow(new Object[] { id, site_uid, name, picto, position, ItemType, ItemId });
	}
}
