/*
 * Holds an immutable home_endpoint link built by AutoValue through FACTORY, plus the mapper that
 * turns select_all rows into these objects.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class HomeEndpoint implements HomeEndpointModel {

  public static final Factory<HomeEndpoint> FACTORY = new Factory<>(new Creator<HomeEndpoint>() {
    @Override
    public HomeEndpoint create(long _id, @NonNull long home_uid, @NonNull long endpoint_uid) {
      return new AutoValue_HomeEndpoint(_id, home_uid, endpoint_uid);
    }
  });

  public static final RowMapper<HomeEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
