/*
 * Position-based garage door: the given data becomes the position, and the command is a single
 * "position" pair carrying the current value as text.
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppGarageDoorOnOffShutterEndpointUtils extends AppGarageDoorEndpointUtils {

    public AppGarageDoorOnOffShutterEndpointUtils(NumericData nd) {
        super(nd, true);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        keysValues.add(new Pair(CMD_NAME_POSITION, String.valueOf(getValue())));

        return keysValues;
    }
}
