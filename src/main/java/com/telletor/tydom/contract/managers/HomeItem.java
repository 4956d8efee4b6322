/*
 * Refers to one item shown on a home by a type code and an id kept as a string; long ids are
 * converted to text on the way in and parsed back on request.
 */
package com.telletor.tydom.contract.managers;

public class HomeItem {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_ENDPOINT = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_USAGE = 2;

    private int itemType = TYPE_NONE;
    private String itemId;

    public HomeItem(int itemType, long itemId) {
        // String.valueOf turns 42 into "42", so both constructors leave the id in the same textual
        // form.
        this.itemId = String.valueOf(itemId);
        this.itemType = itemType;
    }

    public HomeItem(int itemType, String itemId) {
        this.itemId = itemId;
        this.itemType = itemType;
    }

    public String getItemId() {
        return itemId;
    }

    public long getItemIdAsLong() {
        // Long.parseLong throws NumberFormatException when the id is null or not a decimal long,
        // such as a non-numeric id passed to the String constructor.
        return Long.parseLong(itemId);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setItemId(long itemId) {
        this.itemId = String.valueOf(itemId);
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
