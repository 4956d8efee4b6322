/*
 * Plain mutable holder for one site's preferences read from the old configuration: access codes, a
 * permission value, display flags, a version string and a list of energy data. There is no
 * validation or logic. Each value is stored and returned as given, and nothing beyond the energy
 * list is initialised, so strings start as null, the int as 0 and the flags as false.
 */
package com.telletor.tydom.app.migration.oldconfiguration.system;

import com.telletor.tydom.app.migration.oldconfiguration.sites.EnergyData;

import java.util.ArrayList;
import java.util.List;

public class SitePreferences {

    private String _installerCode;
    private String _userCode;
    private int _permissions;
    private boolean _generalThermic;
    private boolean _homeRefresh;
    private String _version;
    private boolean _firstSynchroPopup;

    public String getInstallerCode() {
        return _installerCode;
    }

    public void setInstallerCode(String installerCode) {
        _installerCode = installerCode;
    }

    public String getUserCode() {
        return _userCode;
    }

    public void setUserCode(String userCode) {
        _userCode = userCode;
    }

    public int getPermissions() {
        return _permissions;
    }

    public void setPermissions(int permissions) {
        _permissions = permissions;
    }

    public boolean isGeneralThermic() {
        return _generalThermic;
    }

    public void setGeneralThermic(boolean generalThermic) {
        _generalThermic = generalThermic;
    }

    public boolean isHomeRefresh() {
        return _homeRefresh;
    }

    public void setHomeRefresh(boolean homeRefresh) {
        _homeRefresh = homeRefresh;
    }

    /**
     * Starts as an empty list, so getEnergyDatas returns a non-null list until setEnergyData is
     * given null; the getter returns this same list object, so callers adding to it change this
     * holder.
     */
    private List<EnergyData> _energyDatas = new ArrayList<>();

    public List<EnergyData> getEnergyDatas() {
        return _energyDatas;
    }

    /**
     * Replaces the list reference with the one passed in rather than copying its elements.
     */
    public void setEnergyData(List<EnergyData> energyDatas) {
        _energyDatas = energyDatas;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public boolean isFirstSynchroPopup() {
        return _firstSynchroPopup;
    }

    public void setFirstSynchroPopup(boolean firstSynchroPopup) {
        _firstSynchroPopup = firstSynchroPopup;
    }
}
