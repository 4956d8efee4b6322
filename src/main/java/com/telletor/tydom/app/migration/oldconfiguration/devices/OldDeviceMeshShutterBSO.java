/*
 * Mesh shutter with fixed data bytes 0x11 and 0x01, so the shutter kind in the uri no longer
 * affects data1.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshShutterBSO extends OldDeviceMeshShutter
{

    public OldDeviceMeshShutterBSO(int idType, String id)
    {
        super(idType, id);
    }

    @Override
    public Integer getData1()
    {
        return  0x11;
    }
    @Override
    public Integer getData2()
    {
        return 0x01;
    }
}
