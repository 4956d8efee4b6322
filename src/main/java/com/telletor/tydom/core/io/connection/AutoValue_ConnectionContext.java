/*
 * Immutable value implementation of ConnectionContext, built through ConnectionContext.create. The
 * address is mandatory, while the password, mediation server and Android context may be null.
 * Equality and hashing cover all four fields. equals accepts any ConnectionContext and compares it
 * through its accessors, so a different subclass holding the same values is equal.
 */
package com.telletor.tydom.core.io.connection;

import android.content.Context;
import android.support.annotation.Nullable;

final class AutoValue_ConnectionContext extends ConnectionContext {

  private final String address;

  private final String password;

  private final String mediationServer;

  private final Context context;

  AutoValue_ConnectionContext(
      String address,
      @Nullable String password,
      @Nullable String mediationServer,
      @Nullable Context context) {
    // Rejecting a null address here is what lets equals and hashCode call methods on address
    // without a null check.
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
    this.password = password;
    this.mediationServer = mediationServer;
    this.context = context;
  }

  @Override
  public String address() {
    return address;
  }

  @Nullable
  @Override
  public String password() {
    return password;
  }

  @Nullable
  @Override
  public String mediationServer() {
    return mediationServer;
  }

  @Nullable
  @Override
  public Context context() {
    return context;
  }

  @Override
  public String toString() {
    return "ConnectionContext{"
        + "address=" + address + ", "
        + "password=" + password + ", "
        + "mediationServer=" + mediationServer + ", "
        + "context=" + context
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConnectionContext) {
      ConnectionContext that = (ConnectionContext) o;
      return (this.address.equals(that.address()))
           && (this.password == null ? that.password() == null : this.password.equals(that.password()))
           && (this.mediationServer == null ? that.mediationServer() == null : this.mediationServer.equals(that.mediationServer()))
           && (this.context == null ? that.context() == null : this.context.equals(that.context()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying the running value by 1000003 and then XORing in the
    // field's hash, with null contributing 0. Two contexts that are equal under equals therefore
    // get the same hash.
    int h = 1;
    h *= 1000003;
    h ^= this.address.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : this.password.hashCode();
    h *= 1000003;
    h ^= (mediationServer == null) ? 0 : this.mediationServer.hashCode();
    h *= 1000003;
    h ^= (context == null) ? 0 : this.context.hashCode();
    return h;
  }

}
