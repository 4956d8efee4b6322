/*
 * Mesh thermostat with profile thermic. Values map through the mesh thermic table or are halved as
 * numbers. data1 is fixed at 0x01, while data2 and the new last usage come from the thermostat
 * kind named in the uri.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.endpointmodel.AppUsage;

public class OldDeviceMeshThermic extends OldDeviceMesh
{
    public OldDeviceMeshThermic(int idType, String id)
    {
        super(idType, id);

    }

    @Override
    public String getStateName(String sensitiveType)
    {
        if(DeviceUtil.VALUES_TABLE_MESH_THERMIC.containsKey(sensitiveType))
            return "thermicLevel";
        return "setpoint";
    }

    @Override
    public String getValue(String value)
    {
        if(DeviceUtil.VALUES_TABLE_MESH_THERMIC.containsKey(value))
            return DeviceUtil.VALUES_TABLE_MESH_THERMIC.get(value);

        try
        {
            value = String.valueOf(Double.valueOf(value)/2);
        }
        catch (NumberFormatException number)
        {
            //Nothing to do here : just return value
        }


        return value;
    }

    @Override
    public Integer getData1()
    {

        return 0x01;
    }
    @Override
    public Integer getData2()
    {
        if(getUri().contains("DigitalHeatThermostat"))
                return 0x01;
        else if(getUri().contains("DigitalCoolThermostat"))
            return 0x02;
        else if(getUri().contains("DigitalReversibleThermostat"))
            return 0x03;
        else if(getUri().contains("PilotWireHeatThermostat"))
            return 0x05;
        return super.getData2();
    }

    @Override
    public String getNewLastUsage()
    {
        if(getUri().contains("DigitalHeatThermostat"))
            return AppUsage.boiler.name();
        else if(getUri().contains("DigitalCoolThermostat"))
            return AppUsage.boiler.name();
        else if(getUri().contains("DigitalReversibleThermostat"))
            return AppUsage.boiler.name();
        else if(getUri().contains("PilotWireHeatThermostat"))
            return AppUsage.electric.name();
        return "";
    }

    @Override
    public String getProfile()
    {
        return "thermic";
    }
}
