/*
 * Thermal system entry that adds no behaviour to OldDevice.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceThermalSystem extends OldDevice
{
    public OldDeviceThermalSystem(int idType, String id)
    {
        super(idType, id);
    }
}
