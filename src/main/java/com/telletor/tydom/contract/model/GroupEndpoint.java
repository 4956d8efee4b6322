/*
 * Binds the group_endpoint link table to an immutable AutoValue type. FACTORY's creator builds
 * instances from the id, group and endpoint values, and SELECT_ALL_MAPPER turns each
 * group_endpoint row into one.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class GroupEndpoint implements GroupEndpointModel {
    public static final Factory<GroupEndpoint> FACTORY = new Factory<GroupEndpoint>(new GroupEndpointModel.Creator<GroupEndpoint>() {
        @Override
        public GroupEndpoint create(long _id, @NonNull long group_uid, @NonNull long endpoint_uid) {
            return new AutoValue_GroupEndpoint(_id, group_uid, endpoint_uid);
        }
    });

    public static final RowMapper<GroupEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
