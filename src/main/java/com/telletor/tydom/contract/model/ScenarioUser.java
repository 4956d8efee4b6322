/*
 * Gives ScenarioUserModel an immutable value class: FACTORY creates instances from the three
 * column values, and SELECT_ALL_MAPPER maps select_all rows through that factory.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class ScenarioUser implements ScenarioUserModel {

  public static final Factory<ScenarioUser> FACTORY =
      new Factory<ScenarioUser>(new Creator<ScenarioUser>() {

        @Override
        public ScenarioUser create(long _id,
            long scenario_uid,
            long user_uid) {
          return new AutoValue_ScenarioUser(_id, scenario_uid, user_uid);
        }
      });

  public static final RowMapper<ScenarioUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
