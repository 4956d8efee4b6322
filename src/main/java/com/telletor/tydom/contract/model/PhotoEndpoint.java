/*
 * An immutable link between a photo and an endpoint, with an x and y position, whose value class
 * AutoValue generates. FACTORY wires the generated constructor into the model's Factory, and
 * SELECT_ALL_MAPPER is a shared mapper built from it.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

/**
 * Represents a view of Photo and Endpoint.
 */
@AutoValue
public abstract class PhotoEndpoint implements PhotoEndpointModel {

    public static final Factory<PhotoEndpoint> FACTORY = new Factory<>(
            new Creator<PhotoEndpoint>() {
                @Override
                public PhotoEndpoint create(long _id, @NonNull long photo_uid, @NonNull long endpoint_uid, @NonNull double pos_x, @NonNull double pos_y) {
                    // The values are forwarded in Creator order; swapping pos_x and pos_y here
                    // would silently transpose stored positions.
                    return new AutoValue_PhotoEndpoint(_id, photo_uid, endpoint_uid, pos_x, pos_y);
                }
            }
    );

    /**
     * Built once from FACTORY and shared by every select_all read.
     */
    public static final RowMapper<PhotoEndpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

}
