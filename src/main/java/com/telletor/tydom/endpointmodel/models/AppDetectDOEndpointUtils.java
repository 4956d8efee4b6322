/*
 * Turns a detector endpoint's intrusionDetect boolean into an open or closed state, using the
 * window state and flags inherited from AppDetectEndpointUtils. The constructor fixes the detect
 * type to DO. setIEndpoint stores the endpoint and runs update, which sets the state first and
 * then lets the inherited getAllDefaultsAndInfos read the rest of the same data.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDetectDOEndpointUtils    extends AppDetectEndpointUtils {

		  private Logger log = LoggerFactory.getLogger(AppDetectDOEndpointUtils.class);
		  
		  public AppDetectDOEndpointUtils() {
		    this.detectType = DetectType.DO;
		  }

		  @Override
		  public void setIEndpoint(IEndpoint endpoint) {
		    super.setIEndpoint(endpoint);
		    update(endpoint.getData());
		  }
		  
		  @Override
		  public void update(String data) {
			  log.debug("[update] Update with data {}", data);
			  _windowState = getPosition(data);
			  log.debug("[update] do state : {}", _windowState);
			  getAllDefaultsAndInfos(data);
		  }

		  /**
		   * true maps to OPEN and false to CLOSE. A missing attribute or a null value gives
		   * UNKNOWN and raises the unknown flag, leaving the valid flag as it was. The value is
		   * cast to Boolean, so a non-boolean value throws ClassCastException.
		   */
		  private WindowState getPosition(String data) {
		    WindowState windowState = WindowState.UNKNOWN;
		    JSONObject jsonObject = TydomParser.getJsonObjectFromName(data, "intrusionDetect");

		    if (jsonObject == null) {
		      this._windowStateIsUnknown = true;
		      return windowState;
		    }

		    EndpointData endpointData = new EndpointData(jsonObject);

		    if (endpointData.getValue() == null) {
		      this._windowStateIsUnknown = true;
		      return windowState;
		    }
		    
		    this._windowStateIsValid = endpointData.isValid();
		    this._windowStateIsUnknown = false;
		    return ((Boolean)endpointData.getValue()).booleanValue() ? WindowState.OPEN : WindowState.CLOSE;
		}

		  /**
		   * Always returns one pair: CMD_NAME_DO_STATE with the text "OPEN".
		   */
		  @Override
		  public List<Pair> getKeysValuesCommand() {
		    List<Pair> keysValues = new ArrayList<Pair>();
		    keysValues.add(new Pair(CMD_NAME_DO_STATE, String.valueOf(WindowState.OPEN)));
		    return keysValues;
		  }
  }
