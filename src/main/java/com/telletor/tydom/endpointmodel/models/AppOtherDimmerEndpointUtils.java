/*
 * Builds the command for this dimmer: one pair under the inherited level key, with getLevel() as a
 * string.
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppOtherDimmerEndpointUtils extends AppOtherEndpointUtils {

  public AppOtherDimmerEndpointUtils(NumericData level) {
    super(level);
  }

  @Override
  public List<Pair> getKeysValuesCommand() {
    List<Pair> commands = new ArrayList<>();
    commands.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getLevel())));

    return commands;
  }
}
