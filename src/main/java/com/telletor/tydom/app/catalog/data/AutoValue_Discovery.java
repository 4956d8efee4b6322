/*
 * Immutable value holder for a Discovery, created through Discovery.create. The constructor
 * rejects null strings, so the accessors, equals and hashCode can use the fields without null
 * checks. Equality and hashing cover all five fields, and equals accepts any Discovery, reading
 * the other side through its accessors.
 */
package com.telletor.tydom.app.catalog.data;

final class AutoValue_Discovery extends Discovery {

  private final int id;
  private final String profile;
  private final String protocol;
  private final String type;
  private final boolean multiUsage;

  AutoValue_Discovery(
      int id,
      String profile,
      String protocol,
      String type,
      boolean multiUsage) {
    this.id = id;
    // Each string is checked before it is stored, so a failed build throws a NullPointerException
    // naming the first null argument in parameter order.
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
    if (protocol == null) {
      throw new NullPointerException("Null protocol");
    }
    this.protocol = protocol;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.multiUsage = multiUsage;
  }

  @Override
  public int id() {
    return id;
  }

  @Override
  public String profile() {
    return profile;
  }

  @Override
  public String protocol() {
    return protocol;
  }

  @Override
  public String type() {
    return type;
  }

  @Override
  public boolean multiUsage() {
    return multiUsage;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Discovery) {
      Discovery that = (Discovery) o;
      return (this.id == that.id())
           && (this.profile.equals(that.profile()))
           && (this.protocol.equals(that.protocol()))
           && (this.type.equals(that.type()))
           && (this.multiUsage == that.multiUsage());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field in declaration order; with id 5 the first step
    // gives 1 * 1000003 ^ 5 = 1000006, and int overflow in later steps simply wraps.
    int h = 1;
    h *= 1000003;
    h ^= this.id;
    h *= 1000003;
    h ^= this.profile.hashCode();
    h *= 1000003;
    h ^= this.protocol.hashCode();
    h *= 1000003;
    h ^= this.type.hashCode();
    h *= 1000003;
    // true mixes in 1231 and false mixes in 1237, the same constants Boolean.hashCode uses.
    h ^= this.multiUsage ? 1231 : 1237;
    return h;
  }

}
