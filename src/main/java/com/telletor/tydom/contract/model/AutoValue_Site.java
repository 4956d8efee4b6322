/*
 * Holds a site record: two required longs (_id, user), a required address string, and twelve
 * optional fields held as nullable boxed or String values. Only address is checked at
 * construction. equals and hashCode treat null as its own value, so two sites match only when each
 * optional field is null on both sides or equal on both. toString prints all fifteen fields.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_Site extends Site {

  private final long _id;
  private final long user;
  private final String address;
  private final String name;
  private final String password;
  /**
   * Boxed Boolean, Double and Long types let these fields hold null as a third state besides their
   * values, so selected can be true, false or null.
   */
  private final Boolean selected;
  private final Double longitude;
  private final Double latitude;
  private final Long timezone;
  private final Boolean summerOffset;
  private final Boolean tydom_migration;
  private final Boolean preference_migration;
  private final Boolean home_refresh;
  private final Boolean general_thermic;
  private final String tycam_mail;

  AutoValue_Site(
      long _id,
      long user,
      String address,
      @Nullable String name,
      @Nullable String password,
      @Nullable Boolean selected,
      @Nullable Double longitude,
      @Nullable Double latitude,
      @Nullable Long timezone,
      @Nullable Boolean summerOffset,
      @Nullable Boolean tydom_migration,
      @Nullable Boolean preference_migration,
      @Nullable Boolean home_refresh,
      @Nullable Boolean general_thermic,
      @Nullable String tycam_mail) {
    this._id = _id;
    this.user = user;
    // address is the only reference field that must be non-null; a null throws
    // NullPointerException naming it, while the twelve annotated fields are stored as given.
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
    this.name = name;
    this.password = password;
    this.selected = selected;
    this.longitude = longitude;
    this.latitude = latitude;
    this.timezone = timezone;
    this.summerOffset = summerOffset;
    this.tydom_migration = tydom_migration;
    this.preference_migration = preference_migration;
    this.home_refresh = home_refresh;
    this.general_thermic = general_thermic;
    this.tycam_mail = tycam_mail;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long user() {
    return user;
  }

  @NonNull
  @Override
  public String address() {
    return address;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public String password() {
    return password;
  }

  @Nullable
  @Override
  public Boolean selected() {
    return selected;
  }

  @Nullable
  @Override
  public Double longitude() {
    return longitude;
  }

  @Nullable
  @Override
  public Double latitude() {
    return latitude;
  }

  @Nullable
  @Override
  public Long timezone() {
    return timezone;
  }

  @Nullable
  @Override
  public Boolean summerOffset() {
    return summerOffset;
  }

  @Nullable
  @Override
  public Boolean tydom_migration() {
    return tydom_migration;
  }

  @Nullable
  @Override
  public Boolean preference_migration() {
    return preference_migration;
  }

  @Nullable
  @Override
  public Boolean home_refresh() {
    return home_refresh;
  }

  @Nullable
  @Override
  public Boolean general_thermic() {
    return general_thermic;
  }

  @Nullable
  @Override
  public String tycam_mail() {
    return tycam_mail;
  }

  @Override
  public String toString() {
    // Null fields print as the text null through string concatenation, so a site with no name
    // shows name=null.
    return "Site{"
        + "_id=" + _id + ", "
        + "user=" + user + ", "
        + "address=" + address + ", "
        + "name=" + name + ", "
        + "password=" + password + ", "
        + "selected=" + selected + ", "
        + "longitude=" + longitude + ", "
        + "latitude=" + latitude + ", "
        + "timezone=" + timezone + ", "
        + "summerOffset=" + summerOffset + ", "
        + "tydom_migration=" + tydom_migration + ", "
        + "preference_migration=" + preference_migration + ", "
        + "home_refresh=" + home_refresh + ", "
        + "general_thermic=" + general_thermic + ", "
        + "tycam_mail=" + tycam_mail
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Site) {
      Site that = (Site) o;
      // The longs compare by ==, address by equals, and each nullable field by a ternary: null on
      // this side matches only null on the other side, and otherwise the field's own equals
      // decides.
      return this._id == that._id()
          && (this.user == that.user())
          && (this.address.equals(that.address()))
          && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
          && ((this.password == null) ? (that.password() == null) : this.password.equals(that.password()))
          && ((this.selected == null) ? (that.selected() == null) : this.selected.equals(that.selected()))
          && ((this.longitude == null) ? (that.longitude() == null) : this.longitude.equals(that.longitude()))
          && ((this.latitude == null) ? (that.latitude() == null) : this.latitude.equals(that.latitude()))
          && ((this.timezone == null) ? (that.timezone() == null) : this.timezone.equals(that.timezone()))
          && ((this.summerOffset == null) ? (that.summerOffset() == null) : this.summerOffset.equals(that.summerOffset()))
          && ((this.tydom_migration == null) ? (that.tydom_migration() == null) : this.tydom_migration.equals(that.tydom_migration()))
          && ((this.preference_migration == null) ? (that.preference_migration() == null) : this.preference_migration.equals(that.preference_migration()))
          && ((this.home_refresh == null) ? (that.home_refresh() == null) : this.home_refresh.equals(that.home_refresh()))
          && ((this.general_thermic == null) ? (that.general_thermic() == null) : this.general_thermic.equals(that.general_thermic()))
          && ((this.tycam_mail == null) ? (that.tycam_mail() == null) : this.tycam_mail.equals(that.tycam_mail()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field takes one multiply-by-1000003 step, and nullable fields contribute 0 when null.
    // This agrees with equals, since a field that is null on both sides compares equal and hashes
    // the same.
    int h = 1;
    h *= 1000003;
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (user >>> 32) ^ user;
    h *= 1000003;
    h ^= address.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : password.hashCode();
    h *= 1000003;
    // Boolean.hashCode gives 1231 for true and 1237 for false, so selected contributes one of
    // three values: 1231, 1237 or 0 for null.
    h ^= (selected == null) ? 0 : selected.hashCode();
    h *= 1000003;
    // Double.hashCode follows Double.equals, which compares bit patterns, so 0.0 and -0.0 hash and
    // compare as different while NaN matches NaN.
    h ^= (longitude == null) ? 0 : longitude.hashCode();
    h *= 1000003;
    h ^= (latitude == null) ? 0 : latitude.hashCode();
    h *= 1000003;
    // timezone is a Long, and Long.hashCode folds its high and low halves the same way the
    // primitive _id and user are folded above.
    h ^= (timezone == null) ? 0 : timezone.hashCode();
    h *= 1000003;
    h ^= (summerOffset == null) ? 0 : summerOffset.hashCode();
    h *= 1000003;
    h ^= (tydom_migration == null) ? 0 : tydom_migration.hashCode();
    h *= 1000003;
    h ^= (preference_migration == null) ? 0 : preference_migration.hashCode();
    h *= 1000003;
    h ^= (home_refresh == null) ? 0 : home_refresh.hashCode();
    h *= 1000003;
    h ^= (general_thermic == null) ? 0 : general_thermic.hashCode();
    h *= 1000003;
    // tycam_mail is the last field mixed in, with no multiply after it, so its hash lands in h
    // unscaled.
    h ^= (tycam_mail == null) ? 0 : tycam_mail.hashCode();
    return h;
  }

}
