/*
 * Builds a dimmer light command: one level pair with the current brightness as its string form,
 * for example "level" and "42.0".
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppLightDimmerEndpointUtils extends AppLightEndpointUtils {


  public AppLightDimmerEndpointUtils(NumericData brightness) {
    super(brightness);
  }

  @Override
  public List<Pair> getKeysValuesCommand() {
    List<Pair> command = new ArrayList<>();
    command.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getBrightness())) );
    return command;
  }
}
