/*
 * Mesh repeater whose profile follows its usage instead of a fixed kind.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshRepeater extends OldDeviceMesh
{
    public OldDeviceMeshRepeater(int idType, String id)
    {
        super(idType, id);
    }

    @Override
    public String getProfile()
    {
        // shutter and thermic pass through; any other usage, empty included, gives light. A null
        // usage would make the string switch throw NullPointerException.
        String usageName = getUsage();
        switch(usageName){
            case "shutter":
                return  "shutter";
            case "thermic":
                return  "thermic";
        }
        return "light";
    }
}
