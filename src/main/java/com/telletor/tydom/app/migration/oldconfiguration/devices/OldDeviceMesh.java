/*
 * Base for mesh devices whose uri holds a network number and a slot number in its '/' segments.
 * The constructor parses both and stores -1 for any that is missing or not an integer.
 * getAccessJson writes them under access.addr beside the common access data, then
 * setInfoDataSection adds the bytes from getData1 and getData2, which subclasses override.
 */
package com.telletor.tydom.app.migration.oldconfiguration.devices;

import org.json.JSONException;
import org.json.JSONObject;

public class OldDeviceMesh extends OldDevice
{
    /**
     * Indexes into the uri split on '/'; for "a/b/5/12", network is 5 and slot is 12.
     */
    private static final int INDICE_SLOT = 3;
    private static final int INDICE_NETWORK = 2;
    private int _network = -1;
    private int _slot = -1;

    public OldDeviceMesh(int idType, String id)
    {
        super(idType,id);

        String[] uriSplit = id.split("/");

        try
        {
            _network = Integer.parseInt(uriSplit[INDICE_NETWORK]);
        }
        catch (Exception e)
        {
            _network = -1;
        }

        // Separate try blocks, so a bad slot segment does not discard a network that parsed
        // correctly.
        try
        {
            _slot = Integer.parseInt(uriSplit[INDICE_SLOT]);
        }
        catch (Exception e)
        {
            _slot = -1;
        }

    }

    public int getNetwork()
    {
        return _network;
    }

    public int getSlot()
    {
        return _slot;
    }

    @Override
    public JSONObject getAccessJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", getId());

            JSONObject jsonAccess = getCommonAccess();
            JSONObject jsonAddr = new JSONObject();
            jsonAddr.put("net", getNetwork());
            jsonAddr.put("slot", getSlot());
            jsonAccess.put("addr", jsonAddr);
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
    public String getProtocol()
    {
        return "X3D";
    }



    @Override
    public String getProtocolType()
    {
        return "x3d_rm";
    }
}
