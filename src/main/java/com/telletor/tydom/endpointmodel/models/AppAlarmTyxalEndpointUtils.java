/*
 * Tyxal alarm model that adds four part states and two more defect flags on top of the base alarm
 * parsing. It also builds JSON command payloads for the whole alarm, for a single part and for
 * event acknowledgement. setIEndpoint attaches an endpoint and parses its data at once, so the
 * getters reflect that data right after attachment.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAlarmTyxalEndpointUtils extends AppAlarmEndpointUtils {

    private static Logger log = LoggerFactory.getLogger(AppAlarmTyxalEndpointUtils.class);

    private PartState[] _partStateArray;
    private boolean  _systAlarmDefect;
    private boolean _unitInternalDefect;

    public AppAlarmTyxalEndpointUtils() {
        super();
        // Four slots, one per part; each stays null until update runs with non-null data.
        _partStateArray = new PartState[4];
    }

    @Override
    public void setIEndpoint(IEndpoint iEndpoint) {
        super.setIEndpoint(iEndpoint);
        update(iEndpoint.getData());
        updateCData(iEndpoint.getCData());
    }

    @Override
    public void update(String data)
    {
        // Null data leaves every field as it was, including the base class fields.
        if (data == null) {
            return;
        }

        super.update(data);

        _partStateArray[0] = getPartState(data, 1);
        _partStateArray[1] = getPartState(data, 2);
        _partStateArray[2] = getPartState(data, 3);
        _partStateArray[3] = getPartState(data, 4);

        _systAlarmDefect = getBooleanValue(data,"systAlarmDefect");
        _unitInternalDefect = getBooleanValue(data,"unitInternalDefect");
    }

    public void updateCData(String cData) {
    }

    /**
     * part is 1-based: 1 to 4 map to slots 0 to 3, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public PartState getPartState(int part)
    {
        return _partStateArray[part-1];
    }

    public boolean isSystAlarmDefect() {
        return _systAlarmDefect;
    }

    public boolean isUnitInternalDefect() {
        return _unitInternalDefect;
    }

    private PartState getPartState(String data, int i)
    {
        PartState partState = PartState.UNKNOWN;

        JSONObject jo = null;

        // Numbers outside 1 to 4 match no case, leave jo null and give UNKNOWN.
        switch (i) {
            case 1:
                jo = TydomParser.getJsonObjectFromName(data, "part1State");
                break;
            case 2:
                jo = TydomParser.getJsonObjectFromName(data, "part2State");
                break;
            case 3:
                jo = TydomParser.getJsonObjectFromName(data, "part3State");
                break;
            case 4:
                jo = TydomParser.getJsonObjectFromName(data, "part4State");
                break;
        }

        if (jo == null) {
            return partState;
        }

        EndpointData partStateData = new EndpointData(jo);

        if (partStateData.getValue() == null) {
            return partState;
        }

        // Unrecognised names, e.g. "on" in lower case, become UNKNOWN through
        // PartState.getPartState.
        partState =PartState.getPartState((String)partStateData.getValue());

        return partState;
    }

    public static String getAlarmCmdParameter(CmdParam newValue)
    {
        try {
            // Produces a one-element JSON array holding an object with name alarmCmd and the given
            // value; on a JSON error it logs and returns null.
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("name", "alarmCmd");

            cmdObject.put("value", newValue);

            JSONArray ja = new JSONArray();
            ja.put(cmdObject);

            return ja.toString();
        } catch (JSONException e) {
            log.error("Impossible to get alarm command parameter");
            return null;
        }
    }

    public static Pair<String, String> getPartCmdParameter(CmdParam value, int part) {
        try {
            JSONObject cmdObject = new JSONObject();
            // Unlike the other builders, the payload is a bare object rather than an array, and
            // its name goes in the pair's first element as partCmd.
            cmdObject.put("value", value);
            cmdObject.put("part", part);

            return new Pair<String, String>("partCmd", cmdObject.toString());
        } catch (JSONException e) {
            log.error("Impossible to get partial command parameter");
        }
        // Only reached after a JSON error, so the payload half is null.
        return new Pair<String, String>("partCmd", null);
    }

    public static String getAckEventCmdParameter(CmdParam value) {
        try {
            // Same shape as getAlarmCmdParameter, but named ackEventCmd.
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("name", "ackEventCmd");

            cmdObject.put("value", value);

            JSONArray ja = new JSONArray();
            ja.put(cmdObject);

            return ja.toString();
        } catch (JSONException e) {
            log.error("Impossible to get alarm command parameter");
            return null;
        }
    }

    public enum PartState {
        UNUSED,
        ON,
        OFF,
        UNKNOWN;

        public static PartState getPartState(String value) {
            try {
                return valueOf(value);
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }
}
