/*
 * Maps belmDoor-usage metadata to an endpoint model. A repeater-shaped meta gives the repeater
 * model, a podPosition entry gives the door model, and anything else is handed to
 * AppUnknownFactory.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppBelmDoorFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppBelmDoorFactory.class);

	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		// Only the presence of the podPosition entry is checked; its content is not read here.
		JSONObject jsonBelmDoor= TydomParser.getJsonObjectFromName(meta, "podPosition");
		if (jsonBelmDoor != null)
			return new AppBelmDoorEndpointUtils();
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}
}
