/*
 * Builds an on/off light command the same way as the dimmer: one level pair that carries
 * String.valueOf of the current brightness.
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppLightOnOffEndpointUtils extends AppLightEndpointUtils {

  public AppLightOnOffEndpointUtils(NumericData brightness) {
    super(brightness);
  }

  @Override
  public List<Pair> getKeysValuesCommand() {
    List<Pair> command = new ArrayList<>();
    command.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getBrightness())) );
    return command;
  }
}
