/*
 * AutoValue row type for ScenarioActionGroupModel, built through FACTORY's creator and read by
 * SELECT_ALL_MAPPER.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
@SuppressWarnings("unused")
public abstract class ScenarioActionGroup implements ScenarioActionGroupModel {
  /**
   * Shared factory whose creator passes the four ids, in order, into the AutoValue-generated
   * constructor.
   */
  public static final Factory<ScenarioActionGroup> FACTORY = new Factory<>(
      new Creator<ScenarioActionGroup>() {
        @Override public ScenarioActionGroup create(long _id, @NonNull long scenario_uid,
            @NonNull long endpoint_uid, @NonNull long action_uid) {
          return new AutoValue_ScenarioActionGroup(_id, scenario_uid, endpoint_uid, action_uid);
        }
      }
  );

  /**
   * Built once from FACTORY so callers share one mapper for select_all results.
   */
  public static final RowMapper<ScenarioActionGroup> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
