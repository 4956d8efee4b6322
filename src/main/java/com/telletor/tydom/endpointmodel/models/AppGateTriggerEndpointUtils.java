/*
 * Models a gate that can only be toggled. Whatever its state, the command is always one levelCmd
 * pair with the TOGGLE value.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import java.util.ArrayList;
import java.util.List;

public class AppGateTriggerEndpointUtils extends AppGateEndpointUtils {

    public AppGateTriggerEndpointUtils() {
        // Passes a fixed, read-only percent descriptor, so this gate parses no level metadata.
        super(new NumericData(
                "TOGGLE",
                TydomDeviceMeta.Metadata.Permission.r,
                0.0,
                100.0,
                100.0,
                0.0,
                TydomDeviceMeta.UnitInfoRange.Unit.percent));
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> command = new ArrayList<>();
        command.add(new Pair(CMD_NAME_LEVEL_CMD, CMD_VALUE_TOGGLE) );
        return command;
    }
}
