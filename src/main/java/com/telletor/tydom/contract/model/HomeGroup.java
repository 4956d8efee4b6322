/*
 * Holds an immutable home_group link built by AutoValue through FACTORY, plus the row mapper for
 * select_all.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class HomeGroup implements HomeGroupModel {

  public static final Factory<HomeGroup> FACTORY = new Factory<>(new Creator<HomeGroup>() {
    @Override
    public HomeGroup create(long _id, @NonNull long home_uid, @NonNull long group_uid) {
      return new AutoValue_HomeGroup(_id, home_uid, group_uid);
    }
  });

  public static final RowMapper<HomeGroup> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
