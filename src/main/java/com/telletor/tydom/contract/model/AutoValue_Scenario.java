/*
 * Holds a scenario record made of its _id, the site_uid it belongs to, a name and a picto string.
 * Both strings are required at construction, so equals and hashCode can call them directly, and
 * all four fields take part in both.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Scenario extends Scenario {

  private final long _id;
  private final long site_uid;
  private final String name;
  private final String picto;

  AutoValue_Scenario(
      long _id,
      long site_uid,
      String name,
      String picto) {
    this._id = _id;
    this.site_uid = site_uid;
    // A null name or picto throws NullPointerException naming that field, and the object is never
    // built.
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
    return "Scenario{"
        + "_id=" + _id + ", "
        + "site_uid=" + site_uid + ", "
        + "name=" + name + ", "
        + "picto=" + picto
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Scenario) {
      Scenario that = (Scenario) o;
      return this._id == that._id()
          && (this.site_uid == that.site_uid())
          && (this.name.equals(that.name()))
          && (this.picto.equals(that.picto()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (site_uid >>> 32) ^ site_uid;
    h *= 1000003;
    // String hashes are XORed in whole, while the two longs above are first folded down to 32
    // bits.
    h ^= name.hashCode();
    h *= 1000003;
    h ^= picto.hashCode();
    return h;
  }

}
