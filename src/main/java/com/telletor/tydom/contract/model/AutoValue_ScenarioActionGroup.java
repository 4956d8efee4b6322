/*
 * Holds a link row of four longs: its own _id plus scenario_uid, group_uid and action_uid.
 * Equality and hashing are defined over all four, so rows with the same numbers are
 * interchangeable as map or set keys.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_ScenarioActionGroup extends ScenarioActionGroup {

  private final long _id;
  private final long scenario_uid;
  private final long group_uid;
  private final long action_uid;

  AutoValue_ScenarioActionGroup(
      long _id,
      long scenario_uid,
      long group_uid,
      long action_uid) {
    this._id = _id;
    this.scenario_uid = scenario_uid;
    this.group_uid = group_uid;
    this.action_uid = action_uid;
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
  public long group_uid() {
    return group_uid;
  }

  @Override
  public long action_uid() {
    return action_uid;
  }

  @Override
  public String toString() {
    return "ScenarioActionGroup{"
        + "_id=" + _id + ", "
        + "scenario_uid=" + scenario_uid + ", "
        + "group_uid=" + group_uid + ", "
        + "action_uid=" + action_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ScenarioActionGroup) {
      ScenarioActionGroup that = (ScenarioActionGroup) o;
      // All four numbers must match; a null or non-ScenarioActionGroup argument fails instanceof
      // and returns false.
      return this._id == that._id()
          && (this.scenario_uid == that.scenario_uid())
          && (this.group_uid == that.group_uid())
          && (this.action_uid == that.action_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each long is reduced to 32 bits by XORing its upper half into its lower half before ^= casts
    // it to int; a value below 2^32, such as 7, passes through unchanged.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (scenario_uid >>> 32) ^ scenario_uid;
    h *= 1000003;
    h ^= (group_uid >>> 32) ^ group_uid;
    h *= 1000003;
    h ^= (action_uid >>> 32) ^ action_uid;
    return h;
  }

}
