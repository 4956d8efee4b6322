/*
 * Holds one immutable snapshot of a site's details: identifiers, product and hardware strings,
 * software and hardware version strings, a set of per-file version counters and a few tri-state
 * flags. The constructor copies its arguments into private final fields, and each accessor returns
 * the stored value unchanged. equals, hashCode and toString all walk the same field list in the
 * same order. As a result, two instances built from the same arguments compare equal and hash
 * alike. The class is package-private, so code outside this package reaches it only through the
 * SiteInfo type it extends.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

/**
 * Final, so no subclass can alter the equality and hashing rules defined below; other code sees
 * only the SiteInfo type.
 */
final class AutoValue_SiteInfo extends SiteInfo {

  /**
   * Row identifier kept as a primitive long, so it is never null and equals compares it with ==.
   */
  private final long _id;

  private final long site_uid;

  private final String product_name;

  private final String mac;

  private final String config;

  /**
   * Boxed Boolean, so it has three distinct states: null, TRUE and FALSE. equals treats null as
   * matching only null, never FALSE.
   */
  private final Boolean bdd_empty;

  private final Boolean x3d_empty;

  /**
   * Primitive flag, unlike the boxed flags around it: it always holds a value and hashes to 1231
   * or 1237.
   */
  private final boolean api_mode;

  private final String main_version_sw;

  private final String main_version_hw;

  private final String main_id;

  private final String main_reference;

  private final String key_version_sw;

  private final String key_version_hw;

  private final String key_version_stack;

  private final String key_reference;

  private final String boot_reference;

  private final String boot_version;

  private final String url_mediation;

  /**
   * The twelve file-version counters from here down to info_mig_file_version are primitive longs.
   * They can never be null, are compared with ==, and each one is folded to 32 bits in hashCode.
   */
  private final long tydom_file_version;

  private final long config_file_version;

  private final long mom_file_version;

  private final long gateway_file_version;

  private final long bdd_file_version;

  private final long collect_file_version;

  private final long groups_file_version;

  private final long mom_api_file_version;

  private final long scenario_file_version;

  private final long site_file_version;

  private final long bdd_mig_file_version;

  private final long info_mig_file_version;

  /**
   * Boxed like bdd_empty, so it may be null; equals, hashCode and toString each handle that case
   * without throwing.
   */
  private final Boolean password_empty;

  private final Boolean update_available;

  AutoValue_SiteInfo(
      long _id,
      long site_uid,
      @Nullable String product_name,
      @Nullable String mac,
      @Nullable String config,
      @Nullable Boolean bdd_empty,
      @Nullable Boolean x3d_empty,
      boolean api_mode,
      @Nullable String main_version_sw,
      @Nullable String main_version_hw,
      @Nullable String main_id,
      @Nullable String main_reference,
      @Nullable String key_version_sw,
      @Nullable String key_version_hw,
      @Nullable String key_version_stack,
      @Nullable String key_reference,
      @Nullable String boot_reference,
      @Nullable String boot_version,
      @Nullable String url_mediation,
      long tydom_file_version,
      long config_file_version,
      long mom_file_version,
      long gateway_file_version,
      long bdd_file_version,
      long collect_file_version,
      long groups_file_version,
      long mom_api_file_version,
      long scenario_file_version,
      long site_file_version,
      long bdd_mig_file_version,
      long info_mig_file_version,
      @Nullable Boolean password_empty,
      @Nullable Boolean update_available) {
    this._id = _id;
    this.site_uid = site_uid;
    this.product_name = product_name;
    this.mac = mac;
    this.config = config;
    this.bdd_empty = bdd_empty;
    this.x3d_empty = x3d_empty;
    this.api_mode = api_mode;
    this.main_version_sw = main_version_sw;
    this.main_version_hw = main_version_hw;
    this.main_id = main_id;
    this.main_reference = main_reference;
    this.key_version_sw = key_version_sw;
    this.key_version_hw = key_version_hw;
    this.key_version_stack = key_version_stack;
    this.key_reference = key_reference;
    this.boot_reference = boot_reference;
    this.boot_version = boot_version;
    this.url_mediation = url_mediation;
    this.tydom_file_version = tydom_file_version;
    this.config_file_version = config_file_version;
    this.mom_file_version = mom_file_version;
    this.gateway_file_version = gateway_file_version;
    this.bdd_file_version = bdd_file_version;
    this.collect_file_version = collect_file_version;
    this.groups_file_version = groups_file_version;
    this.mom_api_file_version = mom_api_file_version;
    this.scenario_file_version = scenario_file_version;
    this.site_file_version = site_file_version;
    this.bdd_mig_file_version = bdd_mig_file_version;
    this.info_mig_file_version = info_mig_file_version;
    this.password_empty = password_empty;
    this.update_available = update_available;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long site_uid() {
    return site_uid;
  }

  /**
   * Accessors return the stored reference itself; since String and Boolean are immutable, callers
   * cannot change this object's state through them.
   */
  @Nullable
  @Override
  public String product_name() {
    return product_name;
  }

  @Nullable
  @Override
  public String mac() {
    return mac;
  }

  @Nullable
  @Override
  public String config() {
    return config;
  }

  @Nullable
  @Override
  public Boolean bdd_empty() {
    return bdd_empty;
  }

  @Nullable
  @Override
  public Boolean x3d_empty() {
    return x3d_empty;
  }

  @Override
  public boolean api_mode() {
    return api_mode;
  }

  @Nullable
  @Override
  public String main_version_sw() {
    return main_version_sw;
  }

  @Nullable
  @Override
  public String main_version_hw() {
    return main_version_hw;
  }

  @Nullable
  @Override
  public String main_id() {
    return main_id;
  }

  @Nullable
  @Override
  public String main_reference() {
    return main_reference;
  }

  @Nullable
  @Override
  public String key_version_sw() {
    return key_version_sw;
  }

  @Nullable
  @Override
  public String key_version_hw() {
    return key_version_hw;
  }

  @Nullable
  @Override
  public String key_version_stack() {
    return key_version_stack;
  }

  @Nullable
  @Override
  public String key_reference() {
    return key_reference;
  }

  @Nullable
  @Override
  public String boot_reference() {
    return boot_reference;
  }

  @Nullable
  @Override
  public String boot_version() {
    return boot_version;
  }

  @Nullable
  @Override
  public String url_mediation() {
    return url_mediation;
  }

  @Override
  public long tydom_file_version() {
    return tydom_file_version;
  }

  @Override
  public long config_file_version() {
    return config_file_version;
  }

  @Override
  public long mom_file_version() {
    return mom_file_version;
  }

  @Override
  public long gateway_file_version() {
    return gateway_file_version;
  }

  @Override
  public long bdd_file_version() {
    return bdd_file_version;
  }

  @Override
  public long collect_file_version() {
    return collect_file_version;
  }

  @Override
  public long groups_file_version() {
    return groups_file_version;
  }

  @Override
  public long mom_api_file_version() {
    return mom_api_file_version;
  }

  @Override
  public long scenario_file_version() {
    return scenario_file_version;
  }

  @Override
  public long site_file_version() {
    return site_file_version;
  }

  @Override
  public long bdd_mig_file_version() {
    return bdd_mig_file_version;
  }

  @Override
  public long info_mig_file_version() {
    return info_mig_file_version;
  }

  @Nullable
  @Override
  public Boolean password_empty() {
    return password_empty;
  }

  @Nullable
  @Override
  public Boolean update_available() {
    return update_available;
  }

  /**
   * Lists every field in declaration order as name=value, and null references print as the text
   * null through string concatenation. Example: _id 5 and a null mac produce output starting
   * SiteInfo{_id=5, site_uid=... and containing mac=null.
   */
  @Override
  public String toString() {
    return "SiteInfo{"
        + "_id=" + _id
        + ", site_uid=" + site_uid
        + ", product_name=" + product_name
        + ", mac=" + mac
        + ", config=" + config
        + ", bdd_empty=" + bdd_empty
        + ", x3d_empty=" + x3d_empty
        + ", api_mode=" + api_mode
        + ", main_version_sw=" + main_version_sw
        + ", main_version_hw=" + main_version_hw
        + ", main_id=" + main_id
        + ", main_reference=" + main_reference
        + ", key_version_sw=" + key_version_sw
        + ", key_version_hw=" + key_version_hw
        + ", key_version_stack=" + key_version_stack
        + ", key_reference=" + key_reference
        + ", boot_reference=" + boot_reference
        + ", boot_version=" + boot_version
        + ", url_mediation=" + url_mediation
        + ", tydom_file_version=" + tydom_file_version
        + ", config_file_version=" + config_file_version
        + ", mom_file_version=" + mom_file_version
        + ", gateway_file_version=" + gateway_file_version
        + ", bdd_file_version=" + bdd_file_version
        + ", collect_file_version=" + collect_file_version
        + ", groups_file_version=" + groups_file_version
        + ", mom_api_file_version=" + mom_api_file_version
        + ", scenario_file_version=" + scenario_file_version
        + ", site_file_version=" + site_file_version
        + ", bdd_mig_file_version=" + bdd_mig_file_version
        + ", info_mig_file_version=" + info_mig_file_version
        + ", password_empty=" + password_empty
        + ", update_available=" + update_available
        + "}";
  }

  /**
   * Accepts any SiteInfo, not only this class, and reads the other side through its accessors. So
   * another SiteInfo implementation holding the same values compares equal.
   */
  @Override
  public boolean equals(Object o) {
    // Identity short-cut: the same instance is equal without checking any field.
    if (o == this) {
      return true;
    }
    // Null and non-SiteInfo arguments fail instanceof and fall through to false.
    if (o instanceof SiteInfo) {
      SiteInfo that = (SiteInfo) o;
      // Primitives compare with ==. Each nullable field matches when both sides are null, or when
      // this side's equals accepts the other, so a null on only one side never matches. The &&
      // chain stops at the first mismatch. A new field must be added both here and in hashCode, or
      // equal objects could hash differently.
      return (this._id == that._id())
           && (this.site_uid == that.site_uid())
           && ((this.product_name == null) ? (that.product_name() == null) : this.product_name.equals(that.product_name()))
           && ((this.mac == null) ? (that.mac() == null) : this.mac.equals(that.mac()))
           && ((this.config == null) ? (that.config() == null) : this.config.equals(that.config()))
           && ((this.bdd_empty == null) ? (that.bdd_empty() == null) : this.bdd_empty.equals(that.bdd_empty()))
           && ((this.x3d_empty == null) ? (that.x3d_empty() == null) : this.x3d_empty.equals(that.x3d_empty()))
           && (this.api_mode == that.api_mode())
           && ((this.main_version_sw == null) ? (that.main_version_sw() == null) : this.main_version_sw.equals(that.main_version_sw()))
           && ((this.main_version_hw == null) ? (that.main_version_hw() == null) : this.main_version_hw.equals(that.main_version_hw()))
           && ((this.main_id == null) ? (that.main_id() == null) : this.main_id.equals(that.main_id()))
           && ((this.main_reference == null) ? (that.main_reference() == null) : this.main_reference.equals(that.main_reference()))
           && ((this.key_version_sw == null) ? (that.key_version_sw() == null) : this.key_version_sw.equals(that.key_version_sw()))
           && ((this.key_version_hw == null) ? (that.key_version_hw() == null) : this.key_version_hw.equals(that.key_version_hw()))
           && ((this.key_version_stack == null) ? (that.key_version_stack() == null) : this.key_version_stack.equals(that.key_version_stack()))
           && ((this.key_reference == null) ? (that.key_reference() == null) : this.key_reference.equals(that.key_reference()))
           && ((this.boot_reference == null) ? (that.boot_reference() == null) : this.boot_reference.equals(that.boot_reference()))
           && ((this.boot_version == null) ? (that.boot_version() == null) : this.boot_version.equals(that.boot_version()))
           && ((this.url_mediation == null) ? (that.url_mediation() == null) : this.url_mediation.equals(that.url_mediation()))
           && (this.tydom_file_version == that.tydom_file_version())
           && (this.config_file_version == that.config_file_version())
           && (this.mom_file_version == that.mom_file_version())
           && (this.gateway_file_version == that.gateway_file_version())
           && (this.bdd_file_version == that.bdd_file_version())
           && (this.collect_file_version == that.collect_file_version())
           && (this.groups_file_version == that.groups_file_version())
           && (this.mom_api_file_version == that.mom_api_file_version())
           && (this.scenario_file_version == that.scenario_file_version())
           && (this.site_file_version == that.site_file_version())
           && (this.bdd_mig_file_version == that.bdd_mig_file_version())
           && (this.info_mig_file_version == that.info_mig_file_version())
           && ((this.password_empty == null) ? (that.password_empty() == null) : this.password_empty.equals(that.password_empty()))
           && ((this.update_available == null) ? (that.update_available() == null) : this.update_available.equals(that.update_available()));
    }
    return false;
  }

  /**
   * Starts at 1 and, for each field in the same order as equals, multiplies by 1000003 and then
   * XORs in that field's hash; int overflow wraps around as Java defines it. Worked first step: h
   * = 1 * 1000003 = 1000003. With _id = 5 the folded value is (5 >>> 32) ^ 5 = 5, so h becomes
   * 1000003 ^ 5 = 1000006.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A long is folded by XORing its upper 32 bits into its lower 32. The compound ^= then narrows
    // the result to int, keeping the low 32 bits, which is the same folding Long.hashCode uses.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= (site_uid >>> 32) ^ site_uid;
    h *= 1000003;
    // Null references contribute 0, consistent with equals treating two nulls as equal.
    h ^= (product_name == null) ? 0 : product_name.hashCode();
    h *= 1000003;
    h ^= (mac == null) ? 0 : mac.hashCode();
    h *= 1000003;
    h ^= (config == null) ? 0 : config.hashCode();
    h *= 1000003;
    h ^= (bdd_empty == null) ? 0 : bdd_empty.hashCode();
    h *= 1000003;
    h ^= (x3d_empty == null) ? 0 : x3d_empty.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the primitive
    // flag hashes exactly like its boxed form.
    h ^= api_mode ? 1231 : 1237;
    h *= 1000003;
    h ^= (main_version_sw == null) ? 0 : main_version_sw.hashCode();
    h *= 1000003;
    h ^= (main_version_hw == null) ? 0 : main_version_hw.hashCode();
    h *= 1000003;
    h ^= (main_id == null) ? 0 : main_id.hashCode();
    h *= 1000003;
    h ^= (main_reference == null) ? 0 : main_reference.hashCode();
    h *= 1000003;
    h ^= (key_version_sw == null) ? 0 : key_version_sw.hashCode();
    h *= 1000003;
    h ^= (key_version_hw == null) ? 0 : key_version_hw.hashCode();
    h *= 1000003;
    h ^= (key_version_stack == null) ? 0 : key_version_stack.hashCode();
    h *= 1000003;
    h ^= (key_reference == null) ? 0 : key_reference.hashCode();
    h *= 1000003;
    h ^= (boot_reference == null) ? 0 : boot_reference.hashCode();
    h *= 1000003;
    h ^= (boot_version == null) ? 0 : boot_version.hashCode();
    h *= 1000003;
    h ^= (url_mediation == null) ? 0 : url_mediation.hashCode();
    h *= 1000003;
    h ^= (tydom_file_version >>> 32) ^ tydom_file_version;
    h *= 1000003;
    h ^= (config_file_version >>> 32) ^ config_file_version;
    h *= 1000003;
    h ^= (mom_file_version >>> 32) ^ mom_file_version;
    h *= 1000003;
    h ^= (gateway_file_version >>> 32) ^ gateway_file_version;
    h *= 1000003;
    h ^= (bdd_file_version >>> 32) ^ bdd_file_version;
    h *= 1000003;
    h ^= (collect_file_version >>> 32) ^ collect_file_version;
    h *= 1000003;
    h ^= (groups_file_version >>> 32) ^ groups_file_version;
    h *= 1000003;
    h ^= (mom_api_file_version >>> 32) ^ mom_api_file_version;
    h *= 1000003;
    h ^= (scenario_file_version >>> 32) ^ scenario_file_version;
    h *= 1000003;
    h ^= (site_file_version >>> 32) ^ site_file_version;
    h *= 1000003;
    h ^= (bdd_mig_file_version >>> 32) ^ bdd_mig_file_version;
    h *= 1000003;
    h ^= (info_mig_file_version >>> 32) ^ info_mig_file_version;
    h *= 1000003;
    h ^= (password_empty == null) ? 0 : password_empty.hashCode();
    h *= 1000003;
    h ^= (update_available == null) ? 0 : update_available.hashCode();
    return h;
  }

}
