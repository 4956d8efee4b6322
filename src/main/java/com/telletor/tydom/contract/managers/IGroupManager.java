/*
 * Declares listing, reading, creating, changing and deleting groups. Most setters come in two
 * forms, one taking the group id and one taking an AppGroup, and report success as a boolean.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;
import java.util.List;

public interface IGroupManager {
    List<AppGroup> getGroupsByUsage(String usage);
    AppGroup getGroup(long id);
    boolean setGroupName(long id, String name);
    boolean setGroupName(AppGroup myGroup, String name);
    boolean setGroupPicto(long id, String pictoURI);
    boolean setGroupPicto(AppGroup myGroup, String pictoURI);
    boolean setGroupFavorite(AppGroup myGroup, boolean favorite);
    boolean setGroupUsage(long id, String usage);
    boolean setGroupUsage(AppGroup myGroup, String usage);
    boolean setGroupPosition(AppGroup myGroup, long position);
    boolean setGroupType(long id, String type);
    boolean setGroupType(AppGroup myGroup, String type);
    /**
     * Takes the group's endpoints as a list of their ids rather than as objects.
     */
    boolean setGroupEndpoints(AppGroup myGroup, ArrayList<Long> ids);
    boolean setGroupGroupAll(long id, boolean groupAll);
    boolean setGroupGroupAll(AppGroup myGroup, boolean groupAll);
    /**
     * Unlike the other lookups this takes the Site explicitly, as does updateGroup.
     */
    boolean groupExistInTable(Site site, long id);
    boolean deleteGroup(long id);
    boolean deleteGroups();
    boolean deleteGroup(AppGroup appGroup);
    /**
     * The two create overloads differ only in whether the caller passes the id.
     */
    AppGroup createGroup(String address, String name, boolean favorite, String usage, String type,
                         long position);
    AppGroup createGroup(long id, String address, String name, boolean favorite, String usage,
                         String type, long position);
    boolean updateGroup(Site site, AppGroup group);
    ArrayList<AppGroup> getGroups();
    void deleteAll();
}
