/*
 * Models a scenario: a name and colour, a trigger time or a sunrise/sunset offset, an optional
 * limit time, an active flag, the days it runs, the actions to perform and a location. Boxed
 * fields use null to mean "not set", and the two is...Activated/Enabled checks derive the
 * scheduling modes from that nullness.
 */
package com.telletor.tydom.contract.managers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * La modélisation d'un scénario pour l'app
 */
public class AppMoment {

    private long _id;
    private String _name;
    private long _color;
    /**
     * Nullable boxed time parts; a null value means the part is not set.
     */
    private Integer _hour;
    private Integer _minute;
    private Boolean _sunrise;
    private Integer _shift;
    private Integer _limiteHour;
    private Integer _limiteMinute;
    private boolean _active;
    private ArrayList<Integer> _days;
    private ArrayList<ItemAction> _actions; //Type d'action
    private Double _longitude;
    private Double _latitude;


    public long getId() {
        return _id;
    }

    public AppMoment(long id, String name, long color, Integer hour, Integer minute, Boolean sunrise, Integer shift, Integer limitHour, Integer limitMinute, boolean active, ArrayList<Integer> days, ArrayList<ItemAction> actions, Double longitude, Double latitude){
        this._id = id;
        this._name = name;
        this._color = color;
        this._hour = hour;
        this._minute = minute;
        this._sunrise = sunrise;
        this._shift = shift;
        this._limiteHour = limitHour;
        this._limiteMinute = limitMinute;
        this._active = active;
        // Null lists become empty here, but setDays and setActions store their argument as given.
        this._days = (days == null) ? new ArrayList<Integer>() : days;
        this._actions = (actions == null) ? new ArrayList<ItemAction>() : actions;
        this._longitude = longitude;
        this._latitude = latitude;
    }

    public void clearActions() {
        _actions.clear();
    }

    /**
     * True only when both sunrise and shift are non-null; sunrise=false with shift=0 still counts
     * as enabled.
     */
    public boolean isAstronomicalClockEnabled() { return (_sunrise != null && _shift != null); }

    /**
     * A limit exists only when both the hour and the minute are set; an hour without a minute
     * gives false.
     */
    public boolean isLimitActivated() { return (_limiteHour != null && _limiteMinute != null); }

    public void addAction(ItemAction action) { _actions.add(action); }

    public void addDay(int day) {
        _days.add(day);
    }

    public void removeDays() {
        _days.clear();
    }

    public void setActions(ArrayList<ItemAction> actions){
        this._actions = actions;
    }

    public ArrayList<ItemAction> getActions(){
        return this._actions;
    }

    public String getName() { return _name; }
    public void setName(String name) { this._name = name; }

    public long getColor() { return _color; }
    public void setColor(long color) { this._color = color; }

    public Integer getHour() { return _hour; }
    public void setHour(Integer hour) { this._hour = hour; }

    public Integer getMinute() {
        return _minute;
    }
    public void setMinute(Integer minute) {
        this._minute = minute;
    }

    public Boolean isSunrise() {
        return _sunrise;
    }
    public void setSunrise(Boolean sunrise) {
        this._sunrise = sunrise;
    }

    public Integer getShift() { return _shift; }
    public void setShift(Integer shift) { this._shift = shift; }

    public Integer getLimiteHour() {
        return _limiteHour;
    }
    public void setLimiteHour(Integer limiteHour) {
        this._limiteHour = limiteHour;
    }

    public Integer getLimiteMinute() {
        return _limiteMinute;
    }
    public void setLimiteMinute(Integer limiteMinute) {
        this._limiteMinute = limiteMinute;
    }

    public boolean isActive() {
        return _active;
    }
    public void setActive(boolean active) {
        this._active = active;
    }

    /**
     * Sorts the stored list in place on every call, so the internal order also becomes ascending.
     * For example, days [5, 1, 3] are returned and kept as [1, 3, 5]. A null list is returned as
     * null.
     */
    public ArrayList<Integer> getDays() {
        if (_days != null){
            Collections.sort(_days);
        }
        return _days;
    }
    public void setDays(ArrayList<Integer> days) {
        this._days = days;
    }

    public Double getLongitude() { return _longitude; }
    public Double getLatitude() { return _latitude; }
}
