/*
 * Holds the shared state of a heating or cooling endpoint and fills it from the endpoint's JSON.
 * The constructor reads the metadata for the allowed authorization and mode bit masks and for the
 * temperature descriptor. setIEndpoint and each later update read the live data: the thermic
 * level, the temperature's validity flags, the current authorization and the equipment default
 * flags. The setpoint and thermic-level subclasses override the temperature and validity
 * accessors, whose base versions return fixed values. They build their commands from the state
 * kept here. The two JSON helpers format single-value requests.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AppHvacEndpointUtils extends AppEndpointUtils {

  /**
   * HVAC Mode available values
   */
  public enum HvacMode {
    NORMAL("NORMAL"),
    STOP("STOP"),
    ANTI_FROST("ANTI_FROST");
    private String _mode;
    HvacMode(String mode)
    {
      _mode = mode;
    }
  };

  /**
   * == HvacAuthorization is a "string" limited to a set of values.
   *
   * Possible values are :
   *  - "STOP"
   *  - "HEATING"
   *  - "COOLING"
   */
  public enum HvacAuthorization {
    STOP("STOP"),
    HEATING("HEATING"),
    COOLING("COOLING");
    private String _authorization;
    HvacAuthorization(String authorization)
    {
      _authorization = authorization;
    }
  };

  /**
   * == HvacThermicLevelState
   * Thermic level states; any unrecognised value maps to NOT_USED.
   */
  public enum HvacThermicLevelState {
    STOP("STOP"),
    ANTI_FROST("ANTI_FROST"),
    ECO("ECO"),
    COMFORT("COMFORT"),
    AUTO("AUTO"),
    MEDIO("MEDIO"),
    MODERATO("MODERATO"),
    NOT_USED("NOT_USED");

    private String _level;

    HvacThermicLevelState(String level)
    {
      _level = level;
    }

    /**
     * Matching is exact and case-sensitive against the constant names. A null input also lands in
     * the catch, because valueOf throws for it. For example, "ECO" gives ECO, while "eco" or null
     * gives NOT_USED.
     */
    public static HvacThermicLevelState getLevel(String level)
    {
      HvacThermicLevelState states;
      try
      {
        states = HvacThermicLevelState.valueOf(level);
      }
      catch(Exception e)
      {
      states = HvacThermicLevelState.NOT_USED;
      }

      return states;
    }
  };

  /**
   * This enumeration is used to know if the endpoint belongs to thermicLevel or setpoint
   */
  public enum HvacType {
    setpoint("SETPOINT"),
    thermicLevel("THERMICLEVEL");
    private String _hvacType;
    HvacType(String hvacType)
    {
      _hvacType = hvacType;
    }
  }

  /**
   * Names of the equipment default flags that were true in the last data read. The list is rebuilt
   * from scratch on each read and is null until the first one.
   */
  private List<String> _thermicDefaults;
  /**
   * Last thermic level set by update. It is null until then, which the level subclass reports as
   * unknown.
   */
  protected HvacThermicLevelState _thermicLevel;
  private boolean _issue_open;
  private boolean _anti_frost;
  private boolean _absence;

  // flags for the availability of the values
  public static final int HVACMODE_STOP = 1;
  public static final int HVACMODE_NORMAL = 2;
  public static final int HVACMODE_ANTIFROST = 4;
  /**
   * Bit mask of the modes listed in the metadata. Each mode is a distinct power of two, so they
   * combine with OR; for example, STOP and ANTI_FROST give 1 | 4 = 5.
   */
  private int _modeFlags;

  /**
   * Authorization bits are powers of two like the mode bits, so an allowed set is their OR; for
   * example, HEATING and COOLING give 2 | 4 = 6.
   */
  public static final int HVACAUTHORIZATION_STOP = 1;
  public static final int HVACAUTHORIZATION_HEATING = 2;
  public static final int HVACAUTHORIZATION_COOLING = 4;

  // Helpful to check mode and authorization
  private int _authorizationFlags;
  /**
   * Single current authorization bit from the latest data, or 0 when the value matched none of the
   * three names.
   */
  private int _authorization;
  /**
   * Written only through setMode; neither the constructor nor update sets it.
   */
  private HvacMode _mode;

  /**
   * Temperature descriptor from the metadata. update writes its value and flags only when it is
   * not null.
   */
  protected NumericData _temperature;
  /**
   * Command keys shared with the subclasses for their key/value commands.
   */
  protected static String CMD_NAME_THERMIC_LEVEL = "thermicLevel";
  protected static String CMD_NAME_SETPOINT = "setpoint";
  private HvacType _type;

  private Logger log = LoggerFactory.getLogger(AppHvacEndpointUtils.class);

  /**
   * Reads only metadata here; the live values and defaults stay unset until setIEndpoint or update
   * runs.
   */
  public AppHvacEndpointUtils(String data) {
    this.getAuthorizationFromMetadata(data);
    this.getModeFromMetadata(data);
    _temperature = TydomParser.getNumericMetadata(data, "name", "temperature");
  }

  // Loads the equipment defaults from the endpoint data
  @Override
  public void setIEndpoint(IEndpoint endpoint)
  {
    super.setIEndpoint(endpoint);
    this.getEquipmentDefaults(endpoint.getData());
  }

  @Override
  public AppUsage getUsage() {
    return AppUsage.hvac;
  }


  /**
   * Recomputes every default from the given data. Each TydomParser.HvacThermicDefault whose named
   * boolean is true is kept by name, so a default that clears on a later read drops out of the
   * list.
   */
  public void getEquipmentDefaults(String data) {
    _thermicDefaults = new ArrayList<>();

    for (TydomParser.HvacThermicDefault d : TydomParser.HvacThermicDefault.values()) {
      if (TydomParser.getBooleanDataValue(data, "name", d._default)) {
        _thermicDefaults.add(d._default);
      }
    }

    _issue_open = TydomParser.getBooleanDataValue(data, "name", "openingDetected");
    _anti_frost = TydomParser.getBooleanDataValue(data, "name", "antifrostOn");
    // Absence is derived rather than read: it is true only when the current hvacMode string equals
    // the ANTI_FROST name.
    _absence = TydomParser.getStringDataValue(data, "name", "hvacMode").equals(HvacMode.ANTI_FROST.name());
  }

  /**
   * Returns the field itself, which is empty before any data has been read.
   */
  public List<String> getDefaults() {
    if (_thermicDefaults == null) {
      _thermicDefaults = new ArrayList<>();
    }
    return _thermicDefaults;
  }

  /**
   * Allows setting authorizations according to the list above
   */
  public void setAuthorizationFlags(int authorization) {
    // A non-zero argument is ORed into the existing mask, so bits only accumulate, and zero is the
    // one way to clear it. Example: a mask of 1, then 4, gives 5; then 0 gives 0.
    _authorizationFlags = (authorization != 0) ? (_authorizationFlags | authorization) : 0;
  }

  /**
   * Allows getting authorizations according to the list above
   */
  public int getAuthorizationFlags() {
    return _authorizationFlags;
  }

  public void setAuthorization(int authorization) {
    // Unlike the flags, each update replaces the current authorization, and an unrecognised value
    // maps to 0, which clears all bits.
    _authorization = authorization;
  }

  public int getAuthorization() {
    return _authorization;
  }

  public void setMode(HvacMode mode) {
    _mode = mode;
  }

  public HvacMode getMode() {
    return _mode;
  }

  /**
   * Get flags with the list of modes useful for the corresponding device
   */
  public int getModeFlags() {
    return _modeFlags;
  }

  /**
   * Set flags with the list of modes useful for the corresponding device
   */
  public void setModeFlags(int modeFlags) {
    _modeFlags = modeFlags;
  }

  /**
   * Set to which subclasses the endpoint belongs
   */
  public void setType(HvacType type) {
    _type = type;
  };

  /**
   * Get what subclasses the endpoint belongs to
   */
  public HvacType getType() {
    return _type;
  };

  public void setThermicLevelState(HvacThermicLevelState level) {
    _thermicLevel = level;
  }

  public HvacThermicLevelState getThermicLevelState() {
    return _thermicLevel;
  }

  /**
   * These three hold the results of the last getEquipmentDefaults call: openingDetected,
   * antifrostOn, and the anti-frost mode check.
   */
  public boolean getIssueOpen() {
    return _issue_open;
  }

  public boolean getAntiFrost() {
    return _anti_frost;
  }

  public boolean getAbsence() {
    return _absence;
  }

  @Override
  public void update(String data) {
    //thermicLevel
    setThermicLevelState(HvacThermicLevelState.getLevel(TydomParser.getStringDataValue(data, "name", "thermicLevel")));

    // A numeric read also sets the parser's unknown flag, so that flag is only meaningful right
    // after the read it concerns.
    double temperature = TydomParser.getNumericDataValue(data, "name", "temperature");
    JSONObject jsonSetpoint = TydomParser.getJsonObjectFromName(data, "setpoint");
    JSONObject jsonThermicLevel = TydomParser.getJsonObjectFromName(data, "thermicLevel");
    TydomParser.getStringDataValue(data, "name", "thermicLevel");

    EndpointData dataThermicLevel = new EndpointData(jsonThermicLevel);
    EndpointData dataSetpoint = new EndpointData(jsonSetpoint);
    boolean isUnknown;
    boolean isValid;

    // With a setpoint present, validity comes from the thermic level when it has a value and from
    // the setpoint otherwise, and the unknown state comes from the setpoint read only in that
    // second case. Without a setpoint, the thermic level decides both.
    if(jsonSetpoint != null) {
      // reading the setpoint sets the parser's unknown flag read below
      TydomParser.getNumericDataValue(data, "name", "setpoint");
      isUnknown = TydomParser.isUnknownValue();

      // String.valueOf turns both a Java null and a JSON null into the text "null", and either one
      // counts here as no thermic level value.
      if("null".equals(String.valueOf(dataThermicLevel.getValue()))) {
        isValid = dataSetpoint.isValid();
      } else {
        isUnknown = false;
        isValid = dataThermicLevel.isValid();
      }
    } else {
      isUnknown = "null".equals(String.valueOf(dataThermicLevel.getValue()));
      isValid = dataThermicLevel.isValid();
    }

    // The flags are stored on the temperature descriptor, which is where the setpoint subclass
    // reads its validity and unknown state.
    if (_temperature != null) {
      _temperature.setValue(temperature);
      _temperature.setIsValidValue(isValid);
      _temperature.setIsUnknownValue(isUnknown);
    }

    // The current authorization is replaced on every update, while the allowed mask from the
    // metadata is left unchanged.
    this.getAuthorizationFromData(data);
    this.getEquipmentDefaults(data);
  }

  private void getAuthorizationFromMetadata(String data) {
    // Reads the enum list from the metadata, meaning every authorization the device accepts, and
    // ORs their bits; unrecognised names add nothing.
    ArrayList<String> enumValues = TydomParser.getEnumStringMetadata(data, "name", "authorization");
    int result = 0;
    for (int i = 0; i < enumValues.size(); i++) {
      result |= this.getAuthorizationFlagsFromTydomEnum(enumValues.get(i));
    }
    // The mask starts at 0, so this stores the computed OR; a result of 0 clears the mask to 0.
    this.setAuthorizationFlags(result);
  }

  private void getAuthorizationFromData(String data) {
    String strAuthorization = TydomParser.getStringDataValue(data, "name", "authorization");
    int authorization = this.getAuthorizationFlagsFromTydomEnum(strAuthorization);
    this.setAuthorization(authorization);
  }

  /**
   * Compares against the enum constant names, exactly and case-sensitively; for example, "HEATING"
   * gives 2 and "heating" gives 0.
   */
  private int getAuthorizationFlagsFromTydomEnum(String enumValue) {
    if (enumValue.equals(HvacAuthorization.STOP.name())) {
      return HVACAUTHORIZATION_STOP;
    } else if (enumValue.equals(HvacAuthorization.HEATING.name())) {
      return HVACAUTHORIZATION_HEATING;
    } else if (enumValue.equals(HvacAuthorization.COOLING.name())) {
      return HVACAUTHORIZATION_COOLING;
    } else {
      return 0;
    }
  }

  /**
   * Follows the same OR pattern as the authorization metadata; for example, ["STOP", "ANTI_FROST"]
   * gives 5, and unknown names add nothing.
   */
  private void getModeFromMetadata(String data) {
    ArrayList<String> enumValues = TydomParser.getEnumStringMetadata(data, "name", "hvacMode");
    int result = 0;
    for (int i = 0; i < enumValues.size(); i++) {
      result |= this.getModeFlagsFromTydomEnum(enumValues.get(i));
    }
    this.setModeFlags(result);
  }

  private int getModeFlagsFromTydomEnum(String enumValue) {
    if (enumValue.equals(HvacMode.STOP.name())) {
      return HVACMODE_STOP;
    } else if (enumValue.equals(HvacMode.NORMAL.name())) {
      return HVACMODE_NORMAL;
    } else if (enumValue.equals(HvacMode.ANTI_FROST.name())) {
      return HVACMODE_ANTIFROST;
    } else {
      return 0;
    }
  }

  /**
   * Returns a one-item JSON array string whose object has the name "authorization" and the given
   * value. A JSONException is only printed, and the array is still returned with whatever was put
   * so far.
   */
  public String getAuthorizationJsonData(String authorization)
  {
    JSONObject jsonLevel = new JSONObject();
    try
    {
      jsonLevel.put("name", "authorization");
      jsonLevel.put("value", authorization);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    JSONArray arrayLevel = new JSONArray();
    arrayLevel.put(jsonLevel);

    return arrayLevel.toString();
  }

  /**
   * Has the same shape as getAuthorizationJsonData but uses the name "hvacMode", and logs the
   * request at debug level.
   */
  public String getHvacModeJsonData(String hvacMode)
  {
    JSONObject jsonLevel = new JSONObject();
    try
    {
      jsonLevel.put("name", "hvacMode");
      jsonLevel.put("value", hvacMode);
      log.debug("[getHvacModeJsonData] Json request is {}", jsonLevel.toString());
    } catch (JSONException e) {
      e.printStackTrace();
      log.debug("[getHvacModeJsonData] Could not create Json request!!");
    }
    JSONArray arrayLevel = new JSONArray();
    arrayLevel.put(jsonLevel);

    return arrayLevel.toString();
  }


  /**
   * Does nothing here; the setpoint subclass overrides it to store the descriptor.
   */
  public void setTemperature(NumericData temperature)
  {
  }

  /**
   * Double.MIN_VALUE is the smallest positive double, not the most negative one.
   */
  public double getTemperature()
  {
    return Double.MIN_VALUE;
  }

  /**
   * Overridden by subclasses to report the valid state of the value
   * @return if the hvac is in an valid state
   */
  public boolean valueIsValid()
  {
    return false;
  }

  /**
   * Overridden by subclasses to report the unknown state of the value
   * @return if the hvac is in an unknown state
   */
  public boolean valueIsUnknown()
  {
    return true;
  }
}
