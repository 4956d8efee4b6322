/*
 * Binds the home_usage row accessors to an AutoValue class. FACTORY's Creator builds each
 * instance, and SELECT_ALL_MAPPER uses that Creator to turn rows from the select_all query into
 * instances.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class HomeUsage implements HomeUsageModel {
  public static final Factory<HomeUsage> FACTORY = new Factory<>(new Creator<HomeUsage>() {
    @Override public HomeUsage create(
        long _id,
        @NonNull
        long home_uid,
        @NonNull
        String usage) {
      return new AutoValue_HomeUsage(_id, home_uid, usage);
    }
  });

  public static final RowMapper<HomeUsage> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
