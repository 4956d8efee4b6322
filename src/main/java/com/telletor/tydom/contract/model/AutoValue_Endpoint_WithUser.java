/*
 * Immutable pairing of an Endpoint with its EndpointUser, plus the site uid and device id.
 * JsonScenarios reads device_id() and endpoint().endpoint_id() from it to write epAct entries. The
 * constructor rejects a null endpoint or user with NullPointerException, so equals and hashCode
 * call their methods without null checks.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

// Auto-generated @AutoValue class
final class AutoValue_Endpoint_WithUser extends Endpoint.WithUser {

  private final Endpoint endpoint;

  private final EndpointUser endpoint_user;

  private final long site_uid;

  private final long device_id;

  AutoValue_Endpoint_WithUser(
      Endpoint endpoint,
      EndpointUser endpoint_user,
      long site_uid,
      long device_id) {
    // The checks run in declaration order, so a null endpoint is reported even if the user is null
    // too.
    if (endpoint == null) {
      throw new NullPointerException("Null endpoint");
    }
    this.endpoint = endpoint;
    if (endpoint_user == null) {
      throw new NullPointerException("Null endpoint_user");
    }
    this.endpoint_user = endpoint_user;
    this.site_uid = site_uid;
    this.device_id = device_id;
  }

  @NonNull
  @Override
  public Endpoint endpoint() {
    return endpoint;
  }

  @NonNull
  @Override
  public EndpointUser endpoint_user() {
    return endpoint_user;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  @Override
  public long device_id() {
    return device_id;
  }

  @Override
  public String toString() {
    return "WithUser{"
        + "endpoint=" + endpoint
        + ", endpoint_user=" + endpoint_user
        + ", site_uid=" + site_uid
        + ", device_id=" + device_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Endpoint.WithUser) {
      Endpoint.WithUser that = (Endpoint.WithUser) o;
      return (this.endpoint.equals(that.endpoint()))
           && (this.endpoint_user.equals(that.endpoint_user()))
           && (this.site_uid == that.site_uid())
           && (this.device_id == that.device_id());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The nested values contribute their own hashCode, and the two longs are folded as (x >>> 32)
    // ^ x, each after the running hash is multiplied by 1000003.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= endpoint.hashCode();
    h$ *= 1000003;
    h$ ^= endpoint_user.hashCode();
    h$ *= 1000003;
    h$ ^= (site_uid >>> 32) ^ site_uid;
    h$ *= 1000003;
    h$ ^= (device_id >>> 32) ^ device_id;
    return (int) h$;
  }

}
