/*
 * Supplies the AutoValue implementation of the moment action endpoint row model. FACTORY's Creator
 * passes the id and the moment, endpoint and action ids to the generated constructor, and
 * SELECT_ALL_MAPPER applies that Creator to each select_all row.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class MomentActionEndpoint implements MomentActionEndpointModel {
  public static final Factory<MomentActionEndpoint> FACTORY = new Factory<>(new Creator<MomentActionEndpoint>() {
    @Override
    public MomentActionEndpoint create(long id, @NonNull long moment_uid, @NonNull long endpoint_uid, @NonNull long action_uid) {
      return new AutoValue_MomentActionEndpoint(id, moment_uid, endpoint_uid, action_uid);
    }
  });

  public static final RowMapper<MomentActionEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

}
