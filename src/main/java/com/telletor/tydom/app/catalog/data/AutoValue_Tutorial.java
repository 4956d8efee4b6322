/*
 * Immutable holder for a Tutorial's id and optional image name, created through Tutorial.create;
 * equality and hashing use only these two fields, so the step list kept in Tutorial never affects
 * them.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

final class AutoValue_Tutorial extends Tutorial {

  private final int id;
  private final String imageName;

  AutoValue_Tutorial(
      int id,
      @Nullable String imageName) {
    this.id = id;
    this.imageName = imageName;
  }

  @Override
  public int id() {
    return id;
  }

  @Nullable
  @Override
  public String imageName() {
    return imageName;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Tutorial) {
      Tutorial that = (Tutorial) o;
      return (this.id == that.id())
           && ((this.imageName == null) ? (that.imageName() == null) : this.imageName.equals(that.imageName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id;
    h *= 1000003;
    // A null image name contributes 0 to the hash, which agrees with equals, where two nulls count
    // as equal.
    h ^= (imageName == null) ? 0 : this.imageName.hashCode();
    return h;
  }

}
