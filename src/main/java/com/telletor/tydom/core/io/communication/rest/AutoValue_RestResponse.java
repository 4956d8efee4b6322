/*
 * Immutable RestResponse holding the transaction id, origin uri, optional body, chunked flag,
 * numeric status code, reason phrase and an OK/ERROR status. The constructor rejects a null id,
 * uri, reason or status with a NullPointerException naming the field; only rawBody may be null.
 * equals, hashCode and toString read all seven fields, so instances with equal fields compare
 * equal and hash alike.
 */
package com.telletor.tydom.core.io.communication.rest;

import android.support.annotation.Nullable;

final class AutoValue_RestResponse extends RestResponse {

  private final String id;
  private final String uri;
  private final String rawBody;
  private final boolean chuncked;
  private final int statusCode;
  private final String reason;
  /**
   * Coarse outcome stored next to statusCode rather than derived from it. RestMessageBuilder sets
   * OK only for code 200.
   */
  private final Status status;

  AutoValue_RestResponse(
      String id,
      String uri,
      @Nullable String rawBody,
      boolean chuncked,
      int statusCode,
      String reason,
      Status status) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (uri == null) {
      throw new NullPointerException("Null uri");
    }
    this.uri = uri;
    this.rawBody = rawBody;
    this.chuncked = chuncked;
    // statusCode is a primitive, so it needs no null check, and any int, including 0 or a negative
    // value, is accepted.
    this.statusCode = statusCode;
    if (reason == null) {
      throw new NullPointerException("Null reason");
    }
    this.reason = reason;
    if (status == null) {
      throw new NullPointerException("Null status");
    }
    this.status = status;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String uri() {
    return uri;
  }

  @Nullable
  @Override
  public String rawBody() {
    return rawBody;
  }

  @Override
  public boolean chuncked() {
    return chuncked;
  }

  @Override
  public int statusCode() {
    return statusCode;
  }

  @Override
  public String reason() {
    return reason;
  }

  @Override
  public Status status() {
    return status;
  }

  @Override
  public String toString() {
    return "RestResponse{"
        + "id=" + id + ", "
        + "uri=" + uri + ", "
        + "rawBody=" + rawBody + ", "
        + "chuncked=" + chuncked + ", "
        + "statusCode=" + statusCode + ", "
        + "reason=" + reason + ", "
        + "status=" + status
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any RestResponse and compares through its accessors. status is an enum, so its
    // equals is an identity check.
    if (o instanceof RestResponse) {
      RestResponse that = (RestResponse) o;
      return (this.id.equals(that.id()))
          && (this.uri.equals(that.uri()))
          && ((this.rawBody == null) ? (that.rawBody() == null) : this.rawBody.equals(that.rawBody()))
          && (this.chuncked == that.chuncked())
          && (this.statusCode == that.statusCode())
          && (this.reason.equals(that.reason()))
          && (this.status.equals(that.status()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= uri.hashCode();
    h$ *= 1000003;
    h$ ^= (rawBody == null) ? 0 : rawBody.hashCode();
    h$ *= 1000003;
    h$ ^= chuncked ? 1231 : 1237;
    h$ *= 1000003;
    // The int status code is XORed in directly, with no separate hashing step.
    h$ ^= statusCode;
    h$ *= 1000003;
    h$ ^= reason.hashCode();
    h$ *= 1000003;
    h$ ^= status.hashCode();
    return h$;
  }

}
