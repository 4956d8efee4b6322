/*
 * Holds one unacknowledged event row. The constructor stores all five values as given, and four
 * getters return them with no formatting, conversion or null checks.
 */
package com.telletor.tydom.app.alarm.defaults.unackedevent;

/**
 * One row of the unacknowledged events list.
 */
public class AlarmUnackedEventsItem {
    private long _id;
    private String title;
    private String date;
    private String name;
    private String zone;

    public AlarmUnackedEventsItem(long id, String title, String date, String name, String zone) {
        _id = id;
        this.title = title;
        this.date = date;
        this.name = name;
        this.zone = zone;
    }

    public String getTitle() { return title; }

    public String getDate() { return date; }

    public String getName() { return name; }

    public String getZone() { return zone; }
}
