/*
 * Holds one immutable Photo record with two required strings, long identifiers and position, two
 * doubles and two booleans. All of them are set once in the constructor. equals compares every
 * field, using bit patterns for the doubles, and hashCode mixes the same fields in declaration
 * order so that equal photos hash alike.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Photo extends Photo {

  private final long _id;

  private final String name;

  private final long site_uid;

  private final String file_name;

  private final double alpha;

  private final double scale;

  private final long position;

  private final boolean sample;

  private final boolean name_text;

  AutoValue_Photo(
      long _id,
      String name,
      long site_uid,
      String file_name,
      double alpha,
      double scale,
      long position,
      boolean sample,
      boolean name_text) {
    this._id = _id;
    // Both name and file_name are checked for null up front; a missing one throws before any field
    // that follows it is assigned, so no half-built Photo escapes.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.site_uid = site_uid;
    if (file_name == null) {
      throw new NullPointerException("Null file_name");
    }
    this.file_name = file_name;
    this.alpha = alpha;
    this.scale = scale;
    this.position = position;
    this.sample = sample;
    this.name_text = name_text;
  }

  @Override
  public long _id() {
    return _id;
  }

  @NonNull
  @Override
  public String name() {
    return name;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  @NonNull
  @Override
  public String file_name() {
    return file_name;
  }

  @Override
  public double alpha() {
    return alpha;
  }

  @Override
  public double scale() {
    return scale;
  }

  @Override
  public long position() {
    return position;
  }

  @Override
  public boolean sample() {
    return sample;
  }

  @Override
  public boolean name_text() {
    return name_text;
  }

  @Override
  public String toString() {
    return "Photo{"
        + "_id=" + _id
        + ", name=" + name
        + ", site_uid=" + site_uid
        + ", file_name=" + file_name
        + ", alpha=" + alpha
        + ", scale=" + scale
        + ", position=" + position
        + ", sample=" + sample
        + ", name_text=" + name_text
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Photo) {
      Photo that = (Photo) o;
      // The doubles are compared by their doubleToLongBits patterns, not with ==: NaN then equals
      // NaN, and 0.0 differs from -0.0, which keeps equals consistent with hashCode.
      return (this._id == that._id())
           && (this.name.equals(that.name()))
           && (this.site_uid == that.site_uid())
           && (this.file_name.equals(that.file_name()))
           && (Double.doubleToLongBits(this.alpha) == Double.doubleToLongBits(that.alpha()))
           && (Double.doubleToLongBits(this.scale) == Double.doubleToLongBits(that.scale()))
           && (this.position == that.position())
           && (this.sample == that.sample())
           && (this.name_text == that.name_text());
    }
    return false;
  }

  @Override
  public int hashCode() {
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= file_name.hashCode();
    h$ *= 1000003;
    // A double is first turned into its 64-bit pattern and then folded high-onto-low like a long,
    // so 0.0 and -0.0 give different contributions.
    h$ ^= (Double.doubleToLongBits(alpha) >>> 32) ^ Double.doubleToLongBits(alpha);
    h$ *= 1000003;
    h$ ^= (Double.doubleToLongBits(scale) >>> 32) ^ Double.doubleToLongBits(scale);
    h$ *= 1000003;
    h$ ^= (position >>> 32) ^ position;
    h$ *= 1000003;
    // A boolean adds 1231 when true and 1237 when false, the same values Boolean.hashCode uses, so
    // sample = true contributes 1231.
    h$ ^= sample ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= name_text ? 1231 : 1237;
    return (int) h$;
  }

}
