/*
 * An immutable moment-to-scenario link whose value class AutoValue generates. FACTORY plugs its
 * constructor into the model's Factory, and SELECT_ALL_MAPPER turns each row into an instance.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

/**
 * Represents a view of moment and scenario.
 */
@AutoValue
public abstract class MomentScenario implements MomentScenarioModel {

    /**
     * The Creator simply forwards the three column values to the generated constructor.
     */
    public static final Factory<MomentScenario> FACTORY = new Factory<>(
            new Creator<MomentScenario>() {
                @Override
                public MomentScenario create(long _id, @NonNull long moment_uid, @NonNull long scenario_uid) {
                    // The argument order must follow the Creator signature, which is the order
                    // Mapper reads the columns.
                    return new AutoValue_MomentScenario(_id, moment_uid, scenario_uid);
                }
            }
    );

    /**
     * Built once from FACTORY so callers can share one mapper instead of creating a new one per
     * query.
     */
    public static final RowMapper<MomentScenario> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
