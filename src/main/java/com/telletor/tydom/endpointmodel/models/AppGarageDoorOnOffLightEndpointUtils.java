/*
 * Level-based garage door like the dimmer variant: the data becomes the level, and the command
 * sends "level" with the current value as text.
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppGarageDoorOnOffLightEndpointUtils extends AppGarageDoorEndpointUtils {

    public AppGarageDoorOnOffLightEndpointUtils(NumericData nd) {
        super(nd, false);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        keysValues.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getValue())));

        return keysValues;
    }
}
