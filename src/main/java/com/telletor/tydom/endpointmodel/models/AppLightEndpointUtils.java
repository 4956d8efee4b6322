/*
 * Keeps a light endpoint's brightness and the list of its light defaults that are set, both
 * refreshed from the endpoint's JSON data. Attaching an endpoint runs update at once. update
 * copies the level value, its validity and the parser's unknown flag into the brightness
 * descriptor given by the subclass, then rebuilds the defaults. Subclasses turn the brightness
 * into commands using the shared key constants.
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

public abstract class AppLightEndpointUtils extends AppEndpointUtils {
  enum LightLevelCommand {
    on("ON"),
    off("OFF"),
    stop("STOP"),
    on_slow("ON_SLOW"),
    off_slow("OFF_SLOW"),
    favorit1("FAVORIT1"),
    favorit2("FAVORIT2"),
    toggle("TOGGLE");
    private String _levelCmd;
    LightLevelCommand(String levelCmd)
    {
      _levelCmd = levelCmd;
    }
  };

  private LightLevelCommand _levelCommand;

  private Logger log = LoggerFactory.getLogger(AppLightEndpointUtils.class);

  private NumericData _brightness;
  private boolean _isTriggerLight = false;
  private List<String> _lightDefaults;
  /**
   * Command keys and the toggle value used by the light subclasses' getKeysValuesCommand.
   */
  protected static String CMD_NAME_LEVEL = "level";
  protected static String CMD_VALUE_TOGGLE = "TOGGLE";
  protected static String CMD_NAME_LEVEL_CMD = "levelCmd";

  public AppLightEndpointUtils(NumericData brightness) {
    this._brightness = brightness;
  }

  @Override
  public void setIEndpoint(IEndpoint endpoint)
  {
    // Sets the base field directly instead of calling the parent setIEndpoint, then reads the data
    // at once.
    super._endpoint = endpoint;
    update(endpoint.getData());
  }

  /**
   * Rebuilds the list on every call, keeping the name of each TydomParser.LightDefault whose
   * boolean is true, so defaults that clear drop out.
   */
  private void getAllDefaultsAndInfos(String data) {
    _lightDefaults = new ArrayList<>();

    for (TydomParser.LightDefault d : TydomParser.LightDefault.values()) {
      if (TydomParser.getBooleanDataValue(data, "name", d._default)) {
        _lightDefaults.add(d._default);
      }
    }
  }

  /**
   * Returns the field itself, which is empty before the first update.
   */
  public List<String> getDefaults() {
    if (_lightDefaults == null) {
      _lightDefaults = new ArrayList<>();
    }
    return _lightDefaults;
  }

  public void setBrightness(double brightness) {
    _brightness.setValue(brightness);

  }

  public double getBrightness() {
    return _brightness.getValue();
  }

  public boolean brightnessIsValid()
  {
    return _brightness.getIsValidValue();
  }

  public boolean brightnessIsUnknown()
  {
    return _brightness.getIsUnknownValue();
  }

  public double getMaxBrightness() {
    return _brightness._max;
  }



  public double getMinBrightness() {
    return _brightness._min;
  }

  public double getStep() {
    return _brightness.getStep();
  }

  public void setLightLevelCommand(LightLevelCommand lightLevelCommand) {
    _levelCommand = lightLevelCommand;
  }

  public LightLevelCommand getLightLevelCommand() {
    return _levelCommand;
  }

  /**
   * Nothing in this class sets the flag back to false.
   */
  public void setIsTriggerLight() {
    _isTriggerLight = true;
  }

  public boolean getIsTriggerLight() {
    return _isTriggerLight;
  }

  @Override
  public AppUsage getUsage() {
    return AppUsage.light;
  }

  // update the value for unknown and valid
  @Override
  public void update(String data) {

    double brightness = TydomParser.getNumericDataValue(data, "name", "level");
    // Must come directly after the level read, because the parser's unknown flag reflects the most
    // recent numeric read.
    boolean isUnknown = TydomParser.isUnknownValue();
    JSONObject jsonLevel = TydomParser.getJsonObjectFromName(data, "level");
    EndpointData level = new EndpointData(jsonLevel);
    _brightness.setValue(brightness);
    _brightness.setIsValidValue(level.isValid());
    _brightness.setIsUnknownValue(isUnknown);

    getAllDefaultsAndInfos(data);
  }
}
