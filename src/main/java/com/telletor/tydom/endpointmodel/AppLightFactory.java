/*
 * After the repeater check, picks a light model from the step of the level entry: a dimmer below
 * 100.0, on/off at exactly 100.0.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightDimmerEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppLightOnOffEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.NumericData;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLightFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppLightFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		NumericData data= TydomParser.getNumericMetadata(meta, "name", "level");
		if (data != null) {
			// A step above 100.0, or no level data, reaches the unknown fallback; for example,
			// step 1.0 gives a dimmer and step 150.0 gives unknown.
			if (data._step < 100.0) 
				return new 	AppLightDimmerEndpointUtils(data);
			if (data._step == 100.0) 
				return new 	AppLightOnOffEndpointUtils(data);
		}
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}

}
