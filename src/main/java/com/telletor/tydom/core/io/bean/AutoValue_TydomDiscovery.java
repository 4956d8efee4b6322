/*
 * Immutable holder for the four discovery values that TydomDiscovery.create builds. The
 * constructor checks protocol, type and profile in that order and throws a NullPointerException
 * naming the first one that is missing. net may stay null. equals, hashCode and toString all read
 * the same four fields, so two instances with equal fields compare equal and hash alike.
 */
package com.telletor.tydom.core.io.bean;

import android.support.annotation.Nullable;

final class AutoValue_TydomDiscovery extends TydomDiscovery {

  private final String protocol;
  private final String type;
  private final String profile;
  private final Integer net;

  AutoValue_TydomDiscovery(
      String protocol,
      String type,
      String profile,
      @Nullable Integer net) {
    if (protocol == null) {
      throw new NullPointerException("Null protocol");
    }
    this.protocol = protocol;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
    this.net = net;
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
  public String profile() {
    return profile;
  }

  @Nullable
  @Override
  public Integer net() {
    return net;
  }

  @Override
  public String toString() {
    return "TydomDiscovery{"
        + "protocol=" + protocol + ", "
        + "type=" + type + ", "
        + "profile=" + profile + ", "
        + "net=" + net
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the accessors, so any TydomDiscovery with the same four values is equal,
    // not only an instance of this class.
    if (o instanceof TydomDiscovery) {
      TydomDiscovery that = (TydomDiscovery) o;
      return (this.protocol.equals(that.protocol()))
          && (this.type.equals(that.type()))
          && (this.profile.equals(that.profile()))
          && ((this.net == null) ? (that.net() == null) : this.net.equals(that.net()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field's hash. A null net adds 0, which
    // matches equals treating two null nets as equal.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= protocol.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= profile.hashCode();
    h$ *= 1000003;
    h$ ^= (net == null) ? 0 : net.hashCode();
    return h$;
  }

}
