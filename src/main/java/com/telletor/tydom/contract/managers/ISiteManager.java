package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.List;

/**
 * A site is identified by its MAC address together with a user id, so most lookups and changes
 * take both. setSelectedSite also takes a selected flag.
 */
public interface ISiteManager {
    List<Site.WithUser> getSites();
    Site.WithUser getSelectedSite();
    void setSelectedSite(String macAddr, boolean selected, long user);
    Site.WithUser getSiteFromAddress(String macAddr, long user);
    boolean setSiteName(String macAddr, String name, long user);
    boolean setPassword(String macAddr, String password, long user);
    boolean deleteSite(String address, long user);
    Site.WithUser createSite(String address, long user, String password, String name, boolean selected, Double longitude, Double latitude, boolean homeRefresh, boolean generalThermic);
    Site.WithUser createSite(long id, String address, long user, String password, String name, boolean selected, Double longitude, Double latitude, boolean homeRefresh, boolean generalThermic);
    void deleteAll();
}
