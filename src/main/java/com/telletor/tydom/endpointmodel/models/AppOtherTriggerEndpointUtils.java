/*
 * Output that is only ever toggled: its level is read-only and the command it builds ignores the
 * level.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Others trigger endpoint.
 */
public class AppOtherTriggerEndpointUtils extends AppOtherEndpointUtils {

    /**
     * Instantiates a new Others trigger endpoint.
     */
    public AppOtherTriggerEndpointUtils() {
        // Read-only percent level from 0 to 100 with a step of 100, so only 0 and 100 fit; it
        // starts at 0.
        super(new NumericData(CMD_VALUE_TOGGLE, TydomDeviceMeta.Metadata.Permission.r, 0.0, 100.0, 100.0, 0.0, TydomDeviceMeta.UnitInfoRange.Unit.percent));
    }

    @Override
    public List<Pair> getKeysValuesCommand(){
        List<Pair> list_keys_values = new ArrayList<>();
        list_keys_values.add(new Pair(CMD_NAME_LEVEL_CMD, CMD_VALUE_TOGGLE));
        return list_keys_values;
    }
}
