/*
 * Reads a detector endpoint's openState text into the inherited window state, with the detect type
 * fixed to DVI by the constructor. setIEndpoint stores the endpoint and calls update, which sets
 * the state first and then passes the same data to getAllDefaultsAndInfos.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDetectDVIEndpointUtils    extends AppDetectEndpointUtils {
		  private Logger log = LoggerFactory.getLogger(AppDetectDVIEndpointUtils.class);

		  
		  public AppDetectDVIEndpointUtils() {
		    this.detectType = DetectType.DVI;
		  }

		  @Override
		  public void setIEndpoint(IEndpoint endpoint) {
		    super.setIEndpoint(endpoint);
		    update(endpoint.getData());
		  }

		  @Override
		  public void update(String data) {
			  _windowState = getPosition(data);
			  getAllDefaultsAndInfos(data);
		  }

		  /**
		   * The text is matched by the inherited WindowState.getState. A missing attribute or a
		   * null value returns UNKNOWN without touching either flag; otherwise only the valid flag
		   * is updated.
		   */
		  private WindowState getPosition(String data) {
		    WindowState windowState = WindowState.UNKNOWN;
		    JSONObject jsonObject = TydomParser.getJsonObjectFromName(data, "openState");

		    if (jsonObject == null) {
		      return windowState;
		    }

		    EndpointData endpointData = new EndpointData(jsonObject);

		    if (endpointData.getValue() == null) {
		      return windowState;
		    }
		    
		    this._windowStateIsValid = endpointData.isValid();
		    return WindowState.getState(endpointData.getValue().toString());
		}

		  /**
		   * Always returns a single pair: CMD_NAME_DVI_STATE with the text "OPEN".
		   */
		  @Override
		  public List<Pair> getKeysValuesCommand() {
		    List<Pair> keysValues = new ArrayList<Pair>();
		    keysValues.add(new Pair(CMD_NAME_DVI_STATE, String.valueOf(WindowState.OPEN)));
		    return keysValues;
		  } 

}
