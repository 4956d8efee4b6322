/*
 * Holds one open issue row. The constructor stores the id, date, name and zone unchanged, and
 * getters return the three strings as given.
 */
package com.telletor.tydom.app.alarm.issueopen;

/**
 * One row of the open issues list.
 */
public class AlarmIssueItem {
    private long _id;
    private String date;
    private String name;
    private String zone;

    public AlarmIssueItem(long id, String date, String name, String zone) {
        _id = id;
        this.date = date;
        this.name = name;
        this.zone = zone;
    }

    public String getDate() { return date; }

    public String getName() { return name; }

    public String getZone() { return zone; }
}
