/*
 * Immutable holder for a catalog Usage, created through Usage.create. Four references are required
 * (id, usage, name and netsList) and throw a NullPointerException when null. Discovery, parentId,
 * firstUsageId and maxQuantity may be null and are compared, hashed and printed null-safely.
 * Equality and hashing span all ten fields, and equals accepts any Usage, reading the other side
 * through its accessors.
 */
package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

final class AutoValue_Usage extends Usage {

  private final String id;
  private final String usage;
  private final String name;
  private final Discovery discovery;
  private final int order;
  private final String parentId;
  private final String firstUsageId;
  /**
   * Boxed, so null stays distinct from every number including 0; equals compares it with
   * Integer.equals, not by reference.
   */
  private final Integer maxQuantity;
  /**
   * Compared with List.equals and hashed with List.hashCode, so element order matters: [1, 2] and
   * [2, 1] give unequal usages.
   */
  private final java.util.List<Integer> netsList;
  private final boolean invisible;

  AutoValue_Usage(
      String id,
      String usage,
      String name,
      @Nullable Discovery discovery,
      int order,
      @Nullable String parentId,
      @Nullable String firstUsageId,
      @Nullable Integer maxQuantity,
      java.util.List<Integer> netsList,
      boolean invisible) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (usage == null) {
      throw new NullPointerException("Null usage");
    }
    this.usage = usage;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.discovery = discovery;
    this.order = order;
    this.parentId = parentId;
    this.firstUsageId = firstUsageId;
    this.maxQuantity = maxQuantity;
    // netsList is checked last of the required values, so when id is also null the id message is
    // the one thrown. The reference is stored as given, so later changes to that list change this
    // usage's equality and hash.
    if (netsList == null) {
      throw new NullPointerException("Null netsList");
    }
    this.netsList = netsList;
    this.invisible = invisible;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String usage() {
    return usage;
  }

  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public Discovery discovery() {
    return discovery;
  }

  @Override
  public int order() {
    return order;
  }

  @Nullable
  @Override
  public String parentId() {
    return parentId;
  }

  @Nullable
  @Override
  public String firstUsageId() {
    return firstUsageId;
  }

  @Nullable
  @Override
  public Integer maxQuantity() {
    return maxQuantity;
  }

  @Override
  public java.util.List<Integer> netsList() {
    return netsList;
  }

  @Override
  public boolean invisible() {
    return invisible;
  }

  @Override
  public String toString() {
    return "Usage{"
        + "id=" + id + ", "
        + "usage=" + usage + ", "
        + "name=" + name + ", "
        + "discovery=" + discovery + ", "
        + "order=" + order + ", "
        + "parentId=" + parentId + ", "
        + "firstUsageId=" + firstUsageId + ", "
        + "maxQuantity=" + maxQuantity + ", "
        + "netsList=" + netsList + ", "
        + "invisible=" + invisible
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Usage) {
      Usage that = (Usage) o;
      // Both sides must agree on every field; for example, two usages sharing id, usage and name
      // but with order 1 and 2 are unequal.
      return (this.id.equals(that.id()))
           && (this.usage.equals(that.usage()))
           && (this.name.equals(that.name()))
           && ((this.discovery == null) ? (that.discovery() == null) : this.discovery.equals(that.discovery()))
           && (this.order == that.order())
           && ((this.parentId == null) ? (that.parentId() == null) : this.parentId.equals(that.parentId()))
           && ((this.firstUsageId == null) ? (that.firstUsageId() == null) : this.firstUsageId.equals(that.firstUsageId()))
           && ((this.maxQuantity == null) ? (that.maxQuantity() == null) : this.maxQuantity.equals(that.maxQuantity()))
           && (this.netsList.equals(that.netsList()))
           && (this.invisible == that.invisible());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.usage.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    // Each nullable field contributes 0 when null, so a Usage with no discovery and one whose
    // discovery hashes to 0 collide only in that position, which equals still tells apart.
    h ^= (discovery == null) ? 0 : this.discovery.hashCode();
    h *= 1000003;
    h ^= this.order;
    h *= 1000003;
    h ^= (parentId == null) ? 0 : this.parentId.hashCode();
    h *= 1000003;
    h ^= (firstUsageId == null) ? 0 : this.firstUsageId.hashCode();
    h *= 1000003;
    h ^= (maxQuantity == null) ? 0 : this.maxQuantity.hashCode();
    h *= 1000003;
    h ^= this.netsList.hashCode();
    h *= 1000003;
    h ^= this.invisible ? 1231 : 1237;
    return h;
  }

}
