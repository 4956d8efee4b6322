/*
 * Models a thermic-level HVAC endpoint as a stepped index. The metadata gives the allowed levels,
 * and each update sets the range from 0 to the number of those levels minus one, with a step of 1.
 * The command sends the current thermic level's name under the thermicLevel key.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomDeviceMeta;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppHvacLevelUtils extends AppHvacEndpointUtils {

  private Logger log = LoggerFactory.getLogger(AppHvacLevelUtils.class);

  /**
   * Each update overwrites this descriptor's range and step, so only its name, permission and unit
   * are kept from here.
   */
  private NumericData _level = new NumericData(
      "", TydomDeviceMeta.Metadata.Permission.rw, 0.0,0.0,0.0,0.0,TydomDeviceMeta.UnitInfoRange.Unit.degC);
  private ArrayList<HvacThermicLevelState> _availableLevels
      = new ArrayList<>();

  public AppHvacLevelUtils(String data)
  {
    super(data);
    getAvailableStates(data);
    this.setType(HvacType.thermicLevel);
  }

  // we need to update first to get thermicLevel info that is used in getKeysValuesCommand()
  @Override
  public void setIEndpoint(IEndpoint endpoint) {
    super.setIEndpoint(endpoint);
    update(endpoint.getData());
  }

  public void setMinValue(double val) {
    _level._min = val;
  }

  public double getMinValue() {
    return _level.getMin();
  }

  public void setMaxValue(double val) {
    _level._max = val;
  }

  public double getMaxValue() {
    return _level.getMax();
  }

  public void setStep(double f) {
    _level.setStep(f);
  }

  public double getStep() {
    return _level.getStep();
  }

  public void update(String data) {
    super.update(data);
    this.setMinValue(0);
    // Example: allowed levels STOP, ECO and COMFORT give a range of 0 to 2, and no allowed levels
    // give a maximum of -1.
    this.setMaxValue(_availableLevels.size()-1);
    this.setThermicLevelState(getThermicLevelState());
    this.setStep(1);
  }

  /**
   * List of states authorized for this equipment
   */
  private void getAvailableStates(String data) {
    ArrayList<String> result = TydomParser.getEnumStringMetadata(data, "name", "thermicLevel");
    if(result != null){
      for(int i=0; i< result.size(); i++)
      {
        String state = result.get(i);
        if(!state.equals("MEDIO") && !state.equals("MODERATO")){
          _availableLevels.add(HvacThermicLevelState.valueOf(state));
        }
      }
    }
  }

  @Override
  public List<Pair> getKeysValuesCommand() {
    List<Pair> command = new ArrayList<>();
    command.add(new Pair(CMD_NAME_THERMIC_LEVEL,
        getThermicLevelState().name()));
    return command;
  }

  public boolean valueIsValid()
  {
    // A level that update could not recognise is stored as NOT_USED and so counts as invalid here.
    return _thermicLevel != null && _thermicLevel !=  HvacThermicLevelState.NOT_USED;
  }

  public boolean valueIsUnknown()
  {
    return _thermicLevel == null;
  }

}
