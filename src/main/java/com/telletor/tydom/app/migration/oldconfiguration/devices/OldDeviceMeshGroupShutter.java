/*
 * Shutter group that maps commands through the shutter table and inverts numeric positions around
 * 100.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshGroupShutter extends OldDeviceGroup
{
    public OldDeviceMeshGroupShutter(int idType, String id)
    {
        super(idType, id);

    }

    @Override
    public String getStateName(String state)
    {
        if(DeviceUtil.VALUES_TABLE_SHUTTER.containsKey(state))
            return "positionCmd";
        return "position";
    }

    @Override
    public String getValue(String value)
    {
        try
        {
            if(DeviceUtil.VALUES_TABLE_SHUTTER.containsKey(value))
                return DeviceUtil.VALUES_TABLE_SHUTTER.get(value);
        }
        catch (NumberFormatException e)
        {
            //NOTHING TO DO HERE : JUST CONTINUE
        }


        try
        {
            value = String.valueOf((100 - Integer.valueOf(value)));
        }
        catch (NumberFormatException number)
        {
            //NOTHING TO DO HERE : JUST RETURN VALUE
        }

        return value;
    }
}
