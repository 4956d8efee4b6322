/*
 * Immutable holder for a Group's id, tutorial and discovery, created through Group.create; both
 * references are required, so a null one throws a NullPointerException before any field is used.
 */
package com.telletor.tydom.app.catalog.data;

final class AutoValue_Group extends Group {

  private final int id;
  private final Tutorial tutorial;
  private final Discovery discovery;

  AutoValue_Group(
      int id,
      Tutorial tutorial,
      Discovery discovery) {
    this.id = id;
    if (tutorial == null) {
      throw new NullPointerException("Null tutorial");
    }
    this.tutorial = tutorial;
    if (discovery == null) {
      throw new NullPointerException("Null discovery");
    }
    this.discovery = discovery;
  }

  @Override
  public int id() {
    return id;
  }

  @Override
  public Tutorial tutorial() {
    return tutorial;
  }

  @Override
  public Discovery discovery() {
    return discovery;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Only id, tutorial and discovery are compared; the usage list kept in Group plays no part, so
    // two groups that differ only in their usages are equal and hash alike.
    if (o instanceof Group) {
      Group that = (Group) o;
      return (this.id == that.id())
           && (this.tutorial.equals(that.tutorial()))
           && (this.discovery.equals(that.discovery()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id;
    h *= 1000003;
    h ^= this.tutorial.hashCode();
    h *= 1000003;
    h ^= this.discovery.hashCode();
    return h;
  }

}
