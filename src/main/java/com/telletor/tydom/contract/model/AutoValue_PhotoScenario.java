/*
 * Holds one immutable PhotoScenario record placing a scenario on a photo at the double coordinates
 * x and y. Every field is primitive, so any values are accepted. equals compares all five fields,
 * taking the coordinates by bit pattern, and hashCode mixes the same fields in the same order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_PhotoScenario extends PhotoScenario {

  private final long _id;

  private final long scenario_uid;

  private final long photo_uid;

  private final double x;

  private final double y;

  AutoValue_PhotoScenario(
      long _id,
      long scenario_uid,
      long photo_uid,
      double x,
      double y) {
    this._id = _id;
    this.scenario_uid = scenario_uid;
    this.photo_uid = photo_uid;
    this.x = x;
    this.y = y;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long scenario_uid() {
    return scenario_uid;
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
    return "PhotoScenario{"
        + "_id=" + _id
        + ", scenario_uid=" + scenario_uid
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
    // A PhotoScenario of any concrete class is equal when all five values match; the coordinates
    // are compared through doubleToLongBits, so NaN equals NaN and -0.0 differs from 0.0.
    if (o instanceof PhotoScenario) {
      PhotoScenario that = (PhotoScenario) o;
      return (this._id == that._id())
           && (this.scenario_uid == that.scenario_uid())
           && (this.photo_uid == that.photo_uid())
           && (Double.doubleToLongBits(this.x) == Double.doubleToLongBits(that.x()))
           && (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(that.y()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is preceded by a multiply by 1000003 and then XORed in; the doubles go in as
    // their bit patterns with the high half XORed onto the low half, and only the low 32 bits
    // survive the cast.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (scenario_uid >>> 32) ^ scenario_uid;
    h$ *= 1000003;
    h$ ^= (photo_uid >>> 32) ^ photo_uid;
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(x) >>> 32) ^ Double.doubleToLongBits(x);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(y) >>> 32) ^ Double.doubleToLongBits(y);
    return (int) h$;
  }

}
