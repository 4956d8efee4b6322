/*
 * Adds a morning/evening choice and an integer shift to an Instant, and uses the inherited
 * calendar as both its launching time and its stop time. The no-argument form starts from the
 * current date and time with the clock moved to 05:00. The other forms take day, hour and minute
 * explicitly, or copy them from another Astro.
 */
package com.telletor.tydom.app.migration.oldconfiguration.moments;

import java.util.Calendar;

public class Astro extends Instant {
	
	/**
	 * Default stop clock times for each TimeOfDay; the no-argument constructor applies the morning
	 * pair, giving 05:00.
	 */
	public static final int DEFAULT_STOP_HOUR_EVENING = 23;
	public static final int DEFAULT_STOP_MINUTE_EVENING = 0;			
	public static final int DEFAULT_STOP_HOUR_MORNING = 5;
	public static final int DEFAULT_STOP_MINUTE_MORNING = 0;	
	
	public	enum									TimeOfDay
	{
		morning, evening
	}
	
	private TimeOfDay 								_timeOfDay;
	private int										_shift;
	
	public Astro()
	{
		setStopHour(DEFAULT_STOP_HOUR_MORNING);
		setStopMinute(DEFAULT_STOP_MINUTE_MORNING);
		_timeOfDay = TimeOfDay.morning;
		_shift = 0;
	}
	
	public  Astro(TimeOfDay timeOfDay, int launchingDay, int launchingHour, int launchingMinute, int shift)
	{
		super(launchingDay, launchingHour, launchingMinute);
		
		_timeOfDay = timeOfDay;
		_shift = shift;
	}
	
	/**
	 * Reads day of week, hour and minute from the other calendar into a fresh one, so the two
	 * Astros no longer share a calendar; the remaining date fields come from the current date.
	 */
	public Astro(Astro astro)
	{
		super(astro.getStopTime().get(Calendar.DAY_OF_WEEK), astro.getStopTime().get(Calendar.HOUR_OF_DAY), astro.getStopTime().get(Calendar.MINUTE));
		_timeOfDay = astro.getTimeOfDay();
		_shift = astro.getShift();
	}
	
	public void setTimeOfDay(TimeOfDay timeOfDay)
	{
		_timeOfDay = timeOfDay;
	}
	
	public TimeOfDay getTimeOfDay()
	{
		return _timeOfDay;
	}

	public void setShift(int shift)
	{
		_shift = shift;
	}	
	
	public int getShift()
	{
		return _shift;
	}
	
	/**
	 * Stop time and launching time are the same calendar, so this also moves the hour that
	 * getLaunchingTime reports.
	 */
	public void setStopHour(int dueHour)
	{
		setHour(dueHour);
	}	
	
	public void setStopMinute(int dueMinute)
	{
		setMinute(dueMinute);
	}
	
	/**
	 * Returns the live calendar, not a copy, so changes made through it alter this Astro.
	 */
	public Calendar getStopTime()
	{
		return _time;
	}
}
