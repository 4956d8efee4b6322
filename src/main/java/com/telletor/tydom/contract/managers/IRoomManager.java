/*
 * Declares creation, editing, listing and deletion of rooms; name and picto setters each accept
 * either a room id or an AppRoom, while setItems takes the room id with a RoomItem list and
 * roomExistInTable takes the Site explicitly.
 */
package com.telletor.tydom.contract.managers;

import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

public interface IRoomManager {

    AppRoom createRoom(long id, String name, String picto, long position);
    AppRoom createRoom(String name, String picto, long position);
    boolean setRoomName(long id, String name);
    boolean setRoomName(AppRoom room, String name);
    boolean setRoomPicto(long id, String picto);
    boolean setRoomPicto(AppRoom room, String picto);
    boolean setRoomPosition(AppRoom room, long position);
    boolean setItems(long id, ArrayList<RoomItem> items);
    boolean updateRoom(AppRoom room);
    ArrayList<AppRoom> getRooms();
    boolean deleteRoom(AppRoom room);
    boolean deleteRooms();
    boolean roomExistInTable(Site site, long id);
    AppRoom getRoom(long id);
    void deleteAll();
}
