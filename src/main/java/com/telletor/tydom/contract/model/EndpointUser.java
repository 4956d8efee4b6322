/*
 * Immutable value type for endpoint_user rows whose concrete class AutoValue writes. FACTORY's
 * creator passes the four column values into AutoValue_EndpointUser.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
@SuppressWarnings("WeakerAccess")
public abstract class EndpointUser implements com.telletor.tydom.contract.model.EndpointUserModel {

    public static final com.telletor.tydom.contract.model.EndpointUserModel.Factory<EndpointUser> FACTORY = new com
            .telletor.tydom.contract.model.EndpointUserModel.Factory<>(
            new com.telletor.tydom.contract.model.EndpointUserModel.Creator<EndpointUser>() {
                @Override
                public EndpointUser create(long _id, long endpoint_uid, boolean favorite, long position) {
                    return new AutoValue_EndpointUser(_id, endpoint_uid, favorite, position);
                }
            });

    /**
     * Shares FACTORY, so rows from select_all come back as EndpointUser instances.
     */
    public static final RowMapper<EndpointUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
