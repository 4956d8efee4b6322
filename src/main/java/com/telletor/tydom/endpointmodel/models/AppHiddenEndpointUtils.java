/*
 * Acts like the unknown endpoint helper but reports its usage as invalid.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;

public class AppHiddenEndpointUtils extends AppUnknownEndpointUtils {

  @Override
  public AppUsage getUsage() {
    return AppUsage.invalid;
  }
}
