/*
 * Common read view of parsed requests and responses; rawBody may be null.
 */
package com.telletor.tydom.core.io.communication.rest;

import android.support.annotation.Nullable;

public interface IRestMessage {
    String id();
    String uri();
    @Nullable
    String rawBody();
    boolean chuncked();
}
