/*
 * In-memory single-column cursor; each add call appends one row holding a single state integer.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class ConnectionStateCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = { "state" };
	
	public ConnectionStateCursor() {
		super(COLUMN_NAMES);
	}
	
	public void add(int state) {
		addRow(new Object[] { state });
	}
}
