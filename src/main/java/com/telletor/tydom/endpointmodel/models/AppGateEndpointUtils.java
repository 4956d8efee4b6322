/*
 * Holds a gate's level and active defaults, with the NumericData passed in serving as the level.
 * Attaching an endpoint runs update on its data at once, which refreshes the level's value,
 * validity and unknown flags from the "level" JSON entry and then rebuilds the default list. The
 * accessors read that same object, and subclasses supply the command pairs.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppGateEndpointUtils extends AppEndpointUtils {

    protected static String CMD_NAME_LEVEL = "level";
    protected static String CMD_NAME_LEVEL_CMD = "levelCmd";
    protected static String CMD_VALUE_TOGGLE = "TOGGLE";
    private Logger log = LoggerFactory.getLogger(AppGateEndpointUtils.class);

    private boolean _isTriggerGate = false;
    private List<String> _gateDefaults;
    private NumericData _level;

    public AppGateEndpointUtils(NumericData nd) {
        this._level = nd;
    }

    @Override
    public void setIEndpoint(IEndpoint endpoint) {
        super.setIEndpoint(endpoint);
        // The endpoint must be non-null, since its data is parsed right after it is stored.
        update(endpoint.getData());
    }

    /**
     * recherche les defaults d'un portail
     */
    private void getAllDefaultsAndInfos(String data) {
        // Rebuilt on each call from the GateDefault names that getBooleanDataValue reports true.
        this._gateDefaults = new ArrayList<String>();
        for (TydomParser.GateDefault defaultsList : TydomParser.GateDefault.values()) {
            if (TydomParser.getBooleanDataValue(data, "name", defaultsList._default))
                _gateDefaults.add(defaultsList._default);
        }
    }

    /**
     * récupère la liste des défaults pour un portail
     */
    public List<String> getDefaults() {
        // Returns an empty list before the first update, never null.
        if (null == _gateDefaults)
            _gateDefaults = new ArrayList<String>();
        return _gateDefaults;
    }

    public void setLevel(double level) {
        _level.setValue(level);
    }

    public double getLevel() {
        return _level.getValue();
    }

    public boolean levelIsValid() {
        return _level.getIsValidValue();
    }

    public boolean levelIsUnknown() {
        return _level.getIsUnknownValue();
    }

    public double getMaxLevel() {
        return _level._max;
    }

    public double getMinLevel() {
        return _level._min;
    }

    public double getStep() {
        return _level.getStep();
    }

    /**
     * Only sets the flag; nothing here clears it.
     */
    public void setIsTriggerGate() {
        _isTriggerGate = true;
    }

    public boolean getIsTriggerGate() {
        return _isTriggerGate;
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.gate;
    }

    @Override
    public void update(String data) {

        double val = TydomParser.getNumericDataValue(data, "name", "level");
        // isUnknownValue takes no argument, so it reports on parser state from the
        // getNumericDataValue call just above. Keep the two calls adjacent and in this order.
        boolean isUnknown = TydomParser.isUnknownValue();
        JSONObject result = TydomParser.getJsonObjectFromName(data, "level");

        // Validity comes from this EndpointData, while the unknown flag comes from the parser.
        EndpointData endpointData = new EndpointData(result);

        _level.setValue(val);
        _level.setIsValidValue(endpointData.isValid());
        _level.setIsUnknownValue(isUnknown);

        getAllDefaultsAndInfos(data);
    }

}
