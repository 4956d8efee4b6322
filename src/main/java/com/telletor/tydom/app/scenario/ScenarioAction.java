/*
 * Parcelable pair of an equipment id and a numeric value: writeToParcel writes the id as a long
 * and then the value as a double, and the private Parcel constructor reads them back in the same
 * order.
 */
package com.telletor.tydom.app.scenario;

import android.os.Parcel;
import android.os.Parcelable;

public class ScenarioAction implements Parcelable {

  private long idEquipment;

  public long getIdEquipment() {
    return idEquipment;
  }

  private double value;

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  /**
   * value stays 0.0 until setValue is called.
   */
  public ScenarioAction(long id) {

    this.idEquipment = id;
  }

  /**
   * The int id widens to long.
   */
  public ScenarioAction(int id, double val) {

    this.idEquipment = id;
    this.value = val;
  }

  /**
   * The read order must match writeToParcel, or the id and value are read from the wrong bytes.
   */
  private ScenarioAction(Parcel in) {
    super();

    this.idEquipment = in.readLong();
    this.value = in.readDouble();

  }

  public static final Parcelable.Creator<ScenarioAction> CREATOR =
    new Parcelable.Creator<ScenarioAction>() {

      @Override
      public ScenarioAction createFromParcel(Parcel in) {

        return new ScenarioAction(in);
      }

      @Override
      public ScenarioAction[] newArray(int size) {

        return new ScenarioAction[size];
      }
    };

  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flag) {

    dest.writeLong(idEquipment);
    dest.writeDouble(value);

  }
}
