package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Shutter on off endpoint.
 */
public class AppShutterOnOffEndpointUtils extends AppShutterEndpointUtils {

    /**
     * Instantiates a new Shutter on off endpoint.
     *
     * @param position the position
     */
    public AppShutterOnOffEndpointUtils(NumericData position) {
        super(position);
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        // Sends the current position as a decimal string, e.g. 0 goes out as "0.0".
        list_keys_values.add(new Pair(CMD_NAME_POSITION, String.valueOf(getPosition())));
        return list_keys_values;
    }
}
