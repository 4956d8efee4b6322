/*
 * Holds one pending default as shown in a list row: an id fixed at construction, plus a default
 * name, a name and a zone number that setters may replace.
 */
package com.telletor.tydom.app.alarm.defaults.defaultspending;

public class AlarmDefaultsPendingItem {
    private long _id;
    private String defaultName;
    private String name;
    private String numberZone;

    /**
     * AlarmDefaultsPendingFragment passes empty strings here in place of null values.
     */
    public AlarmDefaultsPendingItem(long id, String defaultName, String name, String numberZone){
        _id = id;
        this.defaultName = defaultName;
        this.name = name;
        this.numberZone = numberZone;
    }

    public void setDefaultName(String defaultName){this.defaultName = defaultName;}

    public String getDefaultName(){return defaultName;}

    public void setName(String name){this.name = name;}

    public String getName(){return name;}

    public void setNumberZone(String numberZone){this.numberZone = numberZone;}

    public String getNumberZone(){return numberZone;}

    public long getId(){ return _id;}
}
