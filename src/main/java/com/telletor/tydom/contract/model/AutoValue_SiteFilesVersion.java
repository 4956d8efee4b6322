/*
 * Holds a per-site file version entry: an _id, the owning site_uid, a required name, a numeric
 * version and an ismodified flag. The name is the only reference field and is checked at
 * construction. equals and hashCode cover all five fields, so changing ismodified alone yields an
 * unequal object.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_SiteFilesVersion extends SiteFilesVersion {

  private final long _id;
  private final long site_uid;
  private final String name;
  private final long version;
  private final boolean ismodified;

  AutoValue_SiteFilesVersion(
      long _id,
      long site_uid,
      String name,
      long version,
      boolean ismodified) {
    this._id = _id;
    this.site_uid = site_uid;
    // A null name throws NullPointerException naming the field before anything is stored, which
    // lets equals and hashCode call name methods directly.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.version = version;
    this.ismodified = ismodified;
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
  public long version() {
    return version;
  }

  @Override
  public boolean ismodified() {
    return ismodified;
  }

  @Override
  public String toString() {
    return "SiteFilesVersion{"
        + "_id=" + _id + ", "
        + "site_uid=" + site_uid + ", "
        + "name=" + name + ", "
        + "version=" + version + ", "
        + "ismodified=" + ismodified
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SiteFilesVersion) {
      SiteFilesVersion that = (SiteFilesVersion) o;
      return this._id == that._id()
          && (this.site_uid == that.site_uid())
          && (this.name.equals(that.name()))
          && (this.version == that.version())
          && (this.ismodified == that.ismodified());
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
    h ^= name.hashCode();
    h *= 1000003;
    // version is folded like the id fields, so a small version such as 3 contributes exactly 3.
    h ^= (version >>> 32) ^ version;
    h *= 1000003;
    // The primitive flag uses the same constants as Boolean.hashCode: 1231 when true, 1237 when
    // false.
    h ^= ismodified ? 1231 : 1237;
    return h;
  }

}
