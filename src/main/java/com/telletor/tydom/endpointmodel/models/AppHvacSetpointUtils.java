/*
 * Models a setpoint HVAC endpoint around a setpoint descriptor from the metadata and the
 * temperature descriptor kept by the parent. Attaching an endpoint that has data runs update,
 * which refreshes the parent's state and then the setpoint value. The command sends that value, or
 * a STOP thermic level when the value is below the descriptor's minimum.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

  public class AppHvacSetpointUtils extends AppHvacEndpointUtils {

  private Logger log = LoggerFactory.getLogger(AppHvacSetpointUtils.class);

    private NumericData _setPointData;

    public AppHvacSetpointUtils(String data) {
      super(data);
      _setPointData = TydomParser.getNumericMetadata(data, "name", "setpoint");
      this.setType(HvacType.setpoint);
    }

    @Override
    public void setIEndpoint(IEndpoint endpoint) {
      // Stores the endpoint without calling the parent setIEndpoint. The defaults that call would
      // load still come from the parent update, which runs only when the endpoint has data.
      _endpoint = endpoint;
      if (endpoint.getData() != null)
      {
        update(endpoint.getData());
      }
    }

    public void setSetpoint(double value) {
        _setPointData.setValue(value);
    }

    public double getSetpoint() {
        return _setPointData._value;
    }

    public double getMinValue() {
        return _setPointData.getMin();
    }

    public double getMaxValue() {
        return _setPointData.getMax();
    }

    public void setStep(double f) {
        _setPointData.setStep(f);
    }

    public double getStep() {
        return _setPointData.getStep();
    }

    public void setUnit(TydomDeviceMeta.UnitInfoRange.Unit unit) {
        _setPointData.setUnit(unit);
    }

    public void setName(String name) {
        _setPointData.setName(name);
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
      List<Pair> command = new ArrayList<>();
      String name;
      String value;
      double setpoint = getSetpoint();
      // Example: with a minimum of 10, a setpoint of 7 sends ("thermicLevel", "STOP") and 21.5
      // sends ("setpoint", "21.5").
      if (setpoint < _setPointData.getMin()) {
        name = AppHvacEndpointUtils.CMD_NAME_THERMIC_LEVEL;
        value = HvacThermicLevelState.STOP.toString();
      } else {
        name = CMD_NAME_SETPOINT;
        value = String.valueOf(setpoint);
      }
      command.add(new Pair(name, value));
      return command;
    }

    @Override
    public void update(String data) {
      super.update(data);
      double setpoint = TydomParser.getNumericDataValue(data, "name", "setpoint");
      _setPointData.setValue(setpoint);
    }

  public void setTemperature(NumericData _temperature) {
    this._temperature = _temperature;
  }

  public double getTemperature()
  {
    // Without a temperature descriptor, this returns the smallest positive double rather than a
    // reading.
    return (_temperature == null)? Double.MIN_VALUE: _temperature.getValue();
  }

  @Override
  public boolean valueIsValid()
  {
    // Both checks return false when the metadata had no temperature entry, so such an endpoint is
    // neither valid nor unknown.
    return this._temperature != null && this._temperature.getIsValidValue();
  }

  @Override
  public boolean valueIsUnknown()
  {
    return this._temperature != null && this._temperature.getIsUnknownValue();
  }
}
