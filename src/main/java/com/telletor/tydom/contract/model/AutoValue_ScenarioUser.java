/*
 * Holds an _id, a scenario_uid and a position as three longs and gives them value semantics, with
 * equals, hashCode and toString each covering all three fields.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_ScenarioUser extends ScenarioUser {

  private final long _id;
  private final long scenario_uid;
  private final long position;

  AutoValue_ScenarioUser(
      long _id,
      long scenario_uid,
      long position) {
    this._id = _id;
    this.scenario_uid = scenario_uid;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long scenario_uid() {
    return scenario_uid;
  }

  @Override
  public long position() {
    return position;
  }

  @Override
  public String toString() {
    return "ScenarioUser{"
        + "_id=" + _id + ", "
        + "scenario_uid=" + scenario_uid + ", "
        + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ScenarioUser) {
      ScenarioUser that = (ScenarioUser) o;
      // Reads the other object through its accessors, so any ScenarioUser with equal numbers
      // matches this one.
      return this._id == that._id()
          && (this.scenario_uid == that.scenario_uid())
          && (this.position == that.position());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (scenario_uid >>> 32) ^ scenario_uid;
    h *= 1000003;
    // A negative position folds too: -1 has all 64 bits set, so (-1 >>> 32) ^ -1 leaves only the
    // high half set and narrows to 0.
    h ^= (position >>> 32) ^ position;
    return h;
  }

}
