/*
 * Immutable device row holding its key, site id, device id and optional name and picto strings.
 * equals and hashCode cover all five fields, so two rows differing only in picto are distinct.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_Device extends Device {

  private final long _id;
  private final long site_uid;
  private final long device_id;
  private final String name;
  private final String picto;

  AutoValue_Device(
      long _id,
      long site_uid,
      long device_id,
      @Nullable String name,
      @Nullable String picto) {
    this._id = _id;
    this.site_uid = site_uid;
    this.device_id = device_id;
    this.name = name;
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

  @Override
  public long device_id() {
    return device_id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String picto() {
    return picto;
  }

  @Override
  public String toString() {
    return "Device{"
         + "_id=" + _id + ", "
         + "site_uid=" + site_uid + ", "
         + "device_id=" + device_id + ", "
         + "name=" + name + ", "
         + "picto=" + picto
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any Device with equal longs and equal or both-null strings. Comparing through
    // accessors rather than fields lets other Device implementations take part.
    if (o instanceof Device) {
      Device that = (Device) o;
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.device_id == that.device_id())
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.picto == null) ? (that.picto() == null) : this.picto.equals(that.picto()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Every step multiplies by 1000003 and then xors in one field. Longs are folded to 32 bits,
    // and a null string adds 0.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (site_uid >>> 32) ^ site_uid;
    h *= 1000003;
    h ^= (device_id >>> 32) ^ device_id;
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (picto == null) ? 0 : picto.hashCode();
    return h;
  }

}
