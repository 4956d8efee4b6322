/*
 * Room entry from the old configuration that adds no behaviour to OldDevice.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceRoom extends OldDevice
{
    private int _position;

    public OldDeviceRoom(int idType, String id)
    {
        super(idType, id);
    }
}
