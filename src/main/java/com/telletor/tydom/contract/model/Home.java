/*
 * Holds an immutable home record (_id, site_uid, position) built by AutoValue through a shared
 * Factory, along with a row mapper for select_all and a mutable holder for combined home and item
 * values.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Home implements HomeModel {
  /**
   * Every home object created through this Factory, including rows mapped by SELECT_ALL_MAPPER,
   * comes from this Creator.
   */
  public static final Factory<Home> FACTORY = new Factory<>(new Creator<Home>() {
    @Override
    public Home create(long _id, @NonNull long site_uid, long position) {
      return new AutoValue_Home(_id, site_uid, position);
    }
  });

  public static final RowMapper<Home> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

  /**
   * Carries six values (home id, site uid, position, item type, home item id and item id) and
   * exposes them through getters. The fields are neither private nor final, so code in this
   * package can change them after construction.
   */
  public static final class WithAll {
    long homeId;
    long site_uid;
    long position;
    int itemType;
    long homeItemId;
    String itemId;

    public WithAll(long homeId, long site_uid, long position, int itemType, long homeItemId, String itemId) {
      this.homeId = homeId;
      this.site_uid = site_uid;
      this.position = position;
      this.itemType = itemType;
      this.homeItemId = homeItemId;
      this.itemId = itemId;
    }

    public long getHomeId() {
      return homeId;
    }
    public long getSiteUid() {
      return site_uid;
    }
    public long getPosition() {
      return position;
    }
    public int getItemType() {
      return itemType;
    }
    public long getHomeItemId() {
      return homeItemId;
    }
    public String getItemId() {
      return itemId;
    }
  }
}
