/*
 * Builds a garage door model after the shared repeater check. It tries the light protocol (level
 * and levelCmd entries) and then the shutter protocol (position and positionCmd entries) on the
 * same meta. Each protocol first looks for a command list starting with TOGGLE, then uses the step
 * of the numeric data to pick on/off or dimmer.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorDimmerLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorDimmerShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorOnOffLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorOnOffShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGarageDoorTriggerLightEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class 					AppGarageDoorFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppGarageDoorFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		// REPEATER
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		AppEndpointUtils appLight= getAppEndpointLight(usage, name, meta, cmeta);
		// The shutter protocol is tried only when the light lookup lands on an unknown model.
		if (! (appLight instanceof AppUnknownEndpointUtils)) 
			return appLight;
		// otherwise try the shutter protocol
		return getAppEndpointShutter(usage, name, meta, cmeta);
	}
	
	private AppEndpointUtils getAppEndpointLight(String usage, String name, String meta, String cmeta)
	{
		NumericData data= TydomParser.getNumericMetadata(meta, "name", "level");
		ArrayList<String> list= TydomParser.getEnumStringMetadata(meta, "name", "levelCmd");
		// A levelCmd list whose first value is TOGGLE yields the trigger model flagged as a garage
		// door trigger, even when level data is also present.
		if ((list != null) && (list.size() != 0) && (list.get(0).equals("TOGGLE"))) {
			AppGarageDoorTriggerLightEndpointUtils appTrigger= new 	AppGarageDoorTriggerLightEndpointUtils();
			appTrigger.setIsTriggerGarageDoor();
			return appTrigger;
		}
		if (data != null) {
			// A step of 100.0 gives on/off, and any other step, for example 1.0, gives the dimmer
			// model, so present level data never reaches the default.
			if (data.getStep() == 100.0) 
				return new 	AppGarageDoorOnOffLightEndpointUtils(data);
			if (data.getStep() != 100.0) 
				return new 	AppGarageDoorDimmerLightEndpointUtils(data);
		}
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}
	
	private AppEndpointUtils getAppEndpointShutter(String usage, String name, String meta, String cmeta)
	{
		NumericData data= TydomParser.getNumericMetadata(meta, "name", "position");
		ArrayList<String> list= TydomParser.getEnumStringMetadata(meta, "name", "positionCmd");
		// Under the shutter protocol, a TOGGLE positionCmd leads to the unknown fallback rather
		// than a trigger model.
		if ((list != null) && (list.size() != 0) && (list.get(0).equals("TOGGLE"))) {
			return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
		}
		if (data != null) {
			if (data.getStep() == 100.0) {
				AppGarageDoorOnOffShutterEndpointUtils appClassic= new 	AppGarageDoorOnOffShutterEndpointUtils(data);
				// Both shutter models are flagged as using the shutter protocol; the light models
				// are not.
				appClassic.setIsShutterProtocol();
				return appClassic;
			}
			if (data.getStep() != 100.0) {
				AppGarageDoorDimmerShutterEndpointUtils appClassic= new 	AppGarageDoorDimmerShutterEndpointUtils(data);
				appClassic.setIsShutterProtocol();
				return appClassic;
			}
		}
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}
}
