/*
 * Holds an _id, a room_uid and a position as plain longs, with equality and hashing defined over
 * all three, so two instances holding the same numbers compare equal and hash alike.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_RoomUser extends RoomUser {

  private final long _id;
  private final long room_uid;
  private final long position;

  AutoValue_RoomUser(
      long _id,
      long room_uid,
      long position) {
    this._id = _id;
    this.room_uid = room_uid;
    this.position = position;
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
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "RoomUser{"
        + "_id=" + _id + ", "
        + "room_uid=" + room_uid + ", "
        + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RoomUser) {
      RoomUser that = (RoomUser) o;
      // Reads the other side through its accessors, so any RoomUser implementation with matching
      // values is equal; a null argument fails instanceof and gives false.
      return this._id == that._id()
          && (this.room_uid == that.room_uid())
          && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (room_uid >>> 32) ^ room_uid;
    h *= 1000003;
    h ^= (position >>> 32) ^ position;
    return h;
  }

}
