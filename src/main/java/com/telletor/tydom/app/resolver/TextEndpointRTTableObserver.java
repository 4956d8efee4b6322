/*
 * Text observer for the selected site that picks, among endpoints whose first usage is hvac, the
 * first one the factory turns into an AppOutTemperatureEndpointUtils, and hands its device and
 * endpoint ids to the base query, which reports under NOTIF_NEW_TEXT_RT.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;

import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;

import java.util.List;

public class TextEndpointRTTableObserver extends TextEndpointTableObserver {

  public TextEndpointRTTableObserver(ContentResolver contentResolver, IResolverCallback callback) {
    super(contentResolver, callback, NOTIF_NEW_TEXT_RT);
  }

  @Override
  protected void setOutTemperatureEndpoint() {
    // The ids stay -1 when there is no selected site or no matching endpoint.
    _deviceId = -1;
    _endpointId = -1;
    Site.WithUser site = _siteManager.getSelectedSite();
    if (site != null) {
      List<Endpoint.WithUser> endpoints = _endpointManager.getEndpointsListByFirstUsage(site.site(), AppUsage.hvac.name());

      AppEndpointFactory endpointFactory = new AppEndpointFactory();
      // Only the first outdoor temperature endpoint is used
      for (Endpoint.WithUser e : endpoints) {
        if (endpointFactory.getAppEndpoint(e) instanceof AppOutTemperatureEndpointUtils) {
          AppOutTemperatureEndpointUtils endpoint = (AppOutTemperatureEndpointUtils) endpointFactory.getAppEndpoint(e);
          if (endpoint != null) {
            _deviceId = e.device_id();
            _endpointId = e.endpoint()
              .endpoint_id();
          }
          // The break sits outside the null check, so the first match ends the search whether or
          // not the ids were set.
          break;
        }
      }
    }

    _log.debug("Text Observer RT {} / {}", _deviceId, _endpointId);
  }
}
