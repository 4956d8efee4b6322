/*
 * Represents one main-menu entry with an id, a sort position and a list of HomeItem. It compares
 * by position so that lists of homes sort in ascending order.
 */
package com.telletor.tydom.contract.managers;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * La modélisation du menu principale pour l'app
 */

public class AppHome implements Comparable {
    private long id;
    private long position;
    private ArrayList<HomeItem> items; //Type d'item

    public AppHome(long homeId, long position, ArrayList<HomeItem> items){
        this.id = homeId;
        this.position = position;
        // A null list becomes empty, but setItems can still store null. getFirstHomeItem guards
        // against both null and empty.
        this.items = (items == null) ? new ArrayList<HomeItem>() : items;
    }

    public long getId() {
        return id;
    }

    public void clearItems() { items.clear(); }

    public void addItem(HomeItem item) { items.add(item); }

    public void setItems(ArrayList<HomeItem> items){
        this.items = items;
    }

    public ArrayList<HomeItem> getItems(){
        return this.items;
    }
    public long getPosition(){
        return position;
    }
    /**
     * Takes an int, which is widened to the long position.
     */
    public void setPosition(int value) { position = value; }

    /**
     * Returns the first item, or null when the list is missing or empty.
     */
    public HomeItem getFirstHomeItem() {

        if (getItems() != null && getItems().size() > 0)
            return getItems().get(0);

        return null;
    }

    /**
     * Casts to AppHome and returns the sign of the position difference; positions 7 and 2 give
     * diff 5, so this home sorts after the other.
     */
    public int compareTo(@NonNull Object other) {
        long thisPosition = this.getPosition();
        long otherPosition = ((AppHome)other).getPosition();

        //ascending order
        long diff =  thisPosition - otherPosition;

        if (diff > 0)
            return 1;
        else if (diff == 0)
            return 0;
        else
            return -1;
    }
}
