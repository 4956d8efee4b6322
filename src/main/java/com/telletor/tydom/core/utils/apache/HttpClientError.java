package com.telletor.tydom.core.utils.apache;

/**
 * Error is the base class for serious problems that shouldn't be directly
 * caught by an application.
 */
public class HttpClientError extends Error {

    /**
     * Creates a new exception.
     */
    public HttpClientError () {
        // Extends Error, not Exception, so catch blocks for Exception do not catch it; it
        // propagates to the caller.
        super();
    }


    /**
     * Creates a new exception.
     *
     * @param message  The exception detail message
     */
    public HttpClientError (final String message) {
        super(message);
    }

}
