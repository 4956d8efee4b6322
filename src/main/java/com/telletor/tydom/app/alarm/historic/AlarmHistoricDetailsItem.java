/*
 * Holds one alarm history row. The values passed to the constructor are stored as they are and
 * read back through four getters, with no conversion of the date or the other strings.
 */
package com.telletor.tydom.app.alarm.historic;

/**
 * One row of the alarm history details list.
 */
public class AlarmHistoricDetailsItem {
    private long _id;
    private String title;
    private String date;
    private String name;
    private String zone;

    public AlarmHistoricDetailsItem(long id, String title, String date, String name, String zone) {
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
