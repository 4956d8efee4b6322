/*
 * Immutable holder for a Product's id, optional name and local name, and required Group, created
 * through Product.create. Null names are allowed and handled in equals and hashCode, while a null
 * group throws a NullPointerException at construction.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

final class AutoValue_Product extends Product {

  private final int id;
  private final String name;
  private final String nameLocal;
  private final Group group;

  AutoValue_Product(
      int id,
      @Nullable String name,
      @Nullable String nameLocal,
      Group group) {
    this.id = id;
    this.name = name;
    this.nameLocal = nameLocal;
    if (group == null) {
      throw new NullPointerException("Null group");
    }
    this.group = group;
  }

  @Override
  public int id() {
    return id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String nameLocal() {
    return nameLocal;
  }

  @Override
  public Group group() {
    return group;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Product) {
      Product that = (Product) o;
      // Nullable names match when both are null or both are equal; the ordered usage list held by
      // Product is not compared.
      return (this.id == that.id())
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.nameLocal == null) ? (that.nameLocal() == null) : this.nameLocal.equals(that.nameLocal()))
           && (this.group.equals(that.group()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id;
    h *= 1000003;
    // A null name contributes 0, so two products whose names are both null hash the same in that
    // position.
    h ^= (name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (nameLocal == null) ? 0 : this.nameLocal.hashCode();
    h *= 1000003;
    h ^= this.group.hashCode();
    return h;
  }

}
