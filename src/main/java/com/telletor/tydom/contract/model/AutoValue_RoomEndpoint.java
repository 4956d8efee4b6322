/*
 * Holds one immutable RoomEndpoint record made of three long identifiers linking a room to an
 * endpoint. Every field is primitive, so any values are accepted. equals and hashCode both cover
 * all three in the same order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_RoomEndpoint extends RoomEndpoint {

  private final long _id;

  private final long room_uid;

  private final long endpoint_uid;

  AutoValue_RoomEndpoint(
      long _id,
      long room_uid,
      long endpoint_uid) {
    this._id = _id;
    this.room_uid = room_uid;
    this.endpoint_uid = endpoint_uid;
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
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public String toString() {
    return "RoomEndpoint{"
        + "_id=" + _id
        + ", room_uid=" + room_uid
        + ", endpoint_uid=" + endpoint_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any RoomEndpoint whose three accessor values match is equal, regardless of its concrete
    // class.
    if (o instanceof RoomEndpoint) {
      RoomEndpoint that = (RoomEndpoint) o;
      return (this._id == that._id())
           && (this.room_uid == that.room_uid())
           && (this.endpoint_uid == that.endpoint_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For room_uid = 2^32 + 1 the high and low halves are both 1, so its folded value has zero low
    // bits and leaves the truncated hash as if room_uid were 0.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (room_uid >>> 32) ^ room_uid;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    return (int) h$;
  }

}
