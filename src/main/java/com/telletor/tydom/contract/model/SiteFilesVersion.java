/*
 * Turns site_file_version rows into immutable SiteFilesVersion values. The Creator passes the five
 * column values in order to the AutoValue constructor, and SELECT_ALL_MAPPER reuses that factory
 * for select_all results.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class SiteFilesVersion implements SiteFilesVersionModel {
  public static final Factory<SiteFilesVersion> FACTORY = new Factory<SiteFilesVersion>(new Creator<SiteFilesVersion>() {
    @Override public SiteFilesVersion create(long _id, long site_uid, @NonNull String name, long version, boolean ismodified) {
      return new AutoValue_SiteFilesVersion(
          _id,
          site_uid,
          name,
          version,
          ismodified
      );
    }
  });
  public static final RowMapper<SiteFilesVersion> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
