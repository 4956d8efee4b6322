/*
 * Holds one immutable PhotoEndpoint record linking an endpoint to a photo at a position given by
 * the doubles x and y. All fields are primitive, so construction takes any values. equals and
 * hashCode cover all five fields, and both treat the coordinates by bit pattern.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_PhotoEndpoint extends PhotoEndpoint {

  private final long _id;

  private final long endpoint_uid;

  private final long photo_uid;

  private final double x;

  private final double y;

  AutoValue_PhotoEndpoint(
      long _id,
      long endpoint_uid,
      long photo_uid,
      double x,
      double y) {
    this._id = _id;
    this.endpoint_uid = endpoint_uid;
    this.photo_uid = photo_uid;
    this.x = x;
    this.y = y;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long endpoint_uid() {
    return endpoint_uid;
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
    return "PhotoEndpoint{"
        + "_id=" + _id
        + ", endpoint_uid=" + endpoint_uid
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
    // Any PhotoEndpoint with matching accessor values is equal; for the coordinates, x = 0.0 and x
    // = -0.0 make two records unequal because their bit patterns differ.
    if (o instanceof PhotoEndpoint) {
      PhotoEndpoint that = (PhotoEndpoint) o;
      return (this._id == that._id())
           && (this.endpoint_uid == that.endpoint_uid())
           && (this.photo_uid == that.photo_uid())
           && (Double.doubleToLongBits(this.x) == Double.doubleToLongBits(that.x()))
           && (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(that.y()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Ids are mixed as longs, and x and y as their doubleToLongBits patterns folded to 32 bits,
    // each step preceded by a multiply by 1000003; the final cast drops the upper 32 bits.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    h$ *= 1000003;
    h$ ^= (photo_uid >>> 32) ^ photo_uid;
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(x) >>> 32) ^ Double.doubleToLongBits(x);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(y) >>> 32) ^ Double.doubleToLongBits(y);
    return (int) h$;
  }

}
