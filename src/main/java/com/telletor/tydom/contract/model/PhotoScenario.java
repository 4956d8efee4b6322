/*
 * Concrete value type for photo_scenario rows: FACTORY's creator builds the AutoValue
 * implementation, and SELECT_ALL_MAPPER turns each row into one by reading _id, scenario_uid,
 * photo_uid, x and y by position.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class PhotoScenario implements PhotoScenarioModel {
  public static final Factory<PhotoScenario> FACTORY =
      new Factory<>(new Creator<PhotoScenario>() {
        @Override
        public PhotoScenario create(long _id, @NonNull long scenario_uid, @NonNull long photo_uid,
            @NonNull double x, @NonNull double y) {
          return new AutoValue_PhotoScenario(_id, scenario_uid, photo_uid, x, y);
        }
      });

  public static final RowMapper<PhotoScenario> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
