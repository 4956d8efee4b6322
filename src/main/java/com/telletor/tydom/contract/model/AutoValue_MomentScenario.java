/*
 * Holds one immutable MomentScenario record made of three long identifiers pairing a moment with a
 * scenario. There is no validation because every field is primitive. equals and hashCode both
 * cover all three values in the same order.
 */
package com.telletor.tydom.contract.model;

final class AutoValue_MomentScenario extends MomentScenario {

  private final long _id;

  private final long moment_uid;

  private final long scenario_uid;

  AutoValue_MomentScenario(
      long _id,
      long moment_uid,
      long scenario_uid) {
    this._id = _id;
    this.moment_uid = moment_uid;
    this.scenario_uid = scenario_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long moment_uid() {
    return moment_uid;
  }

  @Override
  public long scenario_uid() {
    return scenario_uid;
  }

  @Override
  public String toString() {
    return "MomentScenario{"
        + "_id=" + _id
        + ", moment_uid=" + moment_uid
        + ", scenario_uid=" + scenario_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality holds for any MomentScenario whose three accessor values match, whatever its
    // concrete class.
    if (o instanceof MomentScenario) {
      MomentScenario that = (MomentScenario) o;
      return (this._id == that._id())
           && (this.moment_uid == that.moment_uid())
           && (this.scenario_uid == that.scenario_uid());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // With _id = 5, the first step gives 1000003 XOR 5 = 1000006, which is then multiplied by
    // 1000003 before moment_uid is mixed in.
    long h$ = 1;
    h$ *= 1000003;
    h$ ^= (_id >>> 32) ^ _id;
    h$ *= 1000003;
    h$ ^= (moment_uid >>> 32) ^ moment_uid;
    h$ *= 1000003;
    h$ ^= (scenario_uid >>> 32) ^ scenario_uid;
    return (int) h$;
  }

}
