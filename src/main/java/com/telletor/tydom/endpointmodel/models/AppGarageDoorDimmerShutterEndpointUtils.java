/*
 * Position-based garage door: the given data becomes the position. The command sends "position"
 * with the current value as text, so 30.0 gives "30.0".
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppGarageDoorDimmerShutterEndpointUtils extends AppGarageDoorEndpointUtils {

    public AppGarageDoorDimmerShutterEndpointUtils(NumericData nd) {
        super(nd, true);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        keysValues.add(new Pair(CMD_NAME_POSITION, String.valueOf(getValue())));

        return keysValues;
    }
}
