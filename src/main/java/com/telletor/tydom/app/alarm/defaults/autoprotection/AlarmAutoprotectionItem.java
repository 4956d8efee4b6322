/*
 * Holds one autoprotection history entry: an id plus the default name, name and zone text the
 * adapter shows. The fragment builds it with "" in place of null strings; the text fields can be
 * changed later, while the id has only a getter.
 */
package com.telletor.tydom.app.alarm.defaults.autoprotection;

/**
 * Class to store autoprotection alarm item
 */

public class AlarmAutoprotectionItem
{
    private String defaultName;
    private String name;
    private String numberZone;
    /**
     * Taken from the history item's id and never changed after construction.
     */
    private long _id;

    public AlarmAutoprotectionItem(long id, String defaultName, String name, String numberZone)
    {
        this._id = id;
        this.defaultName = defaultName;
        this.name = name;
        this.numberZone = numberZone;
    }

    public void setDefaultName(String defaultName)
    {
        this.defaultName = defaultName;
    }

    public String getDefaultName()
    {
        return defaultName;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setNumberZone(String numberZone)
    {
        this.numberZone = numberZone;
    }

    public String getNumberZone()
    {
        return numberZone;
    }

    public long getId()
    {
        return _id;
    }
}
