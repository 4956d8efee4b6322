/*
 * Reports the conso usage and stores the endpoint through the parent's setIEndpoint; update does
 * nothing, so no state is parsed from the endpoint's data.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConsoEndpointUtils extends AppEndpointUtils {
  private Logger log = LoggerFactory.getLogger(AppConsoEndpointUtils.class);

  @Override
  public AppUsage getUsage() {
    return AppUsage.conso;
  }

  @Override
  public void setIEndpoint(IEndpoint endpoint) {
    super.setIEndpoint(endpoint);
    update(endpoint.getData());
  }

  @Override
  public void update(String data) {
    // Nothing to do
  }
}
