/*
 * PPE sensor fixed to the outdoor sensor type; everything else comes from OldDeviceSensorPPE.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceOutdoorSensor extends OldDeviceSensorPPE
{
    public OldDeviceOutdoorSensor(int idType, String id)
    {
        super(idType, id, SENSOR_TYPE_OUTDOOR);

    }

}
