/*
 * Immutable value of three longs linking a home to a group: _id, home_uid and group_uid, set once
 * by the constructor. equals takes any HomeGroup and compares all three through its accessors, and
 * hashCode mixes the same three fields, so equal objects hash alike.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_HomeGroup extends HomeGroup {

  private final long _id;

  private final long home_uid;

  private final long group_uid;

  AutoValue_HomeGroup(
      long _id,
      long home_uid,
      long group_uid) {
    this._id = _id;
    this.home_uid = home_uid;
    this.group_uid = group_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long home_uid() {
    return home_uid;
  }

  @Override
  public long group_uid() {
    return group_uid;
  }

  @Override
  public String toString() {
    return "HomeGroup{"
        + "_id=" + _id
        + ", home_uid=" + home_uid
        + ", group_uid=" + group_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HomeGroup) {
      HomeGroup that = (HomeGroup) o;
      return (this._id == that._id())
           && (this.home_uid == that.home_uid())
           && (this.group_uid == that.group_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Field order matters: each step multiplies by 1000003 before xoring in the next field folded
    // to 32 bits. A zero field still changes the result through the multiply, and only the low 32
    // bits are returned.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (home_uid >>> 32) ^ home_uid;
    h$ *= 1000003;
    h$ ^= (group_uid >>> 32) ^ group_uid;
    return (int) h$;
  }

}
