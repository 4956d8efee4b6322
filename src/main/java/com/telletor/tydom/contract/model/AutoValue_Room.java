/*
 * Holds one immutable Room record with two long identifiers and two required strings, name and
 * picto. The constructor rejects null for either string. equals and hashCode then use all four
 * fields directly.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Room extends Room {

  private final long _id;

  private final long site_uid;

  private final String name;

  private final String picto;

  AutoValue_Room(
      long _id,
      long site_uid,
      String name,
      String picto) {
    this._id = _id;
    this.site_uid = site_uid;
    // Null checks run in argument order, so a null name throws before picto is looked at; both
    // strings are guaranteed non-null afterwards.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (picto == null) {
      throw new NullPointerException("Null picto");
    }
    this.picto = picto;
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

  @NonNull
  @Override
  public String picto() {
    return picto;
  }

  @Override
  public String toString() {
    return "Room{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", name=" + name
        + ", picto=" + picto
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Room with the same ids and equal name and picto strings is equal; string comparison is
    // case-sensitive through String.equals.
    if (o instanceof Room) {
      Room that = (Room) o;
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.name.equals(that.name()))
           && (this.picto.equals(that.picto()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // String fields add their String.hashCode, while the longs are folded high-onto-low; each is
    // preceded by a multiply by 1000003.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= picto.hashCode();
    return (int) h$;
  }

}
