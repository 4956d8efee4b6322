/*
 * Mesh light that keeps its parent's value mapping and data bytes. It reports klineDetect as the
 * new usage and klineDoor as the new last usage.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.endpointmodel.AppUsage;

public class OldDeviceMeshPOD  extends OldDeviceMeshLight
{

    public OldDeviceMeshPOD(int idType, String id)
    {
        super(idType, id);
    }

    @Override
    public String getNewUsage()
    {
        return AppUsage.klineDetect.name();
    }

    @Override
    public String getNewLastUsage()
    {
        return AppUsage.klineDoor.name();
    }

    @Override
    public String getProfile()
    {
        return "light";
    }
}
