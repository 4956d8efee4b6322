/*
 * Holds an immutable record of two long identifiers, id and siteId, plus an int state. equals and
 * hashCode are value-based over all three fields in declaration order, and toString lists them.
 * The class is package-private, so other code uses it through SiteSynchro.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_SiteSynchro extends SiteSynchro {

  private final long id;

  private final long siteId;

  private final int state;

  AutoValue_SiteSynchro(
      long id,
      long siteId,
      int state) {
    this.id = id;
    this.siteId = siteId;
    this.state = state;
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
  public String toString() {
    return "SiteSynchro{"
        + "id=" + id
        + ", siteId=" + siteId
        + ", state=" + state
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any SiteSynchro implementation can compare equal, because the other side is read through its
    // accessors.
    if (o instanceof SiteSynchro) {
      SiteSynchro that = (SiteSynchro) o;
      return (this.id == that.id())
           && (this.siteId == that.siteId())
           && (this.state == that.state());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (id >>> 32) ^ id;
    h *= 1000003;
    h ^= (siteId >>> 32) ^ siteId;
    h *= 1000003;
    // An int needs no folding and is XORed in directly.
    h ^= state;
    return h;
  }

}
