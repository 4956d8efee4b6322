/*
 * Plain mutable holder for application-wide preferences from the old configuration: a preferred
 * site number, display flags for cost and news, a terms version string and a unit flag. Every
 * accessor reads or writes its field directly, with no checks or defaults beyond Java's zero,
 * false and null.
 */
package com.telletor.tydom.app.migration.oldconfiguration.system;

public class SystemPreferences {

    private int _prefSite;
    private boolean _isDisplayCost;
    private boolean _isDisplayNewsServiceso;
    private String _CGUVersion;
    private boolean _isInstUnity;

    public int getPrefSite() {
        return _prefSite;
    }

    public void setPrefSite(int prefSite) {
        this._prefSite = prefSite;
    }

    public boolean isDisplayCost() {
        return _isDisplayCost;
    }

    public void setDisplayCost(boolean displayCost) {
        this._isDisplayCost = displayCost;
    }

    /**
     * Reads the same field that setDisplayNewsServiceso writes, even though the two method names
     * differ.
     */
    public boolean isDisplayNewsServices() {
        return _isDisplayNewsServiceso;
    }

    public void setDisplayNewsServiceso(boolean displayNewsServiceso) {
        this._isDisplayNewsServiceso = displayNewsServiceso;
    }

    public boolean isInstUnity() {
        return _isInstUnity;
    }

    public void setInstUnity(boolean instUnity) {
        this._isInstUnity = instUnity;
    }

    public String getCGUVersion() {
        return _CGUVersion;
    }

    public void setCGUVersion(String cguVersion) {
        this._CGUVersion = cguVersion;
    }
}
