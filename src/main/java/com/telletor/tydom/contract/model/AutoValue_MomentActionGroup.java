/*
 * Holds one immutable MomentActionGroup record made of four long identifiers that link a moment, a
 * group and an action. Every field is primitive, so construction never fails. equals compares all
 * four values, and hashCode mixes the same four in order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_MomentActionGroup extends MomentActionGroup {

  private final long _id;

  private final long moment_uid;

  private final long group_uid;

  private final long action_uid;

  AutoValue_MomentActionGroup(
      long _id,
      long moment_uid,
      long group_uid,
      long action_uid) {
    this._id = _id;
    this.moment_uid = moment_uid;
    this.group_uid = group_uid;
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
  public long group_uid() {
    return group_uid;
  }

  @Override
  public long action_uid() {
    return action_uid;
  }

  @Override
  public String toString() {
    return "MomentActionGroup{"
        + "_id=" + _id
        + ", moment_uid=" + moment_uid
        + ", group_uid=" + group_uid
        + ", action_uid=" + action_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Checking against MomentActionGroup rather than this class means that any instance of that
    // type with matching values is equal; null and unrelated types return false.
    if (o instanceof MomentActionGroup) {
      MomentActionGroup that = (MomentActionGroup) o;
      return (this._id == that._id())
           && (this.moment_uid == that.moment_uid())
           && (this.group_uid == that.group_uid())
           && (this.action_uid == that.action_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Running value starts at 1 and for each field is multiplied by 1000003, then XORed with the
    // field folded from 64 to 32 significant bits; swapping group_uid and action_uid values
    // generally changes the result.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (moment_uid >>> 32) ^ moment_uid;
    h$ *= 1000003;
    h$ ^= (group_uid >>> 32) ^ group_uid;
    h$ *= 1000003;
    h$ ^= (action_uid >>> 32) ^ action_uid;
    return (int) h$;
  }

}
