/*
 * Links one OldMoment to the Instant at which it runs within a Program.
 */
package com.telletor.tydom.app.migration.oldconfiguration.moments;

import com.telletor.tydom.app.migration.Migration;

public class Rdv {

	private int 								_id = -1;
	private int 								_hash = -1;
	
	private OldMoment _moment;
	private Instant 							_instant;

	/**
	 * Replaces the -1 field defaults with the given id and a fresh Migration.getHash() value.
	 */
	protected Rdv(int id, OldMoment moment, Instant instant) {
		_id = id;
		_hash = Migration.getHash();
		_moment = moment;
		_instant = instant;
	}

	public OldMoment getMoment() {
		return _moment;
	}	

	public Instant getInstant() {
		return _instant;
	}

	public void setInstant(Instant instant) {
		_instant = instant;
	}	
}
