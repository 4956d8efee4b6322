/*
 * Binds the photo_group model contract to the AutoValue_PhotoGroup constructor, exposing a shared
 * factory and an all-rows mapper.
 */
package com.telletor.tydom.contract.model;

import com.squareup.sqldelight.RowMapper;

public abstract class PhotoGroup implements PhotoGroupModel {
  public static final Factory<PhotoGroup> FACTORY = new Factory<PhotoGroup>(AutoValue_PhotoGroup::new);

  public static final RowMapper<PhotoGroup> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
