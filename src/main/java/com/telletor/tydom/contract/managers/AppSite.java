/*
 * Mutable holder for one site's identity, connection, location and display settings. The
 * constructor sets them all at once, and each getter and setter pair then reads or overwrites a
 * single field with no validation. Nothing here writes to storage, so changes stay in this object
 * until some caller persists them.
 */
package com.telletor.tydom.contract.managers;

public class AppSite {

    private long _id;
    private long _position;
    /**
     * Together with _user this gives the address and user pair that ISiteManager methods take to
     * find a site.
     */
    private String _macAddress;
    private long _user;
    private String _password;
    private String _mediationServerUrl;
    private String _name;
    private boolean _selected;
    private double _longitude;
    private double _latitude;

    private long _timezone;
    private boolean _homeRefresh;
    private boolean _generalThermic;
    private String _tycamMail;

    /**
     * longitude and latitude arrive as Double but are stored in primitive double fields, so
     * passing null for either throws NullPointerException during unboxing.
     */
    public AppSite(long id, String macAddress, long user, String password, String mediationServerUrl, String name,
                   boolean selected, Double longitude, Double latitude, long timezone, boolean homeRefresh, boolean generalThermic, String tycamMail) {
        _id = id;
        _macAddress = macAddress;
        _user = user;
        _password = password;
        _mediationServerUrl = mediationServerUrl;
        _name = name;
        _selected = selected;
        _longitude = longitude;
        _latitude = latitude;
        _timezone = timezone;
        _homeRefresh = homeRefresh;
        _generalThermic = generalThermic;
        _tycamMail = tycamMail;
    }

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    public String getMacAddress() {
        return _macAddress;
    }

    public void setMacAddress(String macAddress) {
        _macAddress = macAddress;
    }

    public long getUser() {
        return _user;
    }

    public void setUser(long user) {
        this._user = user;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public String getMediationServerUrl() {
        return this._mediationServerUrl;
    }

    public void setMediationServerUrl(String mediationServerUrl) {
        this._mediationServerUrl = mediationServerUrl;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public boolean isSelected() {
        return _selected;
    }

    /**
     * Only changes this object; no other AppSite instance is touched, so clearing the flag on a
     * previously selected site is left to the caller.
     */
    public void setSelected(boolean selected) {
        this._selected = selected;
    }

    public double getLongitude() {
        return _longitude;
    }

    /**
     * The coordinate setters take primitive double, so unlike the constructor they can never
     * receive null.
     */
    public void setLongitude(double longitude) {
        this._longitude = longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        this._latitude = latitude;
    }

    public long getTimezone() {
        return _timezone;
    }

    public void setTimezone(long timezone) {
        this._timezone = timezone;
    }

    public boolean isHomeRefresh() {
        return _homeRefresh;
    }

    public void setHomeRefresh(boolean homeRefresh) {
        this._homeRefresh = homeRefresh;
    }

    public boolean isGeneralThermic() {
        return _generalThermic;
    }

    public void setGeneralThermic(boolean generalThermic) {
        this._generalThermic = generalThermic;
    }

    public String getTycamMail() {
        return _tycamMail;
    }

    public void setTycamMail(String tycamMail) {
        this._tycamMail = tycamMail;
    }
}
