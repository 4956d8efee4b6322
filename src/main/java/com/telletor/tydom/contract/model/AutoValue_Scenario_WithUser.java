/*
 * Pairs a Scenario with a ScenarioUser, and both parts are required. equals and hashCode defer to
 * the parts, so two pairs are equal when each part is equal by its own rules.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Scenario_WithUser extends Scenario.WithUser {

  private final Scenario scenario;
  private final ScenarioUser scenario_user;

  AutoValue_Scenario_WithUser(
      Scenario scenario,
      ScenarioUser scenario_user) {
    // The null checks run before each assignment, so a null argument throws NullPointerException
    // naming the part, and no half-built pair can exist.
    if (scenario == null) {
      throw new NullPointerException("Null scenario");
    }
    this.scenario = scenario;
    if (scenario_user == null) {
      throw new NullPointerException("Null scenario_user");
    }
    this.scenario_user = scenario_user;
  }

  @NonNull
  @Override
  public Scenario scenario() {
    return scenario;
  }

  @NonNull
  @Override
  public ScenarioUser scenario_user() {
    return scenario_user;
  }

  @Override
  public String toString() {
    // The label is the nested type's simple name, so the text does not show which outer type the
    // pair belongs to.
    return "WithUser{"
        + "scenario=" + scenario + ", "
        + "scenario_user=" + scenario_user
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Scenario.WithUser) {
      Scenario.WithUser that = (Scenario.WithUser) o;
      return (this.scenario.equals(that.scenario()))
          && (this.scenario_user.equals(that.scenario_user()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= scenario.hashCode();
    h *= 1000003;
    h ^= scenario_user.hashCode();
    return h;
  }

}
