/*
 * Holds one immutable PhotoGroup record placing a group on a photo at the double coordinates x and
 * y. Every field is primitive, so no input is rejected. equals and hashCode use all five fields
 * and compare the coordinates by bit pattern, so the two always agree.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_PhotoGroup extends PhotoGroup {

  private final long _id;

  private final long group_uid;

  private final long photo_uid;

  private final double x;

  private final double y;

  AutoValue_PhotoGroup(
      long _id,
      long group_uid,
      long photo_uid,
      double x,
      double y) {
    this._id = _id;
    this.group_uid = group_uid;
    this.photo_uid = photo_uid;
    this.x = x;
    this.y = y;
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
  public long photo_uid() {
    return photo_uid;
  }

  @Override
  public double x() {
    return x;
  }

  @Override
  public double y() {
    return y;
  }

  @Override
  public String toString() {
    return "PhotoGroup{"
        + "_id=" + _id
        + ", group_uid=" + group_uid
        + ", photo_uid=" + photo_uid
        + ", x=" + x
        + ", y=" + y
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any PhotoGroup instance; coordinates match only when their doubleToLongBits
    // values match, which makes NaN equal to NaN.
    if (o instanceof PhotoGroup) {
      PhotoGroup that = (PhotoGroup) o;
      return (this._id == that._id())
           && (this.group_uid == that.group_uid())
           && (this.photo_uid == that.photo_uid())
           && (Double.doubleToLongBits(this.x) == Double.doubleToLongBits(that.x()))
           && (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(that.y()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same mixing as the other records: multiply by 1000003, then XOR the next field folded
    // high-onto-low; for y the fold is done on the double's 64-bit pattern.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (group_uid >>> 32) ^ group_uid;
    h$ *= 1000003;
    h$ ^= (photo_uid >>> 32) ^ photo_uid;
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(x) >>> 32) ^ Double.doubleToLongBits(x);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(y) >>> 32) ^ Double.doubleToLongBits(y);
    return (int) h$;
  }

}
