/*
 * Immutable value of three longs (a key, day_num and moment_uid), compared and hashed on all
 * three.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_Day extends Day {

  private final long _id;
  private final long day_num;
  private final long moment_uid;

  AutoValue_Day(
      long _id,
      long day_num,
      long moment_uid) {
    this._id = _id;
    this.day_num = day_num;
    this.moment_uid = moment_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long day_num() {
    return day_num;
  }

  @Override
  public long moment_uid() {
    return moment_uid;
  }

  @Override
  public String toString() {
    return "Day{"
         + "_id=" + _id + ", "
         + "day_num=" + day_num + ", "
         + "moment_uid=" + moment_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // No field can be null here, so equality is three plain long comparisons against any Day.
    if (o instanceof Day) {
      Day that = (Day) o;
      return (this._id == that._id())
           && (this.day_num == that.day_num())
           && (this.moment_uid == that.moment_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each long is folded as (x >>> 32) ^ x before the int narrowing keeps the low 32 bits. A
    // value below 2^32, such as day_num 3, contributes itself.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (day_num >>> 32) ^ day_num;
    h *= 1000003;
    h ^= (moment_uid >>> 32) ^ moment_uid;
    return h;
  }

}
