/*
 * Declares storage of home pages that are addressed mostly by position: lookup, item addition and
 * item replacement all take a position, while creation can also take an explicit id or a first
 * HomeItem.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public interface IHomeManager {

    ArrayList<AppHome> getHomes();
    AppHome getHome(long position);

    AppHome createHome(long position);
    AppHome createHome(long id, long position);
    AppHome createHome(long position, HomeItem homeItem);
    boolean setHomePosition(AppHome home, long position);
    boolean addItem(long position, HomeItem homeItem);
    boolean setItems(long position, ArrayList<HomeItem> homeItems);
    boolean updateHome(AppHome appHome);
    boolean deleteHome(AppHome appHome);
    boolean deleteHomes();

    boolean homeExistInTable(Site site, long id);

    void deleteAll();
}
