/*
 * Holds one row of the moment list: an id, a TYPE_* code the adapter renders by, a title, and
 * optional picto, data or embedded view, with expand state and child rows. The constructors differ
 * only in which fields they set. Only the one taking a child list marks the item expandable, and
 * only the one taking a View fixes the type to TYPE_SUB_ITEM. Every constructor starts the item
 * collapsed.
 */
package com.telletor.tydom.app.program.moment;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

class MomentItem {

    /**
     * Section codes are in the 100s, row codes in the 200s, and the sub-item code is 300.
     */
    static final int TYPE_SECTION = 100;
    static final int TYPE_ITEM = 200;

    static final int TYPE_ITEM_DATA_VIEW = 201;
    static final int TYPE_ITEM_DATA_SWITCH = 202;

    static final int TYPE_ITEM_NO_DATA = 210;
    static final int TYPE_ITEM_WITH_VIEW = 220;
    static final int TYPE_ITEM_NO_ARROW = 230;

    static final int TYPE_SUB_ITEM = 300;

    static final int TYPE_SECTION_EMPTY = 101;

    private int id;
    private int type;
    private String title;
    /**
     * Holds whatever value the row type shows; MomentFragment stores a String, a Long colour, a
     * Boolean switch state or an Integer count here.
     */
    private Object data;
    private Drawable picto;
    private View view;

    private boolean expandable;
    private boolean expanded;

    /**
     * Starts as an empty list, so getSubMomentItems returns null only if the expandable
     * constructor was given null.
     */
    private ArrayList<MomentItem> subMomentItems = new ArrayList<>();

    MomentItem(int id, int type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
        expandable = false;
        expanded = false;
    }

    MomentItem(int id, int type, String title, Drawable picto) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.picto = picto;
        expandable = false;
        expanded = false;
    }

    MomentItem(int id, int type, String title, Drawable picto, Object data) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.picto = picto;
        this.data = data;
        expandable = false;
        expanded = false;
    }

    /**
     * The only constructor that makes an item expandable; it keeps the caller's list instead of
     * the default empty one.
     */
    MomentItem(int id, int type, String title, Drawable picto, ArrayList<MomentItem> subMomentItems, String data) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.picto = picto;
        this.data = data;
        this.subMomentItems = subMomentItems;
        expandable = true;
        expanded = false;
    }

    MomentItem(int id, View view){
        this.id = id;
        this.type = TYPE_SUB_ITEM;
        this.view = view;
        expandable = false;
        expanded = false;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getData() {
        return data;
    }

    /**
     * Accepts only a String, so after this call the data is text even if the row held a number or
     * a Boolean.
     */
    public void setData(String data) {
        this.data = data;
    }

    public Drawable getPicto() {
        return picto;
    }

    public void setPicto(Drawable picto) {
        this.picto = picto;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    boolean isExpandable() {
        return expandable;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    ArrayList<MomentItem> getSubMomentItems() {
        return subMomentItems;
    }

    public View getView() {
        return view;
    }
}
