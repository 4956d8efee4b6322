/*
 * Picks the model for a conso-usage endpoint. A repeater meta gives the repeater model, and meta
 * with an outTemperature entry gives the outdoor temperature model. All other meta, including meta
 * with no known entry, gives the conso model.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppConsoEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class 		AppConsoFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppConsoFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		JSONObject jsonOutTemperature= TydomParser.getJsonObjectFromName(meta, "outTemperature");
		if (jsonOutTemperature != null)
			return new AppOutTemperatureEndpointUtils();
		// Unlike the sibling factories, this one has no unknown fallback.
		return new AppConsoEndpointUtils();
	}

}
