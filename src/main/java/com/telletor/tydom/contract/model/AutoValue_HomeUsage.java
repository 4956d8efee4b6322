/*
 * Holds one immutable HomeUsage record made of two long identifiers and a required usage string,
 * all set once by the constructor. Its equals and hashCode both draw on the same three fields, so
 * records that are equal always hash alike.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_HomeUsage extends HomeUsage {

  private final long _id;

  private final long home_uid;

  private final String usage;

  AutoValue_HomeUsage(
      long _id,
      long home_uid,
      String usage) {
    this._id = _id;
    this.home_uid = home_uid;
    // Rejecting a null usage here is what lets equals, hashCode and toString call methods on it
    // later without a check.
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.usage = usage;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long home_uid() {
    return home_uid;
  }

  @NonNull
  @Override
  public String usage() {
    return usage;
  }

  @Override
  public String toString() {
    return "HomeUsage{"
        + "_id=" + _id
        + ", home_uid=" + home_uid
        + ", usage=" + usage
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HomeUsage) {
      HomeUsage that = (HomeUsage) o;
      return (this._id == that._id())
           && (this.home_uid == that.home_uid())
           && (this.usage.equals(that.usage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and XORs in one field, so field order
    // matters; for example _id = 5 turns 1000003 into 1000006 before home_uid is mixed in.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (home_uid >>> 32) ^ home_uid;
    h$ *= 1000003;
    h$ ^= usage.hashCode();
    return (int) h$;
  }

}
