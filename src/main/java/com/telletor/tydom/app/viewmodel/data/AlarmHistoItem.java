/*
 * Immutable value for one alarm history entry, built only through create; id is required while
 * title, date, text and zone may each be null.
 */
package com.telletor.tydom.app.viewmodel.data;

import android.support.annotation.Nullable;

import java.util.Calendar;

public abstract class AlarmHistoItem {

    public static AlarmHistoItem create(int id, String title, Calendar calendar, String text, String zone) {
        return new AutoValue_AlarmHistoItem(id, title, calendar, text, zone);
    }

    public abstract int id();
    @Nullable public abstract String title();
    @Nullable public abstract Calendar calendar();
    @Nullable public abstract String text();
    @Nullable public abstract String zone();
}
