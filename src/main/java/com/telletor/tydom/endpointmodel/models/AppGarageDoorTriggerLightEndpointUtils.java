/*
 * Toggle garage door built with its own level data named "TOGGLE", in level mode. Its command
 * ignores the stored level and sends the fixed levelCmd pair, while updates still read "level"
 * from endpoint JSON.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import java.util.ArrayList;
import java.util.List;

public class AppGarageDoorTriggerLightEndpointUtils extends AppGarageDoorEndpointUtils {

    /*
     * porte de garage à bascule : la commande envoie levelCmd = 'TOGGLE'
     */

    public AppGarageDoorTriggerLightEndpointUtils() {
        super(new NumericData("TOGGLE", TydomDeviceMeta.Metadata.Permission.r, 0.0, 100.0, 100.0, 0.0,
                TydomDeviceMeta.UnitInfoRange.Unit.percent), false);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        keysValues.add(new Pair(CMD_NAME_LEVEL_CMD, CMD_VALUE_TOGGLE));

        return keysValues;
    }

}
