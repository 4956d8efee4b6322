/*
 * Holds a link row of four longs: its own _id, a scenario_uid, an endpoint_uid and an action_uid.
 * With no object fields there is nothing to null-check, and equals and hashCode each cover all
 * four numbers in declaration order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_ScenarioActionEndpoint extends ScenarioActionEndpoint {

  private final long _id;
  private final long scenario_uid;
  private final long endpoint_uid;
  private final long action_uid;

  AutoValue_ScenarioActionEndpoint(
      long _id,
      long scenario_uid,
      long endpoint_uid,
      long action_uid) {
    this._id = _id;
    this.scenario_uid = scenario_uid;
    this.endpoint_uid = endpoint_uid;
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
  public long endpoint_uid() {
    return endpoint_uid;
  }

  @Override
  public long action_uid() {
    return action_uid;
  }

  @Override
  public String toString() {
    return "ScenarioActionEndpoint{"
        + "_id=" + _id + ", "
        + "scenario_uid=" + scenario_uid + ", "
        + "endpoint_uid=" + endpoint_uid + ", "
        + "action_uid=" + action_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ScenarioActionEndpoint) {
      ScenarioActionEndpoint that = (ScenarioActionEndpoint) o;
      // All four values must match, read through the accessors, so any ScenarioActionEndpoint
      // implementation with the same numbers counts as equal.
      return this._id == that._id()
          && (this.scenario_uid == that.scenario_uid())
          && (this.endpoint_uid == that.endpoint_uid())
          && (this.action_uid == that.action_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one folded long. Equal records therefore
    // give equal hashes, while swapping the endpoint_uid and action_uid values usually changes the
    // result.
    int h = 1;
    h *= 1000003;
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (scenario_uid >>> 32) ^ scenario_uid;
    h *= 1000003;
    h ^= (endpoint_uid >>> 32) ^ endpoint_uid;
    h *= 1000003;
    h ^= (action_uid >>> 32) ^ action_uid;
    return h;
  }

}
