/*
 * Immutable value for a group of a site: ids, name, picto, a group_all flag, usage, type and an
 * optional widget behaviour. The constructor throws NullPointerException for a null name, picto,
 * usage or type, so equals and hashCode dereference those fields directly. Only widget_behavior is
 * compared and hashed with a null check.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_Group extends Group {

  private final long _id;

  private final long site_uid;

  private final String name;

  private final String picto;

  private final boolean group_all;

  private final String usage;

  private final String type;

  private final String widget_behavior;

  AutoValue_Group(
      long _id,
      long site_uid,
      String name,
      String picto,
      boolean group_all,
      String usage,
      String type,
      @Nullable String widget_behavior) {
    this._id = _id;
    this.site_uid = site_uid;
    // Each field is assigned once its check passes; the first null found, in declaration order, is
    // the one reported.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (picto == null) {
      throw new NullPointerException("Null picto");
    }
    this.picto = picto;
    this.group_all = group_all;
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.usage = usage;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.widget_behavior = widget_behavior;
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
  public boolean group_all() {
    return group_all;
  }

  @NonNull
  @Override
  public String usage() {
    return usage;
  }

  @NonNull
  @Override
  public String type() {
    return type;
  }

  @Nullable
  @Override
  public String widget_behavior() {
    return widget_behavior;
  }

  @Override
  public String toString() {
    return "Group{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", name=" + name
        + ", picto=" + picto
        + ", group_all=" + group_all
        + ", usage=" + usage
        + ", type=" + type
        + ", widget_behavior=" + widget_behavior
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Group) {
      Group that = (Group) o;
      // Any Group with equal accessor values matches, whatever its concrete class; the four
      // required strings compare by content.
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.name.equals(that.name()))
           && (this.picto.equals(that.picto()))
           && (this.group_all == that.group_all())
           && (this.usage.equals(that.usage()))
           && (this.type.equals(that.type()))
           && ((this.widget_behavior == null) ? (that.widget_behavior() == null) : this.widget_behavior.equals(that.widget_behavior()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme for each field: multiply by 1000003, then xor. Longs are folded, group_all
    // counts as 1231 or 1237, and a null widget_behavior counts as 0.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    h$ ^= picto.hashCode();
    h$ *= 1000003;
    h$ ^= group_all ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= usage.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (widget_behavior == null) ? 0 : widget_behavior.hashCode();
    return (int) h$;
  }

}
