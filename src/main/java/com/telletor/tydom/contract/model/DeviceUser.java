/*
 * Binds the device_user table's row contract to an AutoValue value type: FACTORY builds each row
 * as an AutoValue_DeviceUser, and SELECT_ALL_MAPPER reads select_all rows through it.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@SuppressWarnings({"SimplifiableIfStatement", "PointlessBooleanExpression"})
@AutoValue
public abstract class DeviceUser implements DeviceUserModel {

    public static final Factory<DeviceUser> FACTORY = new Factory<>(new Creator<DeviceUser>() {
        @Override
        public DeviceUser create(long _id, long device_uid, long position) {
            return new AutoValue_DeviceUser(_id, device_uid, position);
        }
    });

    public static final RowMapper<DeviceUser> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

}
