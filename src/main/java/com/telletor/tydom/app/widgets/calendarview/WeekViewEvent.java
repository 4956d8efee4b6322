package com.telletor.tydom.app.widgets.calendarview;

import com.telletor.tydom.app.program.moment.MomentUtils;
import com.telletor.tydom.contract.managers.AppMoment;

import java.util.Calendar;
import java.util.List;

/**
 * One day of a moment, placed in the current week (Monday first) at the moment's time: its
 * fixed hour, or its sunrise/sunset time held by the stop limit.
 */
public class WeekViewEvent {

    private AppMoment moment;
    private Calendar startTime;
    private long color;
    private boolean deactivated;

    /**
     * @param year  year of the loaded period (the events always fall in the current week)
     * @param month month of the loaded period
     * @param day   moment day, Monday 1 .. Sunday 7
     * @param icons drawables of the moment's equipments
     */
    public WeekViewEvent(AppMoment moment, int year, int month, int day, List<Integer> icons) {
        this.moment = moment;
        this.color = moment.getColor();
        int dayOfWeek = day == 7 ? Calendar.SUNDAY : day + 1;
        startTime = WeekViewUtil.getDayOfCurrentWeek(Calendar.MONDAY, dayOfWeek);
        int hour;
        int minute;
        if (moment.isAstronomicalClockEnabled()) {
            int[] times = MomentUtils.getAstronomicalTime(dayOfWeek, moment.getLongitude(), moment.getLatitude(), moment.isSunrise(), moment.getShift());
            hour = times[0];
            minute = times[1];
            if (moment.isLimitActivated() && MomentUtils.isStopTimeLimitExceeded(moment.getLimiteHour(), moment.getLimiteMinute(), hour, minute, moment.isSunrise())) {
                hour = moment.getLimiteHour();
                minute = moment.getLimiteMinute();
            }
        } else {
            hour = moment.getHour() != null ? moment.getHour() : 0;
            minute = moment.getMinute() != null ? moment.getMinute() : 0;
        }
        startTime.set(Calendar.HOUR_OF_DAY, hour);
        startTime.set(Calendar.MINUTE, minute);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
    }

    public long getId() {
        return moment.getId();
    }

    public AppMoment getMoment() {
        return moment;
    }

    public String getName() {
        return moment.getName();
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public long getColor() {
        return color;
    }

    public void setColor(long color) {
        this.color = color;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }
}
