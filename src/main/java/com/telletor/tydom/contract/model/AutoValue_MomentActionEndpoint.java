/*
 * Holds one immutable MomentActionEndpoint record made of four long identifiers that tie a moment,
 * an endpoint and an action together. It has no null checks because every field is primitive.
 * equals compares all four values, and hashCode mixes the same four in the same order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_MomentActionEndpoint extends MomentActionEndpoint {

  private final long _id;

  private final long moment_uid;

  private final long endpoint_uid;

  private final long action_uid;

  AutoValue_MomentActionEndpoint(
      long _id,
      long moment_uid,
      long endpoint_uid,
      long action_uid) {
    this._id = _id;
    this.moment_uid = moment_uid;
    this.endpoint_uid = endpoint_uid;
    this.action_uid = action_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long moment_uid() {
    return moment_uid;
  }

  @Override
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public long action_uid() {
    return action_uid;
  }

  @Override
  public String toString() {
    return "MomentActionEndpoint{"
        + "_id=" + _id
        + ", moment_uid=" + moment_uid
        + ", endpoint_uid=" + endpoint_uid
        + ", action_uid=" + action_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any MomentActionEndpoint, of whatever concrete class, equals this one when all four accessor
    // values match; a null argument fails the instanceof test and returns false.
    if (o instanceof MomentActionEndpoint) {
      MomentActionEndpoint that = (MomentActionEndpoint) o;
      return (this._id == that._id())
           && (this.moment_uid == that.moment_uid())
           && (this.endpoint_uid == that.endpoint_uid())
           && (this.action_uid == that.action_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each long is folded as its high 32 bits XOR the value itself; for endpoint_uid = 2^32 + 1
    // both halves are 1, so that field adds 0 to the low 32 bits that the final cast keeps.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (moment_uid >>> 32) ^ moment_uid;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    h$ *= 1000003;
    h$ ^= (action_uid >>> 32) ^ action_uid;
    return (int) h$;
  }

}
