/*
 * Mutable holder for a room: id, name, picto string, list position and the RoomItem entries it
 * contains, ordered against other rooms by position.
 */
package com.telletor.tydom.contract.managers;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class AppRoom implements Comparable {

    private long id;
    private String name;
    private String picto;
    private long position;
    private ArrayList<RoomItem> items;

    public AppRoom(long id, String name, String picto, long position, ArrayList<RoomItem> items) {
        this.id = id;
        this.name = name;
        this.picto = picto;
        this.position = position;
        // A null list is replaced by a new empty one, so clearItems and addItem work straight
        // after construction.
        this.items = items == null ? new ArrayList<RoomItem>() : items;
    }

    public long getId() {
        return id;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItem(RoomItem item) {
        items.add(item);
    }

    /**
     * Stores the given reference as is, without the null replacement the constructor applies.
     */
    public void setItems(ArrayList<RoomItem> items) {
        this.items = items;
    }

    public ArrayList<RoomItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicto() {
        return picto;
    }

    public void setPicto(String pictoURI) {
        this.picto = pictoURI;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        long result = this.getPosition() - ((AppRoom)o).getPosition();
        if(result > 0)
            return 1;
        else if(result == 0)
            return 0;
        return - 1;
    }
}
