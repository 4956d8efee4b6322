/*
 * Gives the moment row type concrete values through AutoValue. FACTORY's Creator passes all eleven
 * parameters straight to the generated constructor, and a mapper is provided for the select_all
 * query. WithAll is a separate mutable holder that gathers a moment's schedule fields together
 * with its active flag, target and action, exposed through getters.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Moment implements MomentModel {
  public static final Factory<Moment> FACTORY = new Factory<>(new Creator<Moment>() {
    // Optional columns arrive as nullable Long, so a null in hour, minute, sunrise, shift, the
    // limit fields or day is kept as null rather than turned into 0.
    @Override
    public Moment create(long id, long site_uid, @NonNull String name, long color, @Nullable Long hour, @Nullable Long minute, @android.support.annotation.Nullable Long sunrise, @Nullable Long shift, @Nullable Long limite_hour, @Nullable Long limite_minute, @android.support.annotation.Nullable Long day) {
      return new AutoValue_Moment(id, site_uid, name, color, hour, minute, sunrise, shift, limite_hour, limite_minute, day);
    }
  });

  public static final RowMapper<Moment> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

  /**
   * Fields are package-private, so other classes in this package can read or change them directly.
   * The getters only return them.
   */
  public static final class WithAll {
    long id;
    long site_uid;
    String name;
    long color;
    /**
     * Boxed types let these values be absent, so their getters may return null, and unboxing a
     * null into a primitive throws NullPointerException.
     */
    Integer hour;
    Integer minute;
    Boolean sunrise;
    Integer shift;

    Integer limite_hour;
    Integer limite_minute;

    /**
     * Unlike the boxed fields above, these are primitives and can never be null.
     */
    boolean active;
    int day;
    int targetType;
    long targetId;
    String actionName;
    String actionValue;

    public WithAll(long id, long site_uid, String name, long color, Integer hour, Integer minute, Boolean sunrise, Integer shift, Integer limite_hour, Integer limite_minute, boolean active, int day, int targetType, long targetId, String actionName, String actionValue) {
      this.id = id;
      this.site_uid = site_uid;
      this.name = name;
      this.color = color;
      this.hour = hour;
      this.minute = minute;
      this.sunrise = sunrise;
      this.shift = shift;
      this.limite_hour = limite_hour;
      this.limite_minute = limite_minute;
      this.active = active;
      this.day = day;
      this.targetType = targetType;
      this.targetId = targetId;
      this.actionName = actionName;
      this.actionValue = actionValue;
    }

    public long getId() {
      return id;
    }

    public long getSiteUid() {
      return site_uid;
    }

    public String getName() {
      return name;
    }

    public long getColor() {
      return color;
    }

    public Integer getHour() {
      return hour;
    }

    public Integer getMinute() {
      return minute;
    }

    public Boolean isSunrise() {
      return sunrise;
    }

    public Integer getShift() {
      return shift;
    }

    public Integer getLimite_hour() {
      return limite_hour;
    }

    public Integer getLimite_minute() {
      return limite_minute;
    }

    public boolean isActive() {
      return active;
    }

    public int getDay() {
      return day;
    }

    public int getTargetType() {
      return targetType;
    }

    public long getTargetId() {
      return targetId;
    }

    public String getActionName() {
      return actionName;
    }

    public String getActionValue() {
      return actionValue;
    }
  }
}
