/*
 * Binds RoomUserModel to an AutoValue value class: FACTORY's creator builds each row object, and
 * SELECT_ALL_MAPPER uses it to read room_user rows.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class RoomUser implements RoomUserModel {
    public static final RoomUserModel.Factory<RoomUser> FACTORY = new RoomUserModel.Factory<>(new RoomUserModel.Creator<RoomUser>() {

        @Override
        public RoomUser create(long _id_, long room_uid_, long position_) {
            return new AutoValue_RoomUser(_id_, room_uid_, position_);
        }
    });
    /**
     * Declared after FACTORY because static fields initialize in textual order; if it came first,
     * FACTORY would still be null here.
     */
    public static final RowMapper<RoomUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
