/*
 * An immutable photo record whose value class AutoValue generates. FACTORY passes the creator's
 * nine values straight to the generated constructor, and SELECT_ALL_MAPPER is a shared mapper from
 * the factory's select_allMapper.
 */
package com.telletor.tydom.contract.model;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

/**
 * Represents a Photo
 */
@AutoValue
public abstract class Photo implements PhotoModel {

    public static final Factory<Photo> FACTORY = new Factory<>(
            new Creator<Photo>() {
                @Override
                public Photo create(long _id, String path, long site_id, String name, double latitude, double longitude, long date, boolean uploaded, boolean isCurrentPhoto) {
                    // The argument order must match the Creator signature, which fixes which
                    // column lands in which property.
                    return new AutoValue_Photo(_id, path, site_id, name, latitude, longitude, date, uploaded, isCurrentPhoto);
                }
            }
    );

    /**
     * Created once from FACTORY and shared, so queries need not build their own mapper.
     */
    public static final RowMapper<Photo> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

}
