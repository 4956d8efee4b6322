/*
 * Immutable value holding an endpoint user record: its id, the endpoint uid, a favorite flag and a
 * position. equals accepts any EndpointUser and compares all four fields through its accessors,
 * and hashCode combines the same fields, so equal values hash alike.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_EndpointUser extends EndpointUser {

  private final long _id;

  private final long endpoint_uid;

  private final boolean favorite;

  private final long position;

  AutoValue_EndpointUser(
      long _id,
      long endpoint_uid,
      boolean favorite,
      long position) {
    this._id = _id;
    this.endpoint_uid = endpoint_uid;
    this.favorite = favorite;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public boolean favorite() {
    return favorite;
  }

  @Override
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "EndpointUser{"
        + "_id=" + _id
        + ", endpoint_uid=" + endpoint_uid
        + ", favorite=" + favorite
        + ", position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EndpointUser) {
      EndpointUser that = (EndpointUser) o;
      return (this._id == that._id())
           && (this.endpoint_uid == that.endpoint_uid())
           && (this.favorite == that.favorite())
           && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then xors in the next field. A long is folded to 32 bits
    // as (x >>> 32) ^ x, and a boolean contributes 1231 or 1237, the values Boolean.hashCode uses.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    h$ *= 1000003;
    h$ ^= favorite ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (position >>> 32) ^ position;
    return (int) h$;
  }

}
