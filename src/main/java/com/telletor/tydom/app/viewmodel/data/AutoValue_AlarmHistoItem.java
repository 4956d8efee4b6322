/*
 * Concrete immutable implementation behind AlarmHistoItem.create, holding each value in a final
 * field that is set once in the constructor. The constructor is package-private, so code outside
 * this package gets instances through create. equals and hashCode use the same five values, so two
 * items built with equal arguments compare equal and hash alike, which keeps them usable as map
 * keys and set members. toString lists every value by name for logging.
 */
package com.telletor.tydom.app.viewmodel.data;

import android.support.annotation.Nullable;

import java.util.Calendar;

final class AutoValue_AlarmHistoItem extends AlarmHistoItem {

    private final int id;
    private final String title;
    /**
     * The Calendar is stored as passed in and is mutable; changing it afterwards changes this
     * item's equals and hashCode results.
     */
    private final Calendar calendar;
    private final String text;
    private final String zone;

    AutoValue_AlarmHistoItem(
            int id,
            @Nullable String title,
            @Nullable Calendar calendar,
            @Nullable String text,
            @Nullable String zone) {
        this.id = id;
        this.title = title;
        this.calendar = calendar;
        this.text = text;
        this.zone = zone;
    }

    @Override
    public int id() {
        return id;
    }

    @Nullable
    @Override
    public String title() {
        return title;
    }

    @Nullable
    @Override
    public Calendar calendar() {
        return calendar;
    }

    @Nullable
    @Override
    public String text() {
        return text;
    }

    @Nullable
    @Override
    public String zone() {
        return zone;
    }

    @Override
    public String toString() {
        return "AlarmHistoItem{"
                + "id=" + id
                + ", title=" + title
                + ", calendar=" + calendar
                + ", text=" + text
                + ", zone=" + zone
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Testing against the abstract type and reading the other side through its accessors lets
        // any AlarmHistoItem implementation compare equal; a null argument fails instanceof and
        // returns false.
        if (o instanceof AlarmHistoItem) {
            AlarmHistoItem that = (AlarmHistoItem) o;
            // Each nullable value counts as equal when both are null, or when equals holds on a
            // non-null pair.
            return (this.id == that.id())
                    && (this.title == null ? that.title() == null : this.title.equals(that.title()))
                    && (this.calendar == null ? that.calendar() == null : this.calendar.equals(that.calendar()))
                    && (this.text == null ? that.text() == null : this.text.equals(that.text()))
                    && (this.zone == null ? that.zone() == null : this.zone.equals(that.zone()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field's hash, with null fields
        // adding 0 and int overflow wrapping silently. For id 5, the first two steps give 1 *
        // 1000003 = 1000003, then 1000003 ^ 5 = 1000006; the later multiplications overflow.
        int h = 1;
        h *= 1000003;
        h ^= this.id;
        h *= 1000003;
        h ^= (title == null) ? 0 : this.title.hashCode();
        h *= 1000003;
        h ^= (calendar == null) ? 0 : this.calendar.hashCode();
        h *= 1000003;
        h ^= (text == null) ? 0 : this.text.hashCode();
        h *= 1000003;
        h ^= (zone == null) ? 0 : this.zone.hashCode();
        return h;
    }

}
