/*
 * Immutable link between a group uid and an endpoint uid, with its own id. equals compares all
 * three longs through the accessors of any GroupEndpoint, and hashCode folds each long into a
 * multiply-and-xor chain.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_GroupEndpoint extends GroupEndpoint {

  private final long _id;

  private final long group_uid;

  private final long endpoint_uid;

  AutoValue_GroupEndpoint(
      long _id,
      long group_uid,
      long endpoint_uid) {
    this._id = _id;
    this.group_uid = group_uid;
    this.endpoint_uid = endpoint_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long group_uid() {
    return group_uid;
  }

  @Override
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public String toString() {
    return "GroupEndpoint{"
        + "_id=" + _id
        + ", group_uid=" + group_uid
        + ", endpoint_uid=" + endpoint_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof GroupEndpoint) {
      GroupEndpoint that = (GroupEndpoint) o;
      return (this._id == that._id())
           && (this.group_uid == that.group_uid())
           && (this.endpoint_uid == that.endpoint_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // For example, a field equal to 1 contributes (1 >>> 32) ^ 1 = 1 after the running hash is
    // multiplied by 1000003.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (group_uid >>> 32) ^ group_uid;
    h$ *= 1000003;
    h$ ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    return (int) h$;
  }

}
