/*
 * Mesh shutter endpoint with profile shutter. It maps commands through the shutter table and
 * inverts numeric positions around 100. data1 comes from the shutter kind named in the uri and
 * data2 is fixed at 0x00. getDatas supplies a fixed JSON array of default states, and the
 * ActivHome and BSO variants extend this class.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

public class OldDeviceMeshShutter extends OldDeviceMesh
{
    public OldDeviceMeshShutter(int idType, String id)
    {
        super(idType, id);

    }

    @Override
    public String getStateName(String sensitiveType)
    {
        // Table keys are commands and go to positionCmd; other values go to position.
        if(DeviceUtil.VALUES_TABLE_SHUTTER.containsKey(sensitiveType))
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
            //Nothing to do here : just continue
        }

        try
        {
            value = String.valueOf((100 - Integer.valueOf(value)));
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
        // The first matching kind wins: ShutterSwitch gives 0x01, ShutterPositioner 0x11 and
        // ShutterTrigger 0x21. Any other uri falls back to the base data1.
        if(getUri().contains("ShutterSwitch"))
            return 0x01;
        else if(getUri().contains("ShutterPositioner"))
            return 0x11;
        else if(getUri().contains("ShutterTrigger"))
            return 0x21;
        return super.getData1();
    }
    @Override
    public Integer getData2()
    {
        return 0x00;
    }


    /**
     * Returns JSON array text of nine named states, with position at 100 and every other value
     * false. Each state is marked expired except onFavPos, which is marked error.
     */
    public String getDatas()
    {
        return "[{\"name\":\"position\",\"validity\":\"expired\",\"value\":100}," +
                "{\"name\":\"upDefect\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"downDefect\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"obstacleDefect\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"thermicDefect\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"intrusion\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"battDefect\",\"validity\":\"expired\",\"value\":false}," +
                "{\"name\":\"onFavPos\",\"validity\":\"error\",\"value\":false}," +
                "{\"name\":\"authorization\",\"validity\":\"expired\",\"value\":false}]";

    }
    @Override
    public String getProfile()
    {
        return "shutter";
    }
}
