/*
 * Immutable per-user settings of a group: id, group uid, favorite flag and position. It mirrors
 * EndpointUser with group_uid in place of endpoint_uid. equals and hashCode cover all four fields,
 * so equal values hash alike.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_GroupUser extends GroupUser {

  private final long _id;

  private final long group_uid;

  private final boolean favorite;

  private final long position;

  AutoValue_GroupUser(
      long _id,
      long group_uid,
      boolean favorite,
      long position) {
    this._id = _id;
    this.group_uid = group_uid;
    this.favorite = favorite;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long group_uid() {
    return group_uid;
  }

  @Override
  public boolean favorite() {
    return favorite;
  }

  @Override
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "GroupUser{"
        + "_id=" + _id
        + ", group_uid=" + group_uid
        + ", favorite=" + favorite
        + ", position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GroupUser) {
      GroupUser that = (GroupUser) o;
      return (this._id == that._id())
           && (this.group_uid == that.group_uid())
           && (this.favorite == that.favorite())
           && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A true favorite contributes 1231 and a false one 1237, matching Boolean.hashCode, so
    // flipping the flag changes the hash.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (group_uid >>> 32) ^ group_uid;
    h$ *= 1000003;
    h$ ^= favorite ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (position >>> 32) ^ position;
    return (int) h$;
  }

}
