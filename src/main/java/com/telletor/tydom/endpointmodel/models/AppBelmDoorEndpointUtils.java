/*
 * Tracks the position of a door endpoint, parsed from its podPosition attribute. setIEndpoint
 * stores the endpoint and parses its data. update replaces the stored position, and getPosition
 * also sets the valid and unknown flags as a side effect. setDoorPosition overwrites the position
 * directly until the next update, and the command list always asks for the OPEN position.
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

public class AppBelmDoorEndpointUtils extends AppEndpointUtils {
	  private Logger log = LoggerFactory.getLogger(AppBelmDoorEndpointUtils.class);
	  
	  /**
	   * Each constant carries a fixed int code, 0 to 3 in declaration order; text from data is
	   * matched by name, not by code.
	   */
	  public static enum DoorPosition {
		    OPEN(0),
		    CLOSE(1),
		    LOCK(2),
		    UNKNOWN(3);

		    private int _value;

		    DoorPosition(int value) {
		      _value = value;
		    }

		    public int getValue() {
		      return _value;
		    }

		    /**
		     * Only an exact constant name matches; null or any other text gives UNKNOWN.
		     */
		    public static DoorPosition getPosition(String position) {
		      try {
		        return DoorPosition.valueOf(position);
		      } catch(Exception e) {
		        return UNKNOWN;
		      }
		    }
		  };

		  DoorPosition _belmDoorPosition = DoorPosition.UNKNOWN;
		  
		  /**
		   * Both flags start false and change only inside getPosition.
		   */
		  boolean _belmDoorPositionIsValid;
		  boolean _belmDoorPositionIsUnknown;
		
		  /**
		   * This command attribute name matches the attribute the position is parsed from.
		   */
		  protected static String CMD_NAME_POD_POSITION = "podPosition";


		  @Override
		  public AppUsage getUsage() {
		    return AppUsage.belmDoor;
		  }
		  
	  @Override
	  public void setIEndpoint(IEndpoint endpoint) {
	    super.setIEndpoint(endpoint);
	    update(endpoint.getData());
	  }

	  @Override
	  public void update(String data) {
		  // Data without a podPosition object resets the position to UNKNOWN instead of keeping
		  // the old one.
		  _belmDoorPosition = getPosition(data);
	  }

	  public DoorPosition getDoorPosition() {
	    return _belmDoorPosition;
	  }
	  
	  public boolean belmDoorPositionIsValid() {
		  return _belmDoorPositionIsValid;
	  }
	  
	  public boolean belmDoorPositionIsUnKnown() {
		  return _belmDoorPositionIsUnknown;
	  }
	  
	  public void setDoorPosition(DoorPosition p) {
		  _belmDoorPosition = p;
	  }

	  /**
	   * When podPosition is absent, UNKNOWN is returned and both flags keep their earlier values;
	   * when its value is null, only the unknown flag is raised. Otherwise validity comes from the
	   * data and the value's text is matched by name, for example "LOCK" gives LOCK.
	   */
	  private DoorPosition getPosition(String data) {
	    DoorPosition doorPosition = DoorPosition.UNKNOWN;
	    JSONObject jsonObject = TydomParser.getJsonObjectFromName(data, "podPosition");

	    if (jsonObject == null) {
	      return doorPosition;
	    }

	    EndpointData endpointData = new EndpointData(jsonObject);

	    if (endpointData.getValue() == null) {
	      this._belmDoorPositionIsUnknown = true;
	      return doorPosition;
	    }

	    this._belmDoorPositionIsValid = endpointData.isValid();
	    this._belmDoorPositionIsUnknown = false;
	    return DoorPosition.getPosition(endpointData.getValue().toString());
	  }

	 /**
	  * Always returns a single pair: podPosition with "OPEN", the constant's name as given by
	  * String.valueOf.
	  */
	 @Override
		  public List<Pair> getKeysValuesCommand() {
		    List<Pair> keysValues = new ArrayList<Pair>();
		    keysValues.add(new Pair(CMD_NAME_POD_POSITION, String.valueOf(DoorPosition.OPEN)));
		    return keysValues;
		  } 

}
