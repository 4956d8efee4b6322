/*
 * Gate whose command is a single "level" pair at index 0, holding the current level as text, so
 * 0.0 gives "0.0".
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

public class AppGateDimmerEndpointUtils extends AppGateEndpointUtils {

    public AppGateDimmerEndpointUtils(NumericData nd) {
        super(nd);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        keysValues.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getLevel())));

        return keysValues;
    }
}
