/*
 * Immutable value holding one action row, with a null-tolerant field-by-field equals, a hashCode
 * and a readable toString.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_Action extends Action {

  private final long _id;
  private final String name;
  private final String value;

  AutoValue_Action(
      long _id,
      @Nullable String name,
      @Nullable String value) {
    this._id = _id;
    this.name = name;
    this.value = value;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String value() {
    return value;
  }

  @Override
  public String toString() {
    return "Action{"
         + "_id=" + _id + ", "
         + "name=" + name + ", "
         + "value=" + value
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through accessors against any Action, so another Action subclass with the same _id,
    // name and value is equal. Two null names count as equal.
    if (o instanceof Action) {
      Action that = (Action) o;
      return (this._id == that._id())
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.value == null) ? (that.value() == null) : this.value.equals(that.value()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Assigning a long into the int h keeps only the low 32 bits after the xor, so the high word
    // is folded in first. For _id 5, h becomes 1000003 ^ 5 = 1000006.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (value == null) ? 0 : value.hashCode();
    return h;
  }

}
