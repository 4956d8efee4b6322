/*
 * Virtual device entry that adds no behaviour to OldDevice.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceVirtual extends OldDevice
{
    public OldDeviceVirtual(int idType, String id)
    {
        super(idType, id);
    }
}
