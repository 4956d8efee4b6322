/*
 * Holds one immutable Moment record: three required long values, a required name, and seven boxed
 * Long values that may each be null. Every part is fixed in the constructor and read back through
 * accessors. equals, hashCode and toString all cover every field, and each of them handles a null
 * in the nullable ones.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_Moment extends Moment {

  private final long _id;

  private final long site_uid;

  private final String name;

  private final long color;

  /**
   * The boxed Long fields from here through active may be null, unlike the primitive longs above,
   * so every comparison and hash of them must check for null first.
   */
  private final Long hour;

  private final Long minute;

  private final Long sunrise;

  private final Long shift;

  private final Long limite_hour;

  private final Long limite_minute;

  private final Long active;

  AutoValue_Moment(
      long _id,
      long site_uid,
      String name,
      long color,
      @Nullable Long hour,
      @Nullable Long minute,
      @Nullable Long sunrise,
      @Nullable Long shift,
      @Nullable Long limite_hour,
      @Nullable Long limite_minute,
      @Nullable Long active) {
    this._id = _id;
    this.site_uid = site_uid;
    // name is the only reference field that must be present; the seven Long arguments are stored
    // as given, null included.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.color = color;
    this.hour = hour;
    this.minute = minute;
    this.sunrise = sunrise;
    this.shift = shift;
    this.limite_hour = limite_hour;
    this.limite_minute = limite_minute;
    this.active = active;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  @NonNull
  @Override
  public String name() {
    return name;
  }

  @Override
  public long color() {
    return color;
  }

  @Nullable
  @Override
  public Long hour() {
    return hour;
  }

  @Nullable
  @Override
  public Long minute() {
    return minute;
  }

  @Nullable
  @Override
  public Long sunrise() {
    return sunrise;
  }

  @Nullable
  @Override
  public Long shift() {
    return shift;
  }

  @Nullable
  @Override
  public Long limite_hour() {
    return limite_hour;
  }

  @Nullable
  @Override
  public Long limite_minute() {
    return limite_minute;
  }

  @Nullable
  @Override
  public Long active() {
    return active;
  }

  @Override
  public String toString() {
    // A null Long field is rendered as the text "null" by string concatenation, so a Moment with
    // no hour prints "hour=null" rather than throwing.
    return "Moment{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", name=" + name
        + ", color=" + color
        + ", hour=" + hour
        + ", minute=" + minute
        + ", sunrise=" + sunrise
        + ", shift=" + shift
        + ", limite_hour=" + limite_hour
        + ", limite_minute=" + limite_minute
        + ", active=" + active
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against Moment rather than this class, so any Moment whose accessors return the
    // same values counts as equal.
    if (o instanceof Moment) {
      Moment that = (Moment) o;
      // Each nullable field is equal only if both sides are null or both hold equal values; a null
      // hour against an hour of 0 is unequal.
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.name.equals(that.name()))
           && (this.color == that.color())
           && ((this.hour == null) ? (that.hour() == null) : this.hour.equals(that.hour()))
           && ((this.minute == null) ? (that.minute() == null) : this.minute.equals(that.minute()))
           && ((this.sunrise == null) ? (that.sunrise() == null) : this.sunrise.equals(that.sunrise()))
           && ((this.shift == null) ? (that.shift() == null) : this.shift.equals(that.shift()))
           && ((this.limite_hour == null) ? (that.limite_hour() == null) : this.limite_hour.equals(that.limite_hour()))
           && ((this.limite_minute == null) ? (that.limite_minute() == null) : this.limite_minute.equals(that.limite_minute()))
           && ((this.active == null) ? (that.active() == null) : this.active.equals(that.active()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // This folds the fields in the same order equals compares them, multiplying by 1000003 before
    // each one; long fields fold their high 32 bits onto the low 32 bits, and the final cast keeps
    // the low 32 bits.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (color >>> 32) ^ color;
    h$ *= 1000003;
    // A null field adds 0, so it hashes the same way as an hour whose own hash is 0 (for example
    // Long 0); equals still tells those two apart.
    h$ ^= (hour == null) ? 0 : hour.hashCode();
    h$ *= 1000003;
    h$ ^= (minute == null) ? 0 : minute.hashCode();
    h$ *= 1000003;
    h$ ^= (sunrise == null) ? 0 : sunrise.hashCode();
    h$ *= 1000003;
    h$ ^= (shift == null) ? 0 : shift.hashCode();
    h$ *= 1000003;
    h$ ^= (limite_hour == null) ? 0 : limite_hour.hashCode();
    h$ *= 1000003;
    h$ ^= (limite_minute == null) ? 0 : limite_minute.hashCode();
    h$ *= 1000003;
    h$ ^= (active == null) ? 0 : active.hashCode();
    return (int) h$;
  }

}
