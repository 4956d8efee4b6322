/*
 * Binds ActionModel's factory to AutoValue_Action instances and keeps one row mapper for reading
 * every row of the table.
 */
package com.telletor.tydom.contract.model;

import com.squareup.sqldelight.RowMapper;

public abstract class Action implements ActionModel {
  public static final Factory<Action> FACTORY = new Factory<>(new Creator<Action>() {
    @Override public Action create(long _id, String name, String value) {
      return new AutoValue_Action(_id, name, value);
    }
  });

  /**
   * Built from FACTORY, so every row it maps becomes an AutoValue_Action.
   */
  public static final RowMapper<Action> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
