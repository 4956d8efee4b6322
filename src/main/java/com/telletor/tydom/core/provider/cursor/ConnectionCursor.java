/*
 * Builds an in-memory cursor of connection rows; each add call appends one row whose values follow
 * the COLUMN_NAMES order.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class ConnectionCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = { "_id", "site_uid", "state", "type", "error" };
	
	public ConnectionCursor() {
		super(COLUMN_NAMES);
	}
	
	public void add(long id, long site_uid, int state, int type, String error) {
		addRow(new Object[] { id, site_uid, state, type, error });
	}
}
