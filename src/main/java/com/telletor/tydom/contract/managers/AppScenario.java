/*
 * Mutable holder for a scenario: id, name, picto string, list position and the ItemAction entries
 * it holds, ordered against other scenarios by position.
 */
package com.telletor.tydom.contract.managers;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class AppScenario implements Comparable {

    private long id;
    private String name;
    private String picto;
    private long position;
    private ArrayList<ItemAction> actions;

    public AppScenario(long id, String name, String picto, long position, ArrayList<ItemAction> actions) {
        this.id = id;
        this.name = name;
        this.picto = picto;
        this.position = position;
        // A null actions list becomes a new empty list, so clearActions and addAction can be
        // called straight after construction.
        this.actions = actions == null ? new ArrayList<ItemAction>() : actions;
    }

    public long getId() {
        return id;
    }

    public void clearActions() {
        this.actions.clear();
    }

    public void addAction(ItemAction action) {
        actions.add(action);
    }

    /**
     * Keeps the caller's list reference unchanged; unlike the constructor it does not replace
     * null.
     */
    public void setActions(ArrayList<ItemAction> actions) {
        this.actions = actions;
    }

    public ArrayList<ItemAction> getActions() {
        return actions;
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
        long result = this.getPosition() - ((AppScenario)o).getPosition();
        if(result > 0)
            return 1;
        else if(result == 0)
            return 0;
        return - 1;
    }
}
