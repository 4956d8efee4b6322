/*
 * Immutable link of three longs (a key, device_uid and position), compared and hashed on all
 * three.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_DeviceUser extends DeviceUser {

  private final long _id;
  private final long device_uid;
  private final long position;

  AutoValue_DeviceUser(
      long _id,
      long device_uid,
      long position) {
    this._id = _id;
    this.device_uid = device_uid;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long device_uid() {
    return device_uid;
  }

  @Override
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "DeviceUser{"
         + "_id=" + _id + ", "
         + "device_uid=" + device_uid + ", "
         + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any DeviceUser with the same three values is equal. No null checks are needed because every
    // field is primitive.
    if (o instanceof DeviceUser) {
      DeviceUser that = (DeviceUser) o;
      return (this._id == that._id())
           && (this.device_uid == that.device_uid())
           && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Upper and lower halves of each long are xored together before the int narrowing. For
    // example, position 2 contributes 2.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (device_uid >>> 32) ^ device_uid;
    h *= 1000003;
    h ^= (position >>> 32) ^ position;
    return h;
  }

}
