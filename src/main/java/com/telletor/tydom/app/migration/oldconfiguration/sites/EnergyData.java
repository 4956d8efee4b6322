/*
 * Mutable holder for one energy reading, keyed by the energy string given to the constructor, with
 * an optional date, counter and cost that callers fill in through setters; nothing is validated.
 */
package com.telletor.tydom.app.migration.oldconfiguration.sites;

import java.util.Date;

public class EnergyData {

	private String _energy;

	private Date _date;

	/**
	 * Boxed and null until set, so a missing counter or cost stays distinct from zero.
	 */
	private Double _counter = null;

	private Double _cost = null;

	public EnergyData(String energy) {
		_energy = energy;
	}

	public String getEnergy() {
		return _energy;
	}

	public void setEnergy(String energy) {
		this._energy = energy;
	}

	public Date getDate() {
		return _date;
	}

	public void setDate(Date date) {
		this._date = date;
	}

	public Double getCounter() {
		return _counter;
	}

	public void setCounter(Double counter) {
		this._counter = counter;
	}

	public Double getCost() {
		return _cost;
	}

	public void setCost(Double cost) {
		this._cost = cost;
	}
}
