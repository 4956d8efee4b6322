package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Others endpoint.
 */
public abstract class AppOtherEndpointUtils extends AppEndpointUtils {

    /**
     * The Cmd name level command.
     */
    protected static String CMD_NAME_LEVEL_CMD = "levelCmd";
    /**
     * The Cmd name level.
     */
    protected static String CMD_NAME_LEVEL = "level";
    /**
     * The Cmd value toggle.
     */
    protected static String CMD_VALUE_TOGGLE = "TOGGLE";

    private Logger log = LoggerFactory.getLogger(AppOtherEndpointUtils.class);

    private NumericData _level;

    /**
     * Set once by setIsTriggerOther and never cleared; a new instance starts false.
     */
    private boolean _isTriggerOther = false;

    /**
     * Null until the first update; getDefaults hands out an empty list in that case.
     */
    private List<String> _otherDefaults;

    /**
     * Instantiates a new Others endpoint.
     *
     * @param level the level
     */
    public AppOtherEndpointUtils(NumericData level) {
        _level = level;
    }

    @Override
    public void setIEndpoint(IEndpoint iep){
        _endpoint = iep;
        // Parses the data at once, so level, validity and defaults match the endpoint as soon as
        // it is attached; iep must not be null.
        update(_endpoint.getData());
    }

    private void getAllDefaultsAndInfos(String data) {
        // A fresh list on each update, so a default missing from the new data is dropped instead
        // of lingering from the last one.
        _otherDefaults = new ArrayList<>();
        for (TydomParser.OtherDefault d : TydomParser.OtherDefault.values()) {
            // An OtherDefault name is kept only when the data holds it as true.
            if (TydomParser.getBooleanDataValue(data, "name", d._default)) {
                _otherDefaults.add(d._default);
            }
        }
    }

    /**
     * Gets defaults.
     *
     * @return the defaults
     */
    public List<String> getDefaults() {
        // Returns the live list; the next update replaces it with a new one, so a reference held
        // by a caller stops following updates.
        if (_otherDefaults == null)
            _otherDefaults = new ArrayList<>();

        return _otherDefaults;
    }

    /**
     * Sets level.
     *
     * @param level the level
     */
    public void setLevel(double level) {
        _level.setValue(level);
    }

    /**
     * Gets level.
     *
     * @return the level
     */
    public double getLevel() {
        return _level.getValue();
    }

    /**
     * Level is valid boolean.
     *
     * @return the boolean
     */
    public boolean levelIsValid() {
        return _level.getIsValidValue();
    }

    /**
     * Level is unknown boolean.
     *
     * @return the boolean
     */
    public boolean levelIsUnknown() {
        return _level.getIsUnknownValue();
    }

    /**
     * Gets max level.
     *
     * @return the max level
     */
    public double getMaxLevel() {
        return _level._max;
    }

    /**
     * Gets min level.
     *
     * @return the min level
     */
    public double getMinLevel() {
        return _level._min;
    }

    /**
     * Gets step.
     *
     * @return the step
     */
    public double getStep() {
        return _level.getStep();
    }

    /**
     * set if is trigger other.
     */
    public void setIsTriggerOther() {
        this._isTriggerOther = true;
    }

    /**
     * Gets if is trigger other.
     *
     * @return the boolean
     */
    public boolean getIsTriggerOther() {
        return this._isTriggerOther;
    }

    @Override
    public AppUsage getUsage() {
        return AppUsage.others;
    }

    @Override
    public void update(String data) {
        double newLevel = TydomParser.getNumericDataValue(data, "name", CMD_NAME_LEVEL);

        // Kept straight after the level lookup and ahead of any other TydomParser call, since it
        // takes no argument and can only reflect earlier parser calls.
        boolean levelUnknownValue = TydomParser.isUnknownValue();

        JSONObject json = TydomParser.getJsonObjectFromName(data, CMD_NAME_LEVEL);
        EndpointData edpLevel = new EndpointData(json);

        // Value, validity and unknown flag are replaced together on every update; validity is true
        // only when the level entry says "upToDate".
        _level.setValue(newLevel);
        _level.setIsValidValue(edpLevel.isValid());
        _level.setIsUnknownValue(levelUnknownValue);

        getAllDefaultsAndInfos(data);
    }
}
