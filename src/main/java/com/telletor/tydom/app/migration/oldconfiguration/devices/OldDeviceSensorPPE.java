/*
 * PPE temperature sensor with data bytes 0x00 and 0x08 and profile temperature. Its sub-address is
 * fixed at 254, so the one parsed from the uri is ignored.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceSensorPPE  extends OldDevicePPE
{
    /**
     * Sensor type values passed to the constructor; OldDeviceOutdoorSensor passes
     * SENSOR_TYPE_OUTDOOR.
     */
    public static final int SENSOR_TYPE_INDOOR = 1;
    public static final int SENSOR_TYPE_OUTDOOR = 0;


    private int _type = 0;

    public OldDeviceSensorPPE(int idType, String id, int type)
    {
        super(idType, id);
        _type = type;

    }


    @Override
    public int getSubAddr()
    {
        //Fixed sub address for sensors
        return 254;
    }

    @Override
    public Integer getData1()
    {
        return 0x00;
    }
    @Override
    public Integer getData2()
    {
        return 0x08;
    }

    @Override
    public String getProfile()
    {
        return "temperature";
    }
}
