/*
 * In-memory cursor of request rows; each add call appends one nine-column row in COLUMN_NAMES
 * order.
 */
package com.telletor.tydom.core.provider.cursor;

import android.database.MatrixCursor;

public class RequestCursor extends MatrixCursor {
	public final static String[] COLUMN_NAMES = {
		"_id",
		"site_uid",
		"name",
		"params",
		"state",
		"statusCode",
		"error",
		"requestContent",
		"responseContent"
	};
	
	public RequestCursor() {
		super(COLUMN_NAMES);
	}
	
	/**
	 * String values such as error and responseContent are stored as given, so a null one reads
	 * back as a null column.
	 */
	public void add(long id, long site_uid, String name, String params, int state, int statusCode, String error, String requestContent, String responseContent) {
		addRow(new Object[] { id, site_uid, name, params, state, statusCode, error, requestContent, responseContent });
	}
}
