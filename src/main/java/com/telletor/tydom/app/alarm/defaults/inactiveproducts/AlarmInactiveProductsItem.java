/*
 * Holds one inactive product for a list row: an id fixed at construction, plus a name and a zone
 * number that setters can replace.
 */
package com.telletor.tydom.app.alarm.defaults.inactiveproducts;

public class AlarmInactiveProductsItem {
    private long _id;
    private String name;
    private String numberZone;

    /**
     * AlarmInactiveProductsFragment passes empty strings here in place of nulls.
     */
    public AlarmInactiveProductsItem(long id, String name, String numberZone){
        _id = id;
        this.name = name;
        this.numberZone = numberZone;
    }

    public void setName(String name){this.name = name;}

    public String getName(){return name;}

    public void setNumberZone(String numberZone){this.numberZone = numberZone;}

    public String getNumberZone(){return numberZone;}

    public long getId(){ return _id;}
}
