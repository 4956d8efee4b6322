/*
 * Shutter driven by an exact position. Its command carries only the position, formatted by
 * String.valueOf, e.g. 50 gives "50.0".
 */
package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Shutter dimmer endpoint.
 */
public class AppShutterDimmerEndpointUtils extends AppShutterEndpointUtils {

    public AppShutterDimmerEndpointUtils(NumericData position) {
        super(position);
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        list_keys_values.add(new Pair(CMD_NAME_POSITION, String.valueOf(getPosition())));
        return list_keys_values;
    }
}
