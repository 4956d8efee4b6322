/*
 * Holds the parsed state of an alarm endpoint: the parent alarm fields plus eight zone states,
 * four IRV states, six boolean flags, and zone and irVideo labels. setIEndpoint stores the
 * endpoint, then passes its data string to update and its complex data string to updateCData.
 * update lets the parent parse first, then fills the state arrays and flags through TydomParser
 * lookups by attribute name. updateCData rebuilds both label arrays from the "label" object.
 * Static helpers build name/JSON-string pairs for outgoing commands and decode a command response
 * into an AlarmCommandResult, while the getters take 1-based ids and return whatever the last
 * update stored.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppAlarmTyxalPlusEndpointUtils  extends AppAlarmEndpointUtils {
	
	  private static Logger log = LoggerFactory.getLogger(AppAlarmTyxalPlusEndpointUtils.class);

	  /**
	   * Zone state decoded from the text value of a zoneNState attribute.
	   */
	  public static enum ZoneState {
	    UNUSED,
	    ON,
	    OFF,
	    UNKNOWN;

	    /**
	     * valueOf is case-sensitive and throws on null or on any unlisted text, and both cases
	     * fall back to UNKNOWN, so "ON" gives ON but "on" or null gives UNKNOWN.
	     */
	    public static ZoneState getZoneState(String zoneState) {
	      try {
	        return ZoneState.valueOf(zoneState);
	      } catch(Exception e) {
	        return UNKNOWN;
	      }
	    }
	  };
	  
	  public static enum IRVState {
	    AVAILABLE,
	    LOCKED,
	    UNAVAILABLE,
	    UNKNOWN;
	    
	    /**
	     * Same fallback as ZoneState.getZoneState: null, or any text that is not exactly a
	     * constant name, yields UNKNOWN.
	     */
	    public static IRVState getIRVState(String irvState) {
	      try {
	        return IRVState.valueOf(irvState);
	      } catch(Exception e) {
	        return UNKNOWN;
	      }
	    }
	  };
	  
	  public static enum CmdResult {
	    ACK,
	    NO_ACK,
	    DENIED,
	    DENIED_INSTALL_CODE,
	    UNKNOWN;
	    
	    /**
	     * Unlisted or null result text yields UNKNOWN.
	     */
	    public static CmdResult getCmdResult(String cmdResult) {
	      try {
	        return CmdResult.valueOf(cmdResult);
	      } catch(Exception e) {
	        return UNKNOWN;
	      }
	    }
	  };
	  
	  public static enum AuthentResult {
		  RESTRAINT,
		  USER,
		  INSTALLER,
		  WRONG_PWD,
		  NA,
		  UNKNOWN;

		  /**
		   * Unlisted or null authent text yields UNKNOWN.
		   */
		  public static AuthentResult getAuthentResult(String authentResult) {
			  try {
				  return AuthentResult.valueOf(authentResult);
			  } catch(Exception e) {
				  return UNKNOWN;
			  }
		  }
	  }

	  /**
	   * Pairs the command outcome with the authentication outcome read from one command response;
	   * built by getAlarmCommandResult.
	   */
	  public static class AlarmCommandResult {
		  private CmdResult _cmdResult;
		  private AuthentResult _authentResult;

		  public AlarmCommandResult(CmdResult cmdResult, AuthentResult authentResult) {
			  _cmdResult = cmdResult;
			  _authentResult = authentResult;
		  }

		  public CmdResult getCmdResult() {
			  return _cmdResult;
		  }

		  public AuthentResult getAuthentResult() {
			  return _authentResult;
		  }
	  }

	  /**
	   * Non-static inner class, so it is created from an instance method (getZonesLabel); number
	   * is -1 and the names are null when the label JSON omits them.
	   */
	  public class ZoneLabel {
	    private int _id;
	    private String _nameStd;
	    private int _number;
	    private String _nameCustom;

	    public ZoneLabel(int id, String nameStd, int number, String nameCustom) {
	      _id = id;
	      _nameStd = nameStd;
	      _number = number;
	      _nameCustom = nameCustom;
	    }

	    public int getId() {
	      return _id;
	    }

	    public String getNameStd() {
	      return _nameStd;
	    }

	    public int getNumber() {
	      return _number;
	    }

	    public String getNameCustom() {
	      return _nameCustom;
	    }
	  }
	  
	  /**
	   * Non-static inner class built by getIrVideosLabel; number is -1 and the strings are null
	   * for keys absent from the JSON.
	   */
	  public class IrVideoLabel {
	    private int _id;
	    private String _typeShort;
	    private String _typeLong;
	    private String _nameStd;
	    private int _number;
	    private String _nameCustom;

	    public IrVideoLabel(int id, String typeShort, String typeLong, String nameStd, int number, String nameCustom) {
	      _id = id;
	      _typeShort = typeShort;
	      _typeLong = typeLong;
	      _nameStd = nameStd;
	      _number = number;
	      _nameCustom = nameCustom;
	    }

	    public int getId() {
	      return _id;
	    }
	    
	    public String getTypeShort() {
	      return _typeShort;
	    }
	    
	    public String getTypeLong() {
	      return _typeLong;
	    }

	    public String getNameStd() {
	      return _nameStd;
	    }

	    public int getNumber() {
	      return _number;
	    }

	    public String getNameCustom() {
	      return _nameCustom;
	    }
	  }

	  /**
	   * Indexed by zone id minus one: slot 0 holds zone 1 and slot 7 holds zone 8. Entries stay
	   * null until update runs with non-null data.
	   */
	  private ZoneState[] _zoneStateArray = new ZoneState[8];
	  /**
	   * Slots 0 to 3 hold IRV ids 1 to 4.
	   */
	  private IRVState[] _irvStateArray = new IRVState[4];
	  private boolean _isUnackedEvent;
	  private boolean _videoLinkDefect;
	  private boolean _remoteSurveyDefect;
	  private boolean _simDefect;
	  private boolean _networkDefect;
	  private boolean _inactiveProduct;
	  /**
	   * Replaced as a whole by updateCData; until then all eight entries are null.
	   */
	  private ZoneLabel[] _zoneLabelArray = new ZoneLabel[8];
	  /**
	   * Starts empty so getIrVideosLabel returns an empty array rather than null before any
	   * complex data arrives.
	   */
	  private IrVideoLabel[] _irVideosLabelArray = new IrVideoLabel[0];

	  @Override
	  public void setIEndpoint(IEndpoint endpoint) {
	    // Refreshes both the plain data and the complex data from the new endpoint; update and
	    // updateCData each return early on a null string, which keeps their previous values.
	    super.setIEndpoint(endpoint);
	    update(endpoint.getData());
	    updateCData(endpoint.getCData());
	  }

	  @Override
	  public void update(String data) {
		// With null data nothing is parsed, not even by the parent, so all previous zone, IRV and
		// flag values are kept.
		if (data == null) {
	    	log.warn("No data for device {}", _endpoint.getName());
	    	return;
	    }
	    super.update(data);
	    // Each call looks up its own attribute by id, so a zone missing from data becomes UNKNOWN
	    // rather than keeping its last value.
	    _zoneStateArray[0] = getZoneState(data, 1);
	    _zoneStateArray[1] = getZoneState(data, 2);
	    _zoneStateArray[2] = getZoneState(data, 3);
	    _zoneStateArray[3] = getZoneState(data, 4);
	    _zoneStateArray[4] = getZoneState(data, 5);
	    _zoneStateArray[5] = getZoneState(data, 6);
	    _zoneStateArray[6] = getZoneState(data, 7);
	    _zoneStateArray[7] = getZoneState(data, 8);
	    _irvStateArray[0] = getIRVState(data, 1);
	    _irvStateArray[1] = getIRVState(data, 2);
	    _irvStateArray[2] = getIRVState(data, 3);
	    _irvStateArray[3] = getIRVState(data, 4);
	    // Flags are read by attribute name through the inherited getBooleanValue.
	    _isUnackedEvent = getBooleanValue(data, "unackedEvent");
	    _videoLinkDefect = getBooleanValue(data, "videoLinkDefect");
	    _remoteSurveyDefect = getBooleanValue(data, "remoteSurveyDefect");
	    _simDefect = getBooleanValue(data, "simDefect");
	    _networkDefect = getBooleanValue(data, "networkDefect");
	    _inactiveProduct = getBooleanValue(data, "inactiveProduct");
	  }
	  
	  /**
	   * Both label arrays are rebuilt from scratch on each non-null call; a cData without a label
	   * object yields eight null zone labels and an empty irVideo array.
	   */
	  public void updateCData(String cData) {
		  if (cData == null) {
			  log.warn("No complex data for device {}", _endpoint);
			  return;
		  }
		  _zoneLabelArray = getZonesLabel(cData);
		  _irVideosLabelArray = getIrVideosLabel(cData);
	  }
	  
	  /**
	   * zoneId is 1-based: ids 1 to 8 map to slots 0 to 7, and any other value throws
	   * ArrayIndexOutOfBoundsException. The result is null if update has not yet run with data.
	   */
	  public ZoneState getZoneState(int zoneId) {
	    return _zoneStateArray[zoneId - 1];
	  }
	  
	  /**
	   * irvId 1 to 4 maps to slots 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
	   */
	  public IRVState getIRVState(int irvId) {
	    return _irvStateArray[irvId - 1];
	  }
	  
	  /**
	   * Uses the same 1-based mapping; the slot is null when no label was stored at that index.
	   */
	  public ZoneLabel getZoneLabel(int zoneId) {
	    return _zoneLabelArray[zoneId - 1];
	  }
	  
	  /**
	   * Returns the stored array itself, so callers share and can alter the same instance; some
	   * entries may be null.
	   */
	  public IrVideoLabel[] getIrVideosLabel() {
	    return _irVideosLabelArray;
	  }

	  public boolean isUnackedEvent() {
	    return _isUnackedEvent;
	  }
	  
	  public boolean isVideoLinkDefect() {
	    return _videoLinkDefect;
	  }

	  public boolean isRemoteSurveyDefect() {
	    return _remoteSurveyDefect;
	  }

	  public boolean isSimDefect() {
	    return _simDefect;
	  }

	  public boolean isNetworkDefect() {
	    return _networkDefect;
	  }

	  public boolean isInactiveProduct() {
	    return _inactiveProduct;
	  }
	  
	  /**
	   * Builds the command name with a JSON body holding only the password, for example pwd "1234"
	   * gives ("authentCmd", {"pwd":"1234"}). On JSONException the name is kept with a null body.
	   */
	  public static Pair<String, String> getAuthentCmdParameter(String pwd) {
	    try {
	      return new Pair<String, String>("authentCmd", new JSONObject().put("pwd", pwd).toString());
	    } catch (JSONException e) {
	      log.error("Impossible to get authentification command parameter");
	      return new Pair<String, String>("authentCmd", null);
	    }
	  }
	  
	  /**
	   * Same shape as the authentication parameter, under the name ackEventCmd.
	   */
	  public static Pair<String, String> getAckEventCmdParameter(String pwd) {
	    try {
	      return new Pair<String, String>("ackEventCmd", new JSONObject().put("pwd", pwd).toString());
	    } catch (JSONException e) {
	      log.error("Impossible to get acknowledge event command parameter");
	      return new Pair<String, String>("ackEventCmd", null);
	    }
	  }
	  
	  /**
	   * Combines the command value and the password in one JSON body under the name alarmCmd, with
	   * a null body on JSONException.
	   */
	  public static Pair<String, String> getAlarmCmdParameter(AppAlarmEndpointUtils.CmdParam value, String pwd) {
	    try {
	      JSONObject jsonObject = new JSONObject();
	      jsonObject.put("value", value);
	      jsonObject.put("pwd", pwd);
	      return new Pair<String, String>("alarmCmd", jsonObject.toString());
	    } catch (JSONException e) {
	      log.error("Impossible to get alarm command parameter");
	      return new Pair<String, String>("alarmCmd", null);
	    }
	  }
	  
	  /**
	   * The body carries only the numeric irVideo id, for example 2 gives {"irvId":2}; no password
	   * is sent.
	   */
	  public static Pair<String, String> getIrvCmdParameter(int irvId) {
	    try {
	      JSONObject jsonObject = new JSONObject();
	      jsonObject.put("irvId", irvId);
	      return new Pair<String, String>("irvCmd", jsonObject.toString());
	    } catch (JSONException e) {
	      log.error("Impossible to get irv command parameter");
	      return new Pair<String, String>("irvCmd", null);
	    }
	  }
	  
	  /**
	   * zones are copied in list order into a JSON array, for example [1,3] gives "zones":[1,3]
	   * next to value and pwd; a null list throws NullPointerException, which the JSONException
	   * handler does not catch.
	   */
	  public static Pair<String, String> getZoneCmdParameter(AppAlarmEndpointUtils.CmdParam value, List<Integer> zones, String pwd) {
	    try {
	      JSONObject jsonObject = new JSONObject();
	      jsonObject.put("value", value);
	      jsonObject.put("pwd", pwd);
	      JSONArray zoneArray = new JSONArray();

	      for (Integer zone : zones) {
	        zoneArray.put(zone);
	      }

	      jsonObject.put("zones", zoneArray);
	      return new Pair<String, String>("zoneCmd", jsonObject.toString());
	    } catch (JSONException e) {
	      log.error("Impossible to get zone command parameter");
	      return new Pair<String, String>("zoneCmd", null);
	    }
	  }

	  /**
	   * Expects a values object holding result and authent strings, for example
	   * {"values":{"result":"ACK","authent":"USER"}} gives ACK and USER. Missing keys or malformed
	   * JSON yield UNKNOWN for both fields, while an unrecognised string yields UNKNOWN for that
	   * field only.
	   */
	  public static AlarmCommandResult getAlarmCommandResult(String response) {
	    try {
	      JSONObject jsonObject = new JSONObject(response);
	      JSONObject values = jsonObject.getJSONObject("values");
	      String cmdResult = values.getString("result");
	      String authentResult = values.getString("authent");
	      CmdResult cmdResultEnum = CmdResult.getCmdResult(cmdResult);
	      AuthentResult authentResultEnum = AuthentResult.getAuthentResult(authentResult);
	      return new AlarmCommandResult(cmdResultEnum, authentResultEnum);
	    } catch (JSONException e) {
	      e.printStackTrace();
	      return new AlarmCommandResult(CmdResult.UNKNOWN, AuthentResult.UNKNOWN);
	    }
	  }

	  /**
	   * Maps ids 1 to 8 to the attributes zone1State to zone8State, and any other id returns
	   * UNKNOWN. A missing attribute or a null value also gives UNKNOWN. The value is cast to
	   * String, so a non-string value throws ClassCastException.
	   */
	  private ZoneState getZoneState(String data, int id) {
	    ZoneState zoneState = ZoneState.UNKNOWN;
	    JSONObject jsonObject = null;

	    switch(id) {
		    case 1:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone1State");
		      break;
		    case 2:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone2State");
		      break;
		    case 3:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone3State");
		      break;
		    case 4:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone4State");
		      break;
		    case 5:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone5State");
		      break;
		    case 6:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone6State");
		      break;
		    case 7:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone7State");
		      break;
		    case 8:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "zone8State");
		      break;
	    }

	    if (jsonObject == null) {
	      return zoneState;
	    }

	    EndpointData endpointData = new EndpointData(jsonObject);

	    if (endpointData.getValue() == null) {
	      return zoneState;
	    }

	    return ZoneState.getZoneState((String)endpointData.getValue());
	  }
	  
	  /**
	   * Same pattern as the zone lookup, using irv1State to irv4State for ids 1 to 4.
	   */
	  private IRVState getIRVState(String data, int id) {
	    IRVState irvState = IRVState.UNKNOWN;
	    JSONObject jsonObject = null;

	    switch(id) {
		    case 1:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "irv1State");
		      break;
		    case 2:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "irv2State");
		      break;
		    case 3:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "irv3State");
		      break;
		    case 4:
		      jsonObject = TydomParser.getJsonObjectFromName(data, "irv4State");
		      break;
	    }

	    if (jsonObject == null) {
	      return irvState;
	    }

	    EndpointData endpointData = new EndpointData(jsonObject);

	    if (endpointData.getValue() == null) {
	      return irvState;
	    }

	    return IRVState.getIRVState((String)endpointData.getValue());
	  }

	  /**
	   * Reads label.values.zones from the complex data. Each kept entry is stored at the index
	   * given by its own id, not by its array position, so a JSON id of 3 lands in slot 3, which
	   * getZoneLabel(4) reads.
	   */
	  private ZoneLabel[] getZonesLabel(String cDataJsonString) {
		  ZoneLabel[] zones = new ZoneLabel[8];
		  JSONObject jsonObject = TydomParser.getJsonObjectFromName(cDataJsonString, "label");
		  if (jsonObject == null) {
			  return zones;
		  }

		  try {
			  JSONObject jsonValues = jsonObject.getJSONObject("values");
			  if (jsonValues != null) {
				  JSONArray zoneArray = jsonValues.getJSONArray("zones");
				  for (int i = 0; i < zoneArray.length(); i++) {
					  // Only the first eight positions are read; later ones are logged and
					  // skipped.
					  if (i > 7) {
						  log.warn("Zone at position {} not managed (position > 7)", i);
						  continue;
					  }
					  JSONObject zoneLabel = zoneArray.getJSONObject(i);
					  if (!zoneLabel.has("id")) {
						  log.warn("Missing zone id in zone: {}", i);
						  continue;
					  }
					  int zoneId = zoneLabel.getInt("id");
					  String nameStd = null;
					  int number = -1;
					  String nameCustom = null;

					  if (zoneLabel.has("nameStd")) {
						  nameStd = zoneLabel.getString("nameStd");
					  }
					  if (zoneLabel.has("number")) {
						  number = zoneLabel.getInt("number");
					  }
					  if (zoneLabel.has("nameCustom")) {
						  nameCustom = zoneLabel.getString("nameCustom");
					  }

					  // The slot is the label's id, so ids must lie in 0 to 7 or the store throws
					  // ArrayIndexOutOfBoundsException.
					  zones[zoneId] = new ZoneLabel(zoneId, nameStd, number, nameCustom);
				  }
			  }
		  } catch (JSONException e) {
			  // Labels stored before the failing entry are still returned.
			  log.error("Error while parsing cdata json content");
			  e.printStackTrace();
		  }
		  return zones;
	  }
	  
	  /**
	   * Reads label.values.irVideo when present, with one slot per array entry in array order;
	   * entries without an id leave their slot null. Without a label object or an irVideo key the
	   * result is empty.
	   */
	  private IrVideoLabel[] getIrVideosLabel(String cDataJsonString) {
	    IrVideoLabel[] irVideos = new IrVideoLabel[0];
	    JSONObject jsonObject = TydomParser.getJsonObjectFromName(cDataJsonString, "label");
	    if (jsonObject == null) {
	      return irVideos;
	    }

	    try {
	      JSONObject jsonValues = jsonObject.getJSONObject("values");
	      if (jsonValues != null) {
	        if (jsonValues.has("irVideo")) {
	          JSONArray irVideoArray = jsonValues.getJSONArray("irVideo");
	          // Sized before parsing so slots match JSON positions; a JSONException part way
	          // through leaves the later slots null.
	          irVideos = new IrVideoLabel[irVideoArray.length()];
	          if (irVideoArray.length() > 0) {
		          for (int i = 0; i < irVideoArray.length(); i++) {
		            JSONObject irVideoLabel = irVideoArray.getJSONObject(i);
		            if (!irVideoLabel.has("id")) {
		              log.warn("Missing zone id in irVideo: {}", i);
		              continue;
		            }
		            int id = irVideoLabel.getInt("id");
		            String nameStd = null;
		            String typeShort = null;
		            String typeLong = null;
		            int number = -1;
		            String nameCustom = null;
		            
		            if (irVideoLabel.has("nameStd")) {
		              nameStd = irVideoLabel.getString("nameStd");
		            }
		            if (irVideoLabel.has("typeShort")) {
		              typeShort = irVideoLabel.getString("typeShort");
		            }
		            if (irVideoLabel.has("typeLong")) {
		              typeLong = irVideoLabel.getString("typeLong");
		            }
		            if (irVideoLabel.has("number")) {
		              number = irVideoLabel.getInt("number");
		            }
		            if (irVideoLabel.has("nameCustom")) {
		              nameCustom = irVideoLabel.getString("nameCustom");
		            }
		            irVideos[i] = new IrVideoLabel(id, typeShort, typeLong, nameStd, number, nameCustom);
		          }
	          }
	        }
	      }
	    } catch (JSONException e) {
	      log.error("Error while parsing cdata json content");
	      e.printStackTrace();
	    }
	    return irVideos;
	  }
}
