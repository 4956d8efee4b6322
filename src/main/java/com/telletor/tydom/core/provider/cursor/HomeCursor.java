/*
 * In-memory cursor of home item rows, with one row appended per add call.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class HomeCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = { "_id", "site_uid", "position", "ItemType", "HomeItemId", "ItemId" };
	
	public HomeCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * Values map to columns by position, so ItemId lands in the last column, and here that column
	 * holds text.
	 */
	public void add(long id, long site_uid, long position, int ItemType, long HomeItemId, String ItemId) {
		addRow(new Object[] { id, site_uid, position, ItemType, HomeItemId, ItemId });
	}
}
