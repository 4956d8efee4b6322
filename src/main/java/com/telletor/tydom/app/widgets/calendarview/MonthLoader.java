package com.telletor.tydom.app.widgets.calendarview;

import java.util.List;

/**
 * Source of the events WeekView shows.
 */
public class MonthLoader {

    public interface MonthChangeListener {
        /**
         * @param newYear  year of the first visible day
         * @param newMonth month of the first visible day, 1 for January
         */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
