/*
 * Holds an outdoor temperature read from an endpoint's data, and its range read from the
 * endpoint's metadata, both under the "outTemperature" key. Binding an endpoint reads the value,
 * then the bounds.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;

public class AppOutTemperatureEndpointUtils extends AppHiddenEndpointUtils {

    public void setIEndpoint(IEndpoint iep){
        super.setIEndpoint(iep);
        // Both update and updateMinMax reset the validity flag, so the one set by updateMinMax is
        // the one that stays.
        update(iep.getData());
        updateMinMax(iep.getMetadata());
    }

    private Double _outTemperature;
    private boolean _outTemperatureIsValid = false;
    private double _minValue;
    private double _maxValue;

    public AppOutTemperatureEndpointUtils() {
        // Until data is read the value is Double.MIN_VALUE, a tiny positive number. After any
        // failed read it is null, so callers must handle both.
        _outTemperature = Double.MIN_VALUE;
        _minValue = Double.MIN_VALUE;
        _maxValue = Double.MAX_VALUE;
    }

    public void update(String newData) {
        try {
            _outTemperature = getDoubleValue(newData, "outTemperature");
        }catch (Exception e){
            _outTemperature = null;
        }

        _outTemperatureIsValid = isValid();
    }

    public void updateMinMax(String newData){
        try {
            // Each bound falls back on its own, so a missing minimum does not stop the maximum
            // from being read.
            _minValue = getDoubleMin(newData, "outTemperature");
        }catch (Exception e){
            _minValue = Double.MIN_VALUE;
        }

        try {
            _maxValue = getDoubleMax(newData, "outTemperature");
        }catch (Exception e){
            _maxValue = Double.MAX_VALUE;
        }

        _outTemperatureIsValid = isValid();
    }

    public Double getOutTemperature() {
        return _outTemperature;
    }

    public void setOutTemperature(Double value) {
        _outTemperature = value;
    }

    public boolean getOutTemperatureValidity() {
        return _outTemperatureIsValid;
    }

    public double getMinValue() {
        return _minValue;
    }

    public double getMaxValue() {
        return _maxValue;
    }

}
