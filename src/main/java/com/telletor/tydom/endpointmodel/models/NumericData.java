package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Numeric entry with range, step, current value and unit; its type is always numeric.
 */
public class NumericData extends Data {

    private Logger log = LoggerFactory.getLogger(NumericData.class);

    /**
     * Public fields; the shutter and other endpoint classes read _min and _max directly, so the
     * getters are not the only access.
     */
    public double _min;

    public double _max;

    public double _step;

    public double _value;

    /**
     * Both flags start false and are set independently, so a value can be marked valid and unknown
     * at once.
     */
    public boolean _isValidValue;

    public boolean _isUnknownValue;

    public TydomDeviceMeta.UnitInfoRange.Unit _unit;

    public NumericData(String name, TydomDeviceMeta.Metadata.Permission permission, double min, double max, double step, double value, TydomDeviceMeta.UnitInfoRange.Unit unit) {
        super(name, permission, TydomDeviceMeta.IUnitInfo.Type.numeric);
        _min = min;
        _max = max;
        _step = step;
        _value = value;
        _unit = unit;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public double getValue() {
        return _value;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(double value) {
        // No clamping to _min, _max or _step; any double is stored as given.
        _value = value;
    }

    /**
     * Sets the isValidValue boolean : True is data value can be displayed, false in other case
     *
     * @param validity the validity of value (validity for read and write)
     */
    public void setIsValidValue(boolean validity) {
        this._isValidValue = validity;
    }

    /**
     * Gets the isUnknownValue boolean : True is data has Unknown value
     *
     * @return the isUnknownValue
     */
    public boolean getIsUnknownValue() {
        return this._isUnknownValue;
    }

    /**
     * Sets the isUnknownValue boolean : True is data has Unknown value, False in other case
     *
     * @param value the value
     */
    public void setIsUnknownValue(boolean value) {
        this._isUnknownValue = value;
    }

    /**
     * Gets the isValidValue boolean : True is data value can be displayed, false in other case
     *
     * @return the isValidValue
     */
    public boolean getIsValidValue() {
        return this._isValidValue;
    }


    /**
     * Gets unit.
     *
     * @return the unit value
     */
    public TydomDeviceMeta.UnitInfoRange.Unit getUnit() {
        return _unit;
    }

    /**
     * Sets unit.
     *
     * @param value the value
     */
    public void setUnit(TydomDeviceMeta.UnitInfoRange.Unit value) {
        _unit = value;
    }

    /**
     * Gets min.
     *
     * @return the min
     */
    public double getMin() {
        return _min;
    }

    /**
     * Sets min.
     *
     * @param value the value
     */
    public void setMin(double value) {
        _min = value;
    }

    /**
     * Gets max.
     *
     * @return the max
     */
    public double getMax() {
        return _max;
    }

    /**
     * Sets max.
     *
     * @param value the value
     */
    public void setMax(double value) {
        _max = value;
    }

    /**
     * Gets step.
     *
     * @return the step
     */
    public double getStep() {
        return _step;
    }

    /**
     * Sets step.
     *
     * @param value the value
     */
    public void setStep(double value) {
        _step = value;
    }


    @Override
    public void setName(String name) {
        // Only delegates; the name can still change after construction.
        super.setName(name);
    }
}
