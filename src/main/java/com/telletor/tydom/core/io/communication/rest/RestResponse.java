/*
 * Abstract value type for a parsed HTTP response with a numeric code, a reason phrase and a
 * two-value Status. create forwards to the immutable value class, which rejects a null id, uri,
 * reason or status.
 */
package com.telletor.tydom.core.io.communication.rest;

import android.support.annotation.Nullable;

public abstract class RestResponse implements IRestMessage {
    public abstract int statusCode();
    public abstract String reason();
    public abstract Status status();


    public static RestResponse create(String id, String uri, @Nullable String rawBody, int statusCode, String reason, Status status, boolean isChunked) {
        return new AutoValue_RestResponse(id, uri, rawBody, isChunked, statusCode, reason, status);
    }

    public enum Status {OK, ERROR}
}
