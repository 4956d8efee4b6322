/*
 * Binds the device table's row contract to AutoValue value types: FACTORY builds each row as an
 * AutoValue_Device, SELECT_ALL_MAPPER reads plain device rows through it, and WITH_USER_MAPPER
 * reads rows of the device and device_user join into a WithUser pair, using DeviceUser.FACTORY for
 * the right-hand columns.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@SuppressWarnings({"SimplifiableIfStatement", "PointlessBooleanExpression"})
@AutoValue
public abstract class Device implements DeviceModel {

    public static final Factory<Device> FACTORY = new Factory<>(new Creator<Device>() {
        @Override
        public Device create(long _id, @NonNull long site_uid, @NonNull long device_id, @Nullable String name, @Nullable String picto) {
            return new AutoValue_Device(_id, site_uid, device_id, name, picto);
        }
    });

    public static final RowMapper<Device> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

    public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(new With_userCreator<Device,DeviceUser,WithUser>() {
        @Override
        public WithUser create(Device device,DeviceUser device_user) {
            return new AutoValue_Device_WithUser(device,device_user);
        }
    },DeviceUser.FACTORY);

    // Holds one joined row: the device and the device_user whose device_uid equals that device's
    // _id.
    @AutoValue
    public abstract static class WithUser implements With_userModel<Device,DeviceUser> {
    }
}
