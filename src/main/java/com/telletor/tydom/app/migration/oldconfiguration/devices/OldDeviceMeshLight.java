/*
 * Mesh light endpoint with profile light. It maps light values through the light table, chooses
 * data1 from the light kind named in the uri, and fixes data2 at 0x00.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshLight extends OldDeviceMesh
{
    public OldDeviceMeshLight(int idType, String id)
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

    // data1 depends on the light type found in the uri
    @Override
    public Integer getData1()
    {
        // The first matching kind wins, so a uri with "LightDimmer" gives 0x11. A uri naming none
        // of the three falls back to the base data1.
        if(getUri().contains("LightSwitch"))
                return 0x01;
        else if(getUri().contains("LightDimmer"))
            return 0x11;
        else if(getUri().contains("LightTrigger"))
            return 0x21;
        return super.getData1();
    }
    @Override
    public Integer getData2()
    {
        return 0x00;
    }

    @Override
    public String getProfile()
    {
        return "light";
    }
}
