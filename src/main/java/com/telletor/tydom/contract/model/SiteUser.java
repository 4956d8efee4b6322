/*
 * Binds the site_user accessors to an immutable value class, exposing one shared factory and a
 * mapper that reads whole rows.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class SiteUser implements SiteUserModel {
    public static final SiteUserModel.Factory<SiteUser> FACTORY = new SiteUserModel.Factory<>(new SiteUserModel.Creator<SiteUser>() {

        @Override
        public SiteUser create(long _id, long site_uid, boolean expert) {
            return new AutoValue_SiteUser(_id, site_uid, expert);
        }

    });

    /**
     * A single instance reused for every select_all read.
     */
    public static final RowMapper<SiteUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
