/*
 * Pairs an id with header text for one row of AlarmItemCellAdapter. It also declares four
 * single-bit constants, 1, 2, 4 and 8, that can be OR-ed into one mask; e.g. current defects with
 * unacked events gives 9.
 */
package com.telletor.tydom.app.alarm;

public class AlarmItemCell {

    private int _id;
    private String _headerText;
    public static final int ALARM_DEFAULTS_CURRENT_DEFECTS = (1 << 0);
    public static final int ALARM_DEFAULTS_INACTIVE_PRODUCTS = (1 << 1);
    public static final int ALARM_DEFAULTS_AUTOPROTECTION = (1 << 2);
    public static final int ALARM_DEFAULTS_UNACKED_EVENTS = (1 << 3);

    public AlarmItemCell(int id, String headerText) {
        _id = id;
        _headerText = headerText;
    }

    public void setHeaderText(String headerText) {
        _headerText = headerText;
    }

    public String getHeaderText() {
        return _headerText;
    }

    public int getId() {
        return _id;
    }

}
