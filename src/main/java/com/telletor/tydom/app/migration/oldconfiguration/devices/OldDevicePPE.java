/*
 * Base for PPE devices, reported as protocol X3D with type x3d_pped. The constructor reads a
 * numeric identifier from uri segment 6 and a sub-address from segment 7. getAccessJson splits the
 * identifier into three hex bytes under access.addr, puts the sub-address beside them, then adds
 * the bytes from getData1 and getData2. Values pass through unchanged here; subclasses override
 * the sub-address, data bytes and value mapping.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import org.json.JSONException;
import org.json.JSONObject;

public class OldDevicePPE  extends OldDevice
{
    /**
     * Indexes into the uri split on '/'.
     */
    protected static final int INDICE_IDENTIFIANT = 6;
    protected static final int INDICE_SUB_ID = 7;
    /**
     * -1 means the identifier or sub-address could not be parsed.
     */
    protected long _identifiant = -1;
    protected int _subAddr = -1;

    public OldDevicePPE(int idType, String id)
    {
        super(idType,id);

        String[] uriSplit = id.split("/");

        try
        {
            // parseInt limits the identifier to int range even though the field is a long; a
            // larger number throws and leads to -1.
            _identifiant = Integer.parseInt(uriSplit[INDICE_IDENTIFIANT]);

            // Anything after '?' is dropped: "L2#4?x=1" becomes "L2#4" and then sub-address 4,
            // while "3" gives 3.
            String[] split = uriSplit[INDICE_SUB_ID].split("\\?");
            //Sometimes the sub addr has this format => L2#4. The sub Addr is 4 in this case
            if(split[0].contains("#"))
                _subAddr = Integer.parseInt(split[0].split("#")[1]);
            else
                _subAddr = Integer.parseInt(split[0]);
        }
        catch (Exception e)
        {
            // After any failure _subAddr is still -1, and _identifiant is forced back to -1 even
            // if segment 6 parsed.
            _identifiant = -1;
        }

    }


    @Override
    public long getIdentifiant()
    {
        return _identifiant;
    }

    public int getSubAddr()
    {
        return _subAddr;
    }

    @Override
    public Integer getData1()
    {
        return 0x01;
    }

    @Override
    public Integer getData2()
    {
        return 0x00;
    }

    @Override
    public JSONObject getAccessJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", getId());


            JSONObject jsonAddr = new JSONObject();
            JSONObject jsonAccess = getCommonAccess();

            // Only the low 24 bits are written; for 74565 (0x012345) this gives MSB "0x01", ISB
            // "0x23" and LSB "0x45", and an identifier of -1 gives "0xFF" for all three.
            jsonAddr.put("MSB", String.format("0x%02X", ((_identifiant >> 16) & 0xFF)));
            jsonAddr.put("ISB", String.format("0x%02X", ((_identifiant >> 8) & 0xFF)));
            jsonAddr.put("LSB", String.format("0x%02X", (_identifiant & 0xFF)));
            jsonAccess.put("addr", jsonAddr);
            // Calls getSubAddr rather than the field, so an override such as the sensor's fixed
            // 254 is what gets written.
            jsonAccess.put("subAddr", getSubAddr());
            json.put("access", jsonAccess);

            setInfoDataSection(json, getData1(), getData2());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public String getProfile()
    {
        return "rt2012";
    }

    @Override
    public String getProtocol()
    {
        return "X3D";
    }

    @Override
    public String getValue(String value)
    {
        return value;
    }

    @Override
    public String getProtocolType()
    {
        return "x3d_pped";
    }
}
