/*
 * In-memory cursor where each add call appends one row holding an id, a site_uid and a state
 * integer.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class SynchroCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = { "_id", "site_uid", "state" };
	
	public SynchroCursor() {
		super(COLUMN_NAMES);
	}
	
	public void add(long id, long site_uid, int state) {
		addRow(new Object[] { id, site_uid, state });
	}
}
