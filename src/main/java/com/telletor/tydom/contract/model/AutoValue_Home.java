/*
 * Immutable value of three longs, _id, site_uid and position, fixed by the constructor and read
 * back through the accessors. equals takes any Home and compares the three values through that
 * object's accessors, so the same numbers mean equal objects whatever the concrete class.
 */
package com.telletor.tydom.contract.model;

// Auto-generated @AutoValue class
final class AutoValue_Home extends Home {

  private final long _id;

  private final long site_uid;

  private final long position;

  AutoValue_Home(
      long _id,
      long site_uid,
      long position) {
    this._id = _id;
    this.site_uid = site_uid;
    this.position = position;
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
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "Home{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Home) {
      Home that = (Home) o;
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded to 32 bits by xoring its high half into its low half (1L << 32 adds 1),
    // then mixed in after a multiply by 1000003. The cast keeps only the low 32 bits, and the
    // fields are the same three that equals compares.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= (position >>> 32) ^ position;
    return (int) h$;
  }

}
