/*
 * Pairs one Room with one RoomUser, and both parts are required; equality and hashing delegate to
 * each part's own equals and hashCode.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Room_WithUser extends Room.WithUser {

  private final Room room;
  private final RoomUser room_user;

  AutoValue_Room_WithUser(
      Room room,
      RoomUser room_user) {
    // Rejecting null here is what lets equals and hashCode call methods on both fields without
    // null checks.
    if (room == null) {
      throw new NullPointerException("Null room");
    }
    this.room = room;
    if (room_user == null) {
      throw new NullPointerException("Null room_user");
    }
    this.room_user = room_user;
  }

  @NonNull
  @Override
  public Room room() {
    return room;
  }

  @NonNull
  @Override
  public RoomUser room_user() {
    return room_user;
  }

  @Override
  public String toString() {
    return "WithUser{"
        + "room=" + room + ", "
        + "room_user=" + room_user
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Room.WithUser) {
      Room.WithUser that = (Room.WithUser) o;
      return (this.room.equals(that.room()))
          && (this.room_user.equals(that.room_user()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // h starts at 1 and is multiplied by 1000003 before each field is XORed in, so field order
    // affects the result.
    h ^= room.hashCode();
    h *= 1000003;
    h ^= room_user.hashCode();
    return h;
  }

}
