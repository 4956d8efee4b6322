/*
 * Immutable connection record carrying an id, a site id, integer state and type codes, and an
 * optional error text, with value equality and a text form listing all five fields.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

// Auto-generated @AutoValue class
final class AutoValue_Connection extends Connection {

  private final long id;
  private final long siteId;
  private final int state;
  private final int type;
  private final String error;

  AutoValue_Connection(
      long id,
      long siteId,
      int state,
      int type,
      @Nullable String error) {
    this.id = id;
    this.siteId = siteId;
    this.state = state;
    this.type = type;
    this.error = error;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public long siteId() {
    return siteId;
  }

  @Override
  public int state() {
    return state;
  }

  @Override
  public int type() {
    return type;
  }

  @Nullable
  @Override
  public String error() {
    return error;
  }

  @Override
  public String toString() {
    return "Connection{"
         + "id=" + id + ", "
         + "siteId=" + siteId + ", "
         + "state=" + state + ", "
         + "type=" + type + ", "
         + "error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Connection whose five accessors return the same values is equal. A null error matches
    // only a null error.
    if (o instanceof Connection) {
      Connection that = (Connection) o;
      return (this.id == that.id())
           && (this.siteId == that.siteId())
           && (this.state == that.state())
           && (this.type == that.type())
           && ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Long fields are folded to 32 bits through an xor with their upper half, while the int fields
    // state and type are xored in unchanged after each multiply by 1000003.
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= (siteId >>> 32) ^ siteId;
    h *= 1000003;
    h ^= state;
    h *= 1000003;
    h ^= type;
    h *= 1000003;
    // A null error contributes 0, so hashCode stays consistent with equals, which treats two nulls
    // as equal.
    h ^= (error == null) ? 0 : error.hashCode();
    return h;
  }

}
