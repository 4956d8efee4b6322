/*
 * Supplies the concrete immutable group-user value type. FACTORY's creator builds
 * AutoValue_GroupUser from an id, a group, a favorite flag and a position, and SELECT_ALL_MAPPER
 * maps rows with it.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class GroupUser implements GroupUserModel {
    public static final Factory<GroupUser> FACTORY = new Factory<GroupUser>(new GroupUserModel.Creator<GroupUser>() {
        @Override
        public GroupUser create(long _id, long group_uid, boolean favorite, long position) {
            return new AutoValue_GroupUser(_id, group_uid, favorite, position);
        }
    });

    public static final RowMapper<GroupUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
