/*
 * Holds helpers for moment screens: weekday constants, text formatting for times and signed
 * offsets, and conversions between minutes and hour/minute pairs. It also turns AstroDD sun times
 * into minutes of the day in the device's time zone, with a minute offset added. Another helper
 * checks a stop time against a start time, with the direction depending on sunrise or sunset.
 */
package com.telletor.tydom.app.program.moment;

import com.telletor.tydom.app.program.algoastro.AstroDD;
import com.telletor.tydom.app.widgets.calendarview.WeekViewUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MomentUtils {
    /**
     * Day numbers 1 to 7 run from Monday to Sunday; the recurrence screen stores and restores days
     * with these values.
     */
    static int MONDAY = 1;
    static int TUESDAY = 2;
    static int WEDNESDAY = 3;
    static int THURSDAY = 4;
    static int FRIDAY = 5;
    static int SATURDAY = 6;
    static int SUNDAY = 7;

    public static String getTimeFromHourOfDay(boolean is24hourFormat, int hourOfDay, int minute) {
        String time;
        if (is24hourFormat) {
            // Prefixing "0" pads single digits, so hour 9 and minute 5 give "09:05".
            time = ((hourOfDay < 10 ? 0 + "" + hourOfDay : hourOfDay) + ":" + ((minute < 10 ? 0 + "" + minute : minute)));
        } else {
            // Worked cases: hour 0 with minute 30 gives "12:30 am", hour 12 stays "12:xx pm", and
            // hour 13 with minute 5 gives "01:05 pm".
            String amPm = "am";
            if (hourOfDay >= 12) {
                //Convert to 12-hour format, e.g. 13 - 12 = 1 pm
                if (hourOfDay > 12) {
                    hourOfDay = hourOfDay - 12;
                }
                amPm = "pm";
            } else if (hourOfDay == 0) {
                hourOfDay = 12;
            }
            time = (hourOfDay < 10 ? 0 + "" + hourOfDay : hourOfDay) + ":" + (minute < 10 ? 0 + "" + minute : minute) + " " + amPm;
        }
        return time;
    }

    /**
     * Integer division and remainder truncate toward zero, so a negative offset makes both parts
     * zero or negative. For example, -75 gives hour -1 and minute -15, formatted "- 1h15"; 65
     * gives "+ 1h05"; -30 gives "- 30 min"; 0 gives "+ 0 min".
     */
    public static String getTimeOffset(int offsetTotalMinutes) {
        int offsetHour = offsetTotalMinutes / 60;
        int offsetMinute = offsetTotalMinutes % 60;
        String plusOrMinus;
        if (!(offsetHour >= 0 && offsetMinute >= 0)) {
            plusOrMinus = "- ";
        } else {
            plusOrMinus = "+ ";
        }
        if (offsetHour == 0) {
            return plusOrMinus + Math.abs(offsetMinute) + " min";
        } else if ((offsetMinute > -10) && (offsetMinute < 10)) {
            return plusOrMinus + Math.abs(offsetHour) + "h0" + Math.abs(offsetMinute);
        } else {
            return plusOrMinus + Math.abs(offsetHour) + "h" + Math.abs(offsetMinute);
        }
    }

    /**
     * No wrapping is done: 125 gives [2, 5], 1500 gives [25, 0], and -30 gives [0, -30].
     */
    public static int[] convertMinutesToHourMinute(int totalMinutes) {
        int[] hourMinute = new int[2];
        hourMinute[0] = totalMinutes / 60;
        hourMinute[1] = totalMinutes % 60;
        return hourMinute;
    }

    public static int getSunriseTime(Calendar currentCalendar, Double longitude, Double latitude) {
        // TimeZone.getOffset for that instant includes daylight saving, and it is converted from
        // milliseconds to minutes, so one hour ahead of UTC adds 60.
        int timeZoneOffset = TimeZone.getDefault().getOffset(currentCalendar.getTimeInMillis()) / 60 / 1000;
        Date date = currentCalendar.getTime();
        return getAstroDD(longitude, latitude).getSunTime(true, date) + timeZoneOffset;
    }

    public static int getSunsetTime(Calendar currentCalendar, Double longitude, Double latitude) {
        int timeZoneOffset = TimeZone.getDefault().getOffset(currentCalendar.getTimeInMillis()) / 60 / 1000;
        Date date = currentCalendar.getTime();
        return getAstroDD(longitude, latitude).getSunTime(false, date) + timeZoneOffset;
    }

    /**
     * Default values are restored on every call, and coordinates are applied only when both are
     * present. They are divided by one million, so 2350000 becomes 2.35. If either coordinate is
     * null, the defaults stay in use.
     */
    private static AstroDD getAstroDD(Double longitude, Double latitude) {
        AstroDD astroDD = AstroDD.getInstance();
        astroDD.initDefaultValues();
        if (longitude != null && latitude != null) {
            astroDD.setLongitude(longitude / 1E6);
            astroDD.setLatitude(latitude / 1E6);
        }

        return astroDD;
    }

    /**
     * Casts a long to an int, throwing if the value does not fit.
     */
    static int safeLongToInt(long r) {
        if (r < Integer.MIN_VALUE || r > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                    (r + " cannot be cast to int without changing its value.");
        }
        return (int) r;
    }

    /**
     * Returns an array arr with : arr[0] = hour and arr[1] = minute.
     *
     * @param offset return astro time with the specified offset
     * @return an astronomic time
     */
    public static int[] getAstronomicalTime(int index, Double longitude, Double latitude, boolean sunrise, int offset) {
        Calendar currentCalendar = WeekViewUtil.getDayOfCurrentWeek(2, index);
        int sunriseTime = getSunriseTime(currentCalendar, longitude, latitude);
        int sunsetTime = getSunsetTime(currentCalendar, longitude, latitude);

        if (sunrise) {
            // The offset is in minutes and is added before splitting, so a sunrise at 420 with
            // offset -30 gives 390, returned as [6, 30].
            return convertMinutesToHourMinute(sunriseTime + offset);
        } else {
            return convertMinutesToHourMinute(sunsetTime + offset);
        }
    }

    /**
     * For sunrise, a stop earlier than the start counts as exceeded; for sunset, a stop later than
     * the start does. Equal times never count. For example, with sunrise true, start 7:00 (420)
     * and stop 6:30 (390) returns true.
     */
    public static boolean isStopTimeLimitExceeded(int startHour, int startMinute, int stopHour, int stopMinute, boolean sunrise) {
        int startTime = convertHourMinuteToMinutes(startHour, startMinute);
        int stopTime = convertHourMinuteToMinutes(stopHour, stopMinute);

        if (sunrise) {
            if (stopTime < startTime) return true;
        } else {
            if (stopTime > startTime) return true;
        }
        return false;
    }

    private static int convertHourMinuteToMinutes(int hour, int minute) {
        return hour * 60 + minute;
    }
}
