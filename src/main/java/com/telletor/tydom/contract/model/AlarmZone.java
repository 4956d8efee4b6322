/*
 * Binds AlarmZoneModel's factory to AutoValue_AlarmZone instances and keeps one row mapper for
 * whole-table reads.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.squareup.sqldelight.RowMapper;

public abstract class AlarmZone implements AlarmZoneModel {
  public static final Factory<AlarmZone> FACTORY = new Factory<>(new Creator<AlarmZone>() {
    @Override public AlarmZone create(long _id, @NonNull long site_uid, String name) {
      return new AutoValue_AlarmZone(_id, site_uid, name);
    }
  });

  /**
   * Because it comes from FACTORY, each mapped alarm_zone row becomes an AutoValue_AlarmZone.
   */
  public static final RowMapper<AlarmZone> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
