/*
 * Maps gate metadata to a trigger, on/off or dimmer model from the level entry and the levelCmd
 * list. Repeater meta is handled first, and everything else is sent to AppUnknownFactory.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateOnOffEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppGateTriggerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppGateFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppGateFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		NumericData data= TydomParser.getNumericMetadata(meta, "name", "level");
		ArrayList<String> list= TydomParser.getEnumStringMetadata(meta, "name", "levelCmd");
		// A TOGGLE first command takes priority over any level data and sets the gate trigger flag
		// that isTrigger reads.
		if ((list != null) && (list.size() != 0) && (list.get(0).equals("TOGGLE"))) {
			AppGateTriggerEndpointUtils appTrigger= new 	AppGateTriggerEndpointUtils();
			appTrigger.setIsTriggerGate();
			return appTrigger;
		}
		if (data != null) {
			// Only steps of exactly 100.0 (on/off) and 1.0 (dimmer) are recognized; a step such as
			// 10.0 falls through to the unknown fallback.
			if (data.getStep() == 100.0) 
				return new 	AppGateOnOffEndpointUtils(data);
			if (data.getStep() == 1.0) 
				return new 	AppGateDimmerEndpointUtils(data);
		}
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}

}
