/*
 * Holds one weekly point in time as a mutable Calendar, of which the day-of-week, hour and minute
 * fields are set and read.
 */
package com.telletor.tydom.app.migration.oldconfiguration.moments;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Instant {
	
	protected Calendar 							_time; 
	
	public Instant() 
	{
		_time = new GregorianCalendar();
	}
	
	/**
	 * launchingDay uses Calendar.DAY_OF_WEEK numbering, from 1 for Sunday to 7 for Saturday; the
	 * other fields keep the current date and time.
	 */
	public Instant(int launchingDay, int launchingHour, int launchingMinute) 
	{
		_time = new GregorianCalendar();
		_time.set(Calendar.DAY_OF_WEEK, launchingDay);
		_time.set(Calendar.HOUR_OF_DAY, launchingHour);
		_time.set(Calendar.MINUTE, launchingMinute);
	}

	public void setHour(int dueHour)
	{
		_time.set(Calendar.HOUR_OF_DAY, dueHour);
	}

	public void setMinute(int dueMinute)
	{
		_time.set(Calendar.MINUTE, dueMinute);
	}
	
	/**
	 * Returns the live calendar, so a caller's changes alter this instant.
	 */
	public Calendar getLaunchingTime()
	{
		return _time;
	}

	public int getLaunchingDay()
	{
		return _time.get(Calendar.DAY_OF_WEEK);
	}
}
