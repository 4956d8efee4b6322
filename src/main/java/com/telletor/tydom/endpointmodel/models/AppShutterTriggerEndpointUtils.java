/*
 * Shutter that is only toggled: its position is read-only and its command carries no position.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Shutter trigger endpoint.
 */
public class AppShutterTriggerEndpointUtils extends AppShutterEndpointUtils {

    /**
     * Instantiates a new Shutter trigger endpoint.
     */
    public AppShutterTriggerEndpointUtils() {
        // Read-only percent position from 0 to 100 with a step of 100, so only 0 and 100 fit; it
        // starts at 100.
        super(new NumericData(CMD_VALUE_TOGGLE, TydomDeviceMeta.Metadata.Permission.r, 0.0, 100.0, 100.0, 100.0, TydomDeviceMeta.UnitInfoRange.Unit.percent));
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        // Always positionCmd=TOGGLE, whatever the current position.
        list_keys_values.add(new Pair(CMD_NAME_POSITION_CMD, CMD_VALUE_TOGGLE));
        return list_keys_values;
    }
}
