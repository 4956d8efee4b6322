package com.telletor.tydom.endpointmodel.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Others on off endpoint.
 */
public class AppOtherOnOffEndpointUtils extends AppOtherEndpointUtils {

    /**
     * Instantiates a new Others on off endpoint.
     *
     * @param level the level
     */
    public AppOtherOnOffEndpointUtils(NumericData level) {
        super(level);
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        // Sends the current level as a decimal string, e.g. a level of 100 goes out as "100.0".
        list_keys_values.add(new Pair(CMD_NAME_LEVEL, String.valueOf(getLevel())));
        return list_keys_values;
    }
}
