/*
 * Declares paired getters and setters for four JSON strings kept per site: site, groups, moments
 * and scenarios. Each call takes the ContentResolver to use and the Site; setters report success
 * as a boolean and getters return the string.
 */
package com.telletor.tydom.contract.managers;

import android.content.ContentResolver;

import com.telletor.tydom.contract.model.Site;

public interface IJsonBddManager {
    boolean setSiteJson(ContentResolver contentResolver, Site site, String actualJsonString);
    String getSiteJson(ContentResolver contentResolver, Site site);
    boolean setGroupsJson(ContentResolver contentResolver, Site site, String actualJsonString);
    String getGroupsJson(ContentResolver contentResolver, Site site);
    boolean setMomentsJson(ContentResolver contentResolver, Site site, String actualJsonString);
    String getMomentsJson(ContentResolver contentResolver, Site site);
    boolean setScenariosJson(ContentResolver contentResolver, Site site, String actualJsonString);
    String getScenariosJson(ContentResolver contentResolver, Site site);
}
