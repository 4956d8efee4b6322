/*
 * Holds a garage door's numeric state and defaults, read from endpoint JSON. A protocol flag
 * chosen in the constructor decides whether the single NumericData passed in serves as the
 * "position" (shutter protocol) or the "level". The value, validity, range and step accessors and
 * update all use that same object. Attaching an endpoint runs update on its data at once, which
 * refreshes the chosen field's value, validity and unknown flags, then rebuilds the default list
 * and the intrusion flag. Subclasses supply the command pairs.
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

public abstract class AppGarageDoorEndpointUtils extends AppEndpointUtils {

    protected static String CMD_NAME_LEVEL = "level";
    protected static String CMD_NAME_LEVEL_CMD = "levelCmd";
    protected static String CMD_NAME_POSITION = "position";
    protected static String CMD_VALUE_TOGGLE = "TOGGLE";
    private Logger log = LoggerFactory.getLogger(AppGarageDoorEndpointUtils.class);

    private boolean _isTriggerGarageDoor = false;
    private boolean _isShutterProtocol = false;
    private boolean _intrusion;
    private List<String> _garageDoorDefaults;
    private NumericData _level;
    private NumericData _position;

    /**
     * Only the chosen field is assigned and the other stays null, so the accessors rely on
     * _isShutterProtocol matching the choice made here.
     */
    public AppGarageDoorEndpointUtils(NumericData nd, boolean isShutterProtocol) {
        this._isShutterProtocol = isShutterProtocol;

        if (_isShutterProtocol) {
            this._position = nd;
        }
        else {
            this._level = nd;
        }
    }

    @Override
    public void setIEndpoint(IEndpoint endpoint) {
        super.setIEndpoint(endpoint);
        // update runs on the endpoint's data right away, so the endpoint must be non-null, and its
        // data is parsed as soon as it is attached.
        update(endpoint.getData());
    }

    /**
     * recherche les defaults et les infos d'une porte de garage
     */
    private void getAllDefaultsAndInfos(String data) {
        // Rebuilt from scratch on each call. A GarageDoorDefault name is kept when
        // getBooleanDataValue reports it true, and intrusion is read the same way from its own
        // entry.
        this._garageDoorDefaults = new ArrayList<String>();
        for (TydomParser.GarageDoorDefault defaultsList : TydomParser.GarageDoorDefault.values()) {
            if (TydomParser.getBooleanDataValue(data, "name", defaultsList._default))
                _garageDoorDefaults.add(defaultsList._default);
        }
        this._intrusion = TydomParser.getBooleanDataValue(data, "name", "intrusion");
    }

    /**
     * récupère la liste des défaults pour une porte de garage
     */
    public List<String> getDefaults() {
        // Returns an empty list before any update, never null. The next update replaces it with a
        // new list.
        if (null == _garageDoorDefaults)
            _garageDoorDefaults = new ArrayList<String>();
        return _garageDoorDefaults;
    }

    public boolean getIntrusion() {
        return _intrusion;
    }

    /**
     * Writes the value into the position or level data, as the protocol flag selects.
     */
    public void setValue(double level) {
        if (_isShutterProtocol) {
            _position.setValue(level);
        }
        else {
            _level.setValue(level);
        }
    }

    public double getValue() {
        double value = 0;

        if (_isShutterProtocol) {
            value = _position.getValue();
        }
        else {
            value = _level.getValue();
        }

        return value;
    }

    public boolean valueIsValid() {
        boolean value = false;

        if (_isShutterProtocol) {
            value = _position.getIsValidValue();
        }
        else {
            value = _level.getIsValidValue();
        }

        return value;
    }

    public boolean valueIsUnknown() {
        boolean value = false;

        if (_isShutterProtocol) {
            value = _position.getIsUnknownValue();
        }
        else {
            value = _level.getIsUnknownValue();
        }

        return value;
    }

    /**
     * The range bounds come straight from the selected data's _min and _max fields.
     */
    public double getMaxLevel() {
        double value = 0;

        if (_isShutterProtocol) {
            value = _position._max;
        }
        else {
            value = _level._max;
        }

        return value;
    }

    public double getMinLevel() {
        double value = 0;

        if (_isShutterProtocol) {
            value = _position._min;
        }
        else {
            value = _level._min;
        }

        return value;
    }

    public double getStep() {
        double step = 0;

        if (_isShutterProtocol) {
            step = _position.getStep();
        }
        else {
            step = _level.getStep();
        }

        return step;
    }

    /**
     * Only sets the flag to true; nothing here clears it.
     */
    public void setIsTriggerGarageDoor() {
        _isTriggerGarageDoor = true;
    }

    public boolean getIsTriggerGarageDoor() {
        return _isTriggerGarageDoor;
    }

    public void setIsShutterProtocol() {
        _isShutterProtocol = true;
    }

    public boolean getIsShutterProtocol() {
        return _isShutterProtocol;
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.garage_door;
    }

    @Override
    public void update(String data) {

        log.debug("[update] Update with data {}", data);

        if (_isShutterProtocol) {

            // isUnknownValue takes no argument, so it reports on parser state from the
            // getNumericDataValue call just before it. Keep the two calls adjacent and in this
            // order.
            double val = TydomParser.getNumericDataValue(data, "name", "position");
            boolean isUnknown = TydomParser.isUnknownValue();
            // The same "position" object is fetched again to build EndpointData, whose validity
            // feeds setIsValidValue.
            JSONObject result = TydomParser.getJsonObjectFromName(data, "position");

            EndpointData endpointData = new EndpointData(result);

            _position.setValue(val);
            _position.setIsValidValue(endpointData.isValid());
            _position.setIsUnknownValue(isUnknown);

        }
        else {

            // Same sequence as the position branch, keyed on "level" instead.
            double val = TydomParser.getNumericDataValue(data, "name", "level");
            boolean isUnknown = TydomParser.isUnknownValue();
            JSONObject result = TydomParser.getJsonObjectFromName(data, "level");

            EndpointData endpointData = new EndpointData(result);

            _level.setValue(val);
            _level.setIsValidValue(endpointData.isValid());
            _level.setIsUnknownValue(isUnknown);
        }

        // récupération des defaults et infos
        getAllDefaultsAndInfos(data);
    }

}
