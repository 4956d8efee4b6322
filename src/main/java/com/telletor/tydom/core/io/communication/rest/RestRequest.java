/*
 * Abstract value type for a parsed HTTP request that adds the method; create passes its arguments
 * on in the value class's order.
 */
package com.telletor.tydom.core.io.communication.rest;

import android.support.annotation.Nullable;

public abstract class RestRequest implements IRestMessage {
    public abstract String method();

    public static RestRequest create(String id, String method, String uri, @Nullable String rawBody, boolean isChunked) {
        return new AutoValue_RestRequest(id, uri, rawBody, isChunked, method);
    }
}
