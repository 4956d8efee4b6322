/*
 * Builds Site records, and Site-plus-SiteUser pairings, from site rows through SQLDelight
 * factories backed by AutoValue. FACTORY's Creator forwards all fifteen column values, in order,
 * to the AutoValue constructor. SELECT_ALL_MAPPER reads plain rows, while WITH_USER_MAPPER yields
 * a WithUser for rows that carry both a site and its shared user.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Site implements SiteModel {
  public static final Factory<Site> FACTORY = new Factory<>(new Creator<Site>() {
    @Override public Site create(long _id, @NonNull long uid, @NonNull String name, @Nullable String description, @Nullable String location, @Nullable Boolean enabled, @Nullable Double latitude, @Nullable Double longitude, @Nullable Long created, @Nullable Boolean active, @Nullable Boolean shared, @Nullable Boolean archived, @Nullable Boolean deleted, @Nullable Boolean locked, @Nullable String locked_reasons) {
      return new AutoValue_Site(
          _id,
          uid,
          name,
          description,
          location,
          enabled,
          latitude,
          longitude,
          created,
          active,
          shared,
          archived,
          deleted,
          locked,
          locked_reasons
      );
    }
  });
  public static final RowMapper<Site> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
  /**
   * This creator only pairs an already built Site with its SiteUser; SiteUser.FACTORY is passed to
   * the mapper alongside it.
   */
  public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(new With_userCreator<Site, SiteUser, WithUser>() {
    @Override public WithUser create(Site site, SiteUser share) {
      return new AutoValue_Site_WithUser(
          site,
          share
      );
    }
  }, SiteUser.FACTORY);
  
  @AutoValue
  public abstract static class WithUser implements SiteModel.With_userModel<Site, SiteUser> {
  }
}
