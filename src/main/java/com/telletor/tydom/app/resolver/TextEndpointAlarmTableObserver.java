/*
 * Text observer that follows the first endpoint whose first usage is alarm on the selected site;
 * the base class queries that endpoint and reports it under NOTIF_NEW_TEXT_ALARM.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;

import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;

import java.util.List;

public class TextEndpointAlarmTableObserver extends TextEndpointTableObserver {

  public TextEndpointAlarmTableObserver(ContentResolver contentResolver, IResolverCallback callback) {
    super(contentResolver, callback, NOTIF_NEW_TEXT_ALARM);
  }

  @Override
  protected void setOutTemperatureEndpoint() {
    // Reset to -1 first, so that with no selected site or no alarm endpoint the base query uses -1
    // ids rather than stale ones from a previous start.
    _deviceId = -1;
    _endpointId = -1;
    Site.WithUser site = _siteManager.getSelectedSite();
    if (site != null) {
      List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.alarm.name());

      // Only the first endpoint is taken, in the order the manager returns them.
      if (endpoints.size() != 0) {
        Endpoint.WithUser e = endpoints.get(0);
        _deviceId = e.device_id();
        _endpointId = e.endpoint()
            .endpoint_id();
      }
    }

    _log.debug("Text Observer Alarm {} / {}", _deviceId, _endpointId);
  }
}
