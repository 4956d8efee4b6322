/*
 * Binds ScenarioActionEndpointModel to an AutoValue class: FACTORY's creator builds one object per
 * row from id, scenario_uid, target_type and target_id, and SELECT_ALL_MAPPER reads rows through
 * it.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue()
public abstract class ScenarioActionEndpoint implements ScenarioActionEndpointModel {

    public static final ScenarioActionEndpointModel.Factory<ScenarioActionEndpoint> FACTORY = new ScenarioActionEndpointModel.Factory<>(new ScenarioActionEndpointModel.Creator<ScenarioActionEndpoint>() {

        @Override
        public ScenarioActionEndpoint create(long id_, @NonNull long scenario_uid_, @NonNull long target_type_, @NonNull long target_id_) {
            return new AutoValue_ScenarioActionEndpoint(
                    id_,
                    scenario_uid_,
                    target_type_,
                    target_id_
            );
        }
    });
    /**
     * Must follow FACTORY, because static fields initialize in textual order.
     */
    public static final RowMapper<ScenarioActionEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
