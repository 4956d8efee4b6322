/*
 * PPE thermostat with profile rt2012 and data1 fixed at 0x01. It re-parses the uri with its own
 * sub-address rule and maps values like the mesh thermostat. data2 and the new last usage come
 * from the thermostat kind named in the uri.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.endpointmodel.AppUsage;

public class OldDeviceThermicPPE extends OldDevicePPE
{
    public OldDeviceThermicPPE(int idType, String id)
    {
        super(idType, id);

        // Runs after the parent constructor has already parsed the uri, and its results replace
        // the parent's. If segment 6 fails here, _identifiant becomes -1 but _subAddr keeps
        // whatever the parent parsed.
        String[] uriSplit = id.split("/");

        try
        {
            _identifiant = Integer.parseInt(uriSplit[INDICE_IDENTIFIANT]);

            //The sub addr is taken from the last character of the segment
            final String subAddrStr = uriSplit[INDICE_SUB_ID];
            // "L2#4" gives 4 and "12" gives 2, since only one digit is kept. "3?x" ends in 'x', so
            // parseInt throws and _identifiant becomes -1; an empty segment makes substring throw
            // as well.
            _subAddr = Integer.parseInt(subAddrStr.substring(subAddrStr.length() - 1));
        }
        catch (Exception e)
        {
            _identifiant = -1;
        }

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
        try
        {
            if(DeviceUtil.VALUES_TABLE_MESH_THERMIC.containsKey(value))
                return DeviceUtil.VALUES_TABLE_MESH_THERMIC.get(value);
        }
        catch (NumberFormatException e)
        {
            //Nothing to do here : just continue
        }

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
        return 0x00;
    }

    @Override
    public String getNewLastUsage()
    {

        if(getUri().contains("DigitalHeatThermostat"))
            return AppUsage.boiler.name();
        else if(getUri().contains("PilotWireHeatThermostat"))
            return AppUsage.electric.name();

        return "";
    }

    @Override
    public String getProfile()
    {
        return "rt2012";
    }
}
