package com.telletor.tydom.app.widgets.calendarview;

import android.graphics.Color;

import java.util.Calendar;
import java.util.Locale;

public class WeekViewUtil {

    /**
     * Scales the alpha of the colour by factor, keeping its RGB.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Calendar.DAY_OF_WEEK (Sunday 1 .. Saturday 7) to the moment day numbers (Monday 1 .. Sunday 7).
     */
    public static int getDayFromDayOfWeek(int dayOfWeek) {
        return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
    }

    /**
     * The day dayOfWeek (a Calendar.DAY_OF_WEEK) of the current week, weeks starting on
     * firstDayOfWeek; the time of day is now.
     */
    public static Calendar getDayOfCurrentWeek(int firstDayOfWeek, int dayOfWeek) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar;
    }
}
