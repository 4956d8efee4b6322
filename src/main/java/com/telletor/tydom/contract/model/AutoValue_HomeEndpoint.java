/*
 * Immutable value of three longs linking a home to an endpoint: _id, home_uid and endpoint_uid,
 * fixed by the constructor. equals accepts any HomeEndpoint and compares the three values through
 * its accessors, so equality does not depend on the concrete class.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_HomeEndpoint extends HomeEndpoint {

  private final long _id;

  private final long home_uid;

  private final long endpoint_uid;

  AutoValue_HomeEndpoint(
      long _id,
      long home_uid,
      long endpoint_uid) {
    this._id = _id;
    this.home_uid = home_uid;
    this.endpoint_uid = endpoint_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long home_uid() {
    return home_uid;
  }

  @Override
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public String toString() {
    return "HomeEndpoint{"
        + "_id=" + _id
        + ", home_uid=" + home_uid
        + ", endpoint_uid=" + endpoint_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HomeEndpoint) {
      HomeEndpoint that = (HomeEndpoint) o;
      return (this._id == that._id())
           && (this.home_uid == that.home_uid())
           && (this.endpoint_uid == that.endpoint_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and xors in the
    // field folded to 32 bits ((x >>> 32) ^ x). Swapping home_uid and endpoint_uid therefore
    // usually changes the result, and the final cast drops the high 32 bits.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (home_uid >>> 32) ^ home_uid;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    return (int) h$;
  }

}
