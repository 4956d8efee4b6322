/*
 * Pairs a Site with its SiteUser as one immutable value and rejects a null for either part at
 * construction. equals and hashCode delegate to the two parts' own methods, so two pairs match
 * only when both the site and the user match.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

final class AutoValue_Site_WithUser extends Site.WithUser {

  private final Site site;

  private final SiteUser site_user;

  AutoValue_Site_WithUser(
      Site site,
      SiteUser site_user) {
    // Checked before assignment, so a null never reaches the fields; site is checked first, and
    // each message names the missing argument.
    if (site == null) {
      throw new NullPointerException("Null site");
    }
    this.site = site;
    if (site_user == null) {
      throw new NullPointerException("Null site_user");
    }
    this.site_user = site_user;
  }

  @NonNull
  @Override
  public Site site() {
    return site;
  }

  @NonNull
  @Override
  public SiteUser site_user() {
    return site_user;
  }

  @Override
  public String toString() {
    return "WithUser{"
        + "site=" + site
        + ", site_user=" + site_user
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Site.WithUser) {
      Site.WithUser that = (Site.WithUser) o;
      // No null checks are needed here, because the constructor guarantees both fields are set.
      return (this.site.equals(that.site()))
           && (this.site_user.equals(that.site_user()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= site.hashCode();
    h *= 1000003;
    h ^= site_user.hashCode();
    return h;
  }

}
