/*
 * Builds the command for an on/off gate: one level pair that carries the inherited getLevel()
 * value as a string.
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppGateOnOffEndpointUtils extends AppGateEndpointUtils {

    public AppGateOnOffEndpointUtils(NumericData level) {
        super(level);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> command = new ArrayList<>();
        command.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getLevel())));
        return command;
    }
}
