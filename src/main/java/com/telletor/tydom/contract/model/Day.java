/*
 * Binds the day table's factory to the concrete Day type: FACTORY builds AutoValue_Day instances
 * from three column values, and SELECT_ALL_MAPPER uses it to turn each cursor row into a Day.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.squareup.sqldelight.RowMapper;

public abstract class Day implements DayModel {
    public static final Factory<Day> FACTORY = new Factory<>(new Creator<Day>() {
        @Override
        public Day create(long id, @NonNull long dayNum, @NonNull long momentUid) {
            return new AutoValue_Day(id, dayNum, momentUid);
        }
    });

    public static final RowMapper<Day> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
