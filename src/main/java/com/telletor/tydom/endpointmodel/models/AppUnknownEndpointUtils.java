/*
 * Endpoint of an unrecognised kind, which always reports the invalid usage.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;

/**
 * The type Unknown endpoint.
 */
public class AppUnknownEndpointUtils extends AppEndpointUtils {

    @Override
    public AppUsage getUsage() {
        return AppUsage.invalid;
    }
}
