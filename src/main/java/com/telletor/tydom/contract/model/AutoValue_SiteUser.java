/*
 * Stores an immutable site user record: a row id, a site uid and an expert flag. equals accepts
 * any SiteUser whose three accessors match, hashCode mixes the same three fields with the 1000003
 * multiplier, and toString prints them in declaration order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_SiteUser extends SiteUser {

  private final long _id;

  private final long site_uid;

  private final boolean expert;

  AutoValue_SiteUser(
      long _id,
      long site_uid,
      boolean expert) {
    this._id = _id;
    this.site_uid = site_uid;
    this.expert = expert;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  @Override
  public boolean expert() {
    return expert;
  }

  @Override
  public String toString() {
    return "SiteUser{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", expert=" + expert
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SiteUser) {
      SiteUser that = (SiteUser) o;
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.expert == that.expert());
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
    // The flag hashes to 1231 when true and 1237 when false, the same numbers Boolean.hashCode
    // uses.
    h ^= expert ? 1231 : 1237;
    return h;
  }

}
