/*
 * Immutable pairing of a Group with its GroupUser. The constructor requires both and throws
 * NullPointerException on null. equals and hashCode delegate to the two parts.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

// Auto-generated @AutoValue class
final class AutoValue_Group_WithUser extends Group.WithUser {

  private final Group group_;

  private final GroupUser group_user;

  AutoValue_Group_WithUser(
      Group group_,
      GroupUser group_user) {
    if (group_ == null) {
      throw new NullPointerException("Null group_");
    }
    this.group_ = group_;
    if (group_user == null) {
      throw new NullPointerException("Null group_user");
    }
    this.group_user = group_user;
  }

  @NonNull
  @Override
  public Group group_() {
    return group_;
  }

  @NonNull
  @Override
  public GroupUser group_user() {
    return group_user;
  }

  @Override
  public String toString() {
    return "WithUser{"
        + "group_=" + group_
        + ", group_user=" + group_user
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Group.WithUser) {
      Group.WithUser that = (Group.WithUser) o;
      return (this.group_.equals(that.group_()))
           && (this.group_user.equals(that.group_user()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the two nested hashes, multiplying by 1000003 before each xor.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= group_.hashCode();
    h$ *= 1000003;
    h$ ^= group_user.hashCode();
    return (int) h$;
  }

}
