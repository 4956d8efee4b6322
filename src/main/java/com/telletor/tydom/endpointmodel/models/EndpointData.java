package com.telletor.tydom.endpointmodel.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent the EndPointData elements
 */
public class EndpointData {

    private String _name = "";

    private boolean _valid = false;

    /**
     * Defaults kept when json is null: empty name, not valid, value 0.
     */
    private Object _value = 0;

    /**
     * Instantiates a new Endpoint data.
     *
     * @param json the json
     */
    public EndpointData(JSONObject json){
        if (json != null){
            try {
                _name = json.getString("name");
                // Valid only for the exact string "upToDate"; any other validity counts as not
                // valid.
                _valid = "upToDate".equals(json.getString("validity"));
                _value = json.get("value");
            } catch (JSONException e) {
                // Fields read before a missing key keep their new values, but the entry is marked
                // not valid; e.g. without "value", name is set and value stays 0.
                _valid = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * Is valid boolean.
     *
     * @return the boolean
     */
    public boolean isValid() {
        return _valid;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public Object getValue() {
        return _value;
    }
}
