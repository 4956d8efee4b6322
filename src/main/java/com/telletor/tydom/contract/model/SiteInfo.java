/*
 * Supplies the factory and row mapper that turn site-info rows into SiteInfo objects. The Creator
 * forwards its thirty-three values positionally to AutoValue_SiteInfo, so the argument order here
 * must match that constructor's parameter order. The values cover identity, labels, address lines,
 * online state, a run of port numbers and two gateway flags. SELECT_ALL_MAPPER uses this factory
 * for select_all results.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

public abstract class SiteInfo implements SiteInfoModel {
  public static final Factory<SiteInfo> FACTORY = new Factory<>(new Creator<SiteInfo>() {
    // _id, uid, reachable and every port are primitives and therefore always present, while the
    // remaining flags and text fields accept null.
    @Override public SiteInfo create(long _id, long uid, @Nullable String label, @Nullable String reference, @Nullable String domain, @Nullable Boolean active, @Nullable Boolean online, boolean reachable, @Nullable String creation_date, @Nullable String protocol_version, @Nullable String serial_number, @Nullable String brand, @Nullable String model, @Nullable String country, @Nullable String zip_code, @Nullable String city, @Nullable String line1, @Nullable String line2, @Nullable String line3, long https_port, long tpwd_port, long xpl_port, long http_port, long tls_port, long bind_port, long dynupnp_port, long eibpa_port, long eibis_port, long cbus_port, long hgw_port, long tunrem_port, @Nullable Boolean gw_claimed, @Nullable Boolean gw_coded) {
      return new AutoValue_SiteInfo(
          _id,
          uid,
          label,
          reference,
          domain,
          active,
          online,
          reachable,
          creation_date,
          protocol_version,
          serial_number,
          brand,
          model,
          country,
          zip_code,
          city,
          line1,
          line2,
          line3,
          https_port,
          tpwd_port,
          xpl_port,
          http_port,
          tls_port,
          bind_port,
          dynupnp_port,
          eibpa_port,
          eibis_port,
          cbus_port,
          hgw_port,
          tunrem_port,
          gw_claimed,
          gw_coded
      );
    }
  });
  public static final RowMapper<SiteInfo> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
