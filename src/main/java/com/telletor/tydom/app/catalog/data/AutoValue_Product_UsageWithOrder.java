/*
 * Immutable pairing of a Usage with an int order, created through Product.UsageWithOrder.create;
 * the usage must be non-null, and equality and hashing cover both fields.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.NonNull;

final class AutoValue_Product_UsageWithOrder extends Product.UsageWithOrder {

  private final Usage usage;
  private final int order;

  AutoValue_Product_UsageWithOrder(
      Usage usage,
      int order) {
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.usage = usage;
    this.order = order;
  }

  @NonNull
  @Override
  public Usage usage() {
    return usage;
  }

  @NonNull
  @Override
  public int order() {
    return order;
  }

  @Override
  public String toString() {
    // Prints the whole Usage through its own toString, so the output grows with the Usage's
    // contents, e.g. UsageWithOrder{usage=Usage{...}, order=2}.
    return "UsageWithOrder{"
        + "usage=" + usage + ", "
        + "order=" + order
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Product.UsageWithOrder) {
      Product.UsageWithOrder that = (Product.UsageWithOrder) o;
      return (this.usage.equals(that.usage()))
           && (this.order == that.order());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.usage.hashCode();
    h *= 1000003;
    h ^= this.order;
    return h;
  }

}
