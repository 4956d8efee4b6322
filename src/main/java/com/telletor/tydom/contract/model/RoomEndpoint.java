/*
 * Value type linking a room to an endpoint by their uids; FACTORY's creator builds the AutoValue
 * implementation and SELECT_ALL_MAPPER maps each selected row to one.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class RoomEndpoint implements RoomEndpointModel {
  public static final Factory<RoomEndpoint> FACTORY = new Factory<>(new Creator<RoomEndpoint>() {
    @Override public RoomEndpoint create(long _id, @NonNull long room_uid, @NonNull long endpoint_uid) {
      return new AutoValue_RoomEndpoint(_id, room_uid, endpoint_uid);
    }
  });

  public static final RowMapper<RoomEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
