/*
 * Mesh shutter that changes only the new last usage, to klineActiveHome; value mapping and data
 * bytes come from the shutter.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.endpointmodel.AppUsage;

public class OldDeviceMeshShutterActivHome extends OldDeviceMeshShutter {

    public OldDeviceMeshShutterActivHome(int idType, String id) {
        super(idType, id);
    }

    @Override
    public String getNewLastUsage()
    {
        return AppUsage.klineActiveHome.name();
    }
}
