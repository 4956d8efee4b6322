/*
 * Holds a record of three longs: its own _id, a room_uid and a group_uid. equals and hashCode both
 * cover exactly those three fields, so two instances with the same numbers are equal objects.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_RoomGroup extends RoomGroup {

  private final long _id;
  private final long room_uid;
  private final long group_uid;

  AutoValue_RoomGroup(
      long _id,
      long room_uid,
      long group_uid) {
    this._id = _id;
    this.room_uid = room_uid;
    this.group_uid = group_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long room_uid() {
    return room_uid;
  }

  @Override
  public long group_uid() {
    return group_uid;
  }

  @Override
  public String toString() {
    return "RoomGroup{"
        + "_id=" + _id + ", "
        + "room_uid=" + room_uid + ", "
        + "group_uid=" + group_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RoomGroup) {
      RoomGroup that = (RoomGroup) o;
      return this._id == that._id()
          && (this.room_uid == that.room_uid())
          && (this.group_uid == that.group_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The ^= narrows the long to int, so the high 32 bits are first XORed into the low ones; for
    // example _id 0x100000001 folds to 0x100000000, whose int value is 0.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (room_uid >>> 32) ^ room_uid;
    h *= 1000003;
    h ^= (group_uid >>> 32) ^ group_uid;
    return h;
  }

}
