/*
 * Immutable RestRequest holding the transaction id, target uri, optional body, chunked flag and
 * HTTP method. The constructor rejects a null id, uri or method with a NullPointerException naming
 * the field, and it accepts a null body. equals, hashCode and toString cover all five fields, so
 * equal fields give equal hashes.
 */
package com.telletor.tydom.core.io.communication.rest;

import android.support.annotation.Nullable;

final class AutoValue_RestRequest extends RestRequest {

  private final String id;
  private final String uri;
  private final String rawBody;
  /**
   * True when the message carried Transfer-Encoding chunked. RestMessageBuilder then stores
   * rawBody still in chunked form, with its size lines.
   */
  private final boolean chuncked;
  private final String method;

  AutoValue_RestRequest(
      String id,
      String uri,
      @Nullable String rawBody,
      boolean chuncked,
      String method) {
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
    if (method == null) {
      throw new NullPointerException("Null method");
    }
    this.method = method;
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
  public String method() {
    return method;
  }

  @Override
  public String toString() {
    return "RestRequest{"
        + "id=" + id + ", "
        + "uri=" + uri + ", "
        + "rawBody=" + rawBody + ", "
        + "chuncked=" + chuncked + ", "
        + "method=" + method
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any RestRequest through its accessors, and treats two null bodies as equal.
    if (o instanceof RestRequest) {
      RestRequest that = (RestRequest) o;
      return (this.id.equals(that.id()))
          && (this.uri.equals(that.uri()))
          && ((this.rawBody == null) ? (that.rawBody() == null) : this.rawBody.equals(that.rawBody()))
          && (this.chuncked == that.chuncked())
          && (this.method.equals(that.method()));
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
    // The boolean contributes 1231 or 1237, the same constants Boolean.hashCode uses.
    h$ ^= chuncked ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= method.hashCode();
    return h$;
  }

}
