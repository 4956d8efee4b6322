/*
 * In-memory cursor where each add call appends one row pairing an id and a site_uid with a count.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class NewEndpointsCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = { "_id", "site_uid", "count" };
	
	public NewEndpointsCursor() {
		super(COLUMN_NAMES);
	}
	
	public void add(long id, long site_uid, int count) {
		addRow(new Object[] { id, site_uid, count });
	}
}
