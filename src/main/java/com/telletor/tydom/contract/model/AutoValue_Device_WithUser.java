/*
 * Immutable pair of a Device and its DeviceUser. It rejects null for either part and bases
 * equality, hashing and toString on the two parts.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

// Auto-generated @AutoValue class
final class AutoValue_Device_WithUser extends Device.WithUser {

  private final Device device;
  private final DeviceUser device_user;

  AutoValue_Device_WithUser(
      @NonNull Device device,
      @NonNull DeviceUser device_user) {
    // Both parts are checked before assignment, which lets equals and hashCode call methods on
    // them without null checks.
    if (device == null) {
      throw new NullPointerException("Null device");
    }
    this.device = device;
    if (device_user == null) {
      throw new NullPointerException("Null device_user");
    }
    this.device_user = device_user;
  }

  @NonNull
  @Override
  public Device device() {
    return device;
  }

  @NonNull
  @Override
  public DeviceUser device_user() {
    return device_user;
  }

  @Override
  public String toString() {
    return "WithUser{"
         + "device=" + device + ", "
         + "device_user=" + device_user
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Device.WithUser) {
      Device.WithUser that = (Device.WithUser) o;
      // Two pairs are equal only when both parts are equal by their own equals.
      return (this.device.equals(that.device()))
           && (this.device_user.equals(that.device_user()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Combines the two parts' own hash codes with the same 1000003 multiply-and-xor scheme.
    h ^= device.hashCode();
    h *= 1000003;
    h ^= device_user.hashCode();
    return h;
  }

}
