/*
 * Immutable value for an alarm_zone row: its key, owning site id and optional name, compared field
 * by field.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_AlarmZone extends AlarmZone {

  private final long _id;
  private final long site_uid;
  private final String name;

  AutoValue_AlarmZone(
      long _id,
      long site_uid,
      @Nullable String name) {
    this._id = _id;
    this.site_uid = site_uid;
    this.name = name;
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
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return "AlarmZone{"
         + "_id=" + _id + ", "
         + "site_uid=" + site_uid + ", "
         + "name=" + name
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof AlarmZone) {
      AlarmZone that = (AlarmZone) o;
      // Equality holds against any AlarmZone whose key, site id and name match. A null name
      // matches only another null name.
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The high 32 bits of each long are xored into the low bits before the int narrowing. For
    // example, 0x100000002 contributes 3.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (site_uid >>> 32) ^ site_uid;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    return h;
  }

}
