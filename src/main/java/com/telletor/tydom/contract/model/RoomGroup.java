/*
 * Immutable row type for the room_group table, generated by AutoValue and created only through the
 * shared FACTORY.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

/**
 * Table room_group
 */
@AutoValue
public abstract class RoomGroup implements RoomGroupModel {
    public static final RoomGroupModel.Factory<RoomGroup> FACTORY = new RoomGroupModel.Factory<>(new RoomGroupModel.Creator<RoomGroup>() {
        @Override
        public RoomGroup create(long _id, @NonNull long room_uid, @NonNull long group_uid) {
            return new AutoValue_RoomGroup(_id, room_uid, group_uid);
        }
    });

    /**
     * Shared mapper for rows of FACTORY.select_all(), reading columns by position.
     */
    public static final RowMapper<RoomGroup> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
