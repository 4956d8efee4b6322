/*
 * Immutable value type for energy rows whose concrete class AutoValue writes. FACTORY's creator
 * passes the six column values into AutoValue_Energy, and SELECT_ALL_MAPPER reads rows through
 * that factory.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
@SuppressWarnings("WeakerAccess")
public abstract class Energy implements EnergyModel {

    public static final EnergyModel.Factory<Energy> FACTORY = new EnergyModel.Factory<Energy>(
            new EnergyModel.Creator<Energy>() {
                @Override
                public Energy create(@NonNull long _id, @NonNull long site_uid, String type, Double cost, Double intermediate_counter, Long date_raz_counter) {
                    return new AutoValue_Energy(_id, site_uid, type, cost, intermediate_counter, date_raz_counter);
                }
            });

    public static final RowMapper<Energy> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

}
