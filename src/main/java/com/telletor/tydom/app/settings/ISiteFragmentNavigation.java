package com.telletor.tydom.app.settings;

/**
 * Interface that declare all the navigation in the setting activity for sites
 */
public interface ISiteFragmentNavigation extends IFragmentNavigation {
    /**
     * startEditSiteFragment
     * @param siteId Int of the table site
     */
    void startEditSiteFragment(long siteId);

    /**
     * start fragment if user click on replace password
     * @param siteId Int of the table site
     * @param macAddress MAC address of the replacing Tydom
     */
    void startEditSiteRemplacePasswordFragment(long siteId,String macAddress);
}
