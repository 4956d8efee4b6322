/*
 * Thermic group whose type comes from the uri: level for GroupThermicLevel, setpoint for
 * GroupThermicSetpoint, and empty otherwise. Values are mapped through the mesh thermic table or
 * halved as numbers, and a group flagged as the all-group reports itself invalid.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import com.telletor.tydom.app.group.EndpointType;

public class OldDeviceMeshGroupThermic extends OldDeviceGroup
{
    /**
     * Stays empty for GroupThermic and GroupThermicSwitch uris.
     */
    private String _type = "";

    public OldDeviceMeshGroupThermic(int idType, String id)
    {
        super(idType, id);
        // contains is checked against the whole uri, so the kind may appear in any segment.
        if(id.contains("GroupThermicLevel"))
            _type = EndpointType.level.toString();
        else if(id.contains("GroupThermicSetpoint"))
            _type = EndpointType.setpoint.toString();

    }

    @Override
    public String getStateName(String state)
    {
        // Table keys go to thermicLevel; any other value, such as a number, goes to setpoint.
        if(DeviceUtil.VALUES_TABLE_MESH_THERMIC.containsKey(state))
            return "thermicLevel";
        return "setpoint";
    }

    @Override
    public boolean isValid()
    {
        // A thermic "all" group is not considered as valid
        return !isAllGroup();
    }

    @Override
    public String getValue(String value)
    {
        if(DeviceUtil.VALUES_TABLE_MESH_THERMIC.containsKey(value))
            return DeviceUtil.VALUES_TABLE_MESH_THERMIC.get(value);

        try
        {
            /* Stored value is in half degrees */
            value = String.valueOf(Double.valueOf(value)/2);
        }
        catch (NumberFormatException number)
        {
            //Nothing to do here : just return value
        }


        return value;
    }

    @Override
    public String getType()
    {
        return _type;
    }
}
