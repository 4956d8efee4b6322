/*
 * Immutable value for an energy record of a site: two required long ids and four nullable fields.
 * equals and hashCode treat null as a value of its own: two nulls are equal and a null field adds
 * 0 to the hash, while non-null fields use their own equals and hashCode. Any Energy with equal
 * accessor values matches, whatever its concrete class.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_Energy extends Energy {

  private final long _id;

  private final long site_uid;

  private final String type;

  private final Double cost;

  private final Double intermediate_counter;

  private final Long date_raz_counter;

  AutoValue_Energy(
      long _id,
      long site_uid,
      @Nullable String type,
      @Nullable Double cost,
      @Nullable Double intermediate_counter,
      @Nullable Long date_raz_counter) {
    this._id = _id;
    this.site_uid = site_uid;
    this.type = type;
    this.cost = cost;
    this.intermediate_counter = intermediate_counter;
    this.date_raz_counter = date_raz_counter;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  @Nullable
  @Override
  public String type() {
    return type;
  }

  @Nullable
  @Override
  public Double cost() {
    return cost;
  }

  @Nullable
  @Override
  public Double intermediate_counter() {
    return intermediate_counter;
  }

  @Nullable
  @Override
  public Long date_raz_counter() {
    return date_raz_counter;
  }

  @Override
  public String toString() {
    return "Energy{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", type=" + type
        + ", cost=" + cost
        + ", intermediate_counter=" + intermediate_counter
        + ", date_raz_counter=" + date_raz_counter
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Energy) {
      Energy that = (Energy) o;
      // The Double fields compare with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ.
      // The nullable Long compares by value, not by reference.
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && ((this.type == null) ? (that.type() == null) : this.type.equals(that.type()))
           && ((this.cost == null) ? (that.cost() == null) : this.cost.equals(that.cost()))
           && ((this.intermediate_counter == null) ? (that.intermediate_counter() == null) : this.intermediate_counter.equals(that.intermediate_counter()))
           && ((this.date_raz_counter == null) ? (that.date_raz_counter() == null) : this.date_raz_counter.equals(that.date_raz_counter()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then xors in
    // the field's hash. The final cast to int keeps the low 32 bits.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    h$ *= 1000003;
    h$ ^= (cost == null) ? 0 : cost.hashCode();
    h$ *= 1000003;
    h$ ^= (intermediate_counter == null) ? 0 : intermediate_counter.hashCode();
    h$ *= 1000003;
    h$ ^= (date_raz_counter == null) ? 0 : date_raz_counter.hashCode();
    return (int) h$;
  }

}
