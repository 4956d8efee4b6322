/*
 * Light trigger that always sends TOGGLE under levelCmd, whatever value it is given. Its data1 is
 * fixed at 0x21 instead of being read from the uri.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshTriggerLight extends OldDeviceMeshLight
{

    public OldDeviceMeshTriggerLight(int idType, String id)
    {
        super(idType, id);

    }

    @Override
    public Integer getData1()
    {
        return 0x21;
    }

    @Override
    public String getProfile()
    {
        return "light";
    }

    @Override
    public String getStateName(String sensitiveType)
    {
        //Value is always TOGGLE so always levelCmd
        return "levelCmd";
    }

    @Override
    public String getValue(String value)
    {
        //Always TOGGLE

        return "TOGGLE";
    }


}
