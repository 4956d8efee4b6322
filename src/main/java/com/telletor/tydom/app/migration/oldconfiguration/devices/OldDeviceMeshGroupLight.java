/*
 * Light group that turns command words from the light table into their mapped values and leaves
 * other values as they are.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshGroupLight extends OldDeviceGroup
{

    public OldDeviceMeshGroupLight(int idType, String id)
    {
        super(idType, id);
    }

    @Override
    public String getStateName(String sensitiveType)
    {
        if(DeviceUtil.VALUES_TABLE_LIGHT.containsKey(sensitiveType))
            return "levelCmd";
        return "level";
    }

    @Override
    public String getValue(String value)
    {
        try
        {
            if(DeviceUtil.VALUES_TABLE_LIGHT.containsKey(value))
                return DeviceUtil.VALUES_TABLE_LIGHT.get(value);
        }
        catch (NumberFormatException e)
        {
            //Nothing to do here : just return value
        }

        return value;
    }
}
