/*
 * Classifies detector endpoints (the kline door and window usages) by probing the meta for
 * podPosition, openState and intrusionDetect in that order. The first entry found decides the
 * model. A repeater-shaped meta wins before any probe, and meta with none of the entries goes to
 * AppUnknownFactory.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppDetectDOEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectDVIEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectPODEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppRepeaterEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class 		AppDetectFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppDetectFactory.class);
	
	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String name, String meta, String cmeta) {
		if (isARepeater(meta))
			return new AppRepeaterEndpointUtils();
		// POD
		JSONObject jsonPodMeta= TydomParser.getJsonObjectFromName(meta, "podPosition");
		// Probes stop at the first hit, so meta that holds both podPosition and openState becomes
		// the POD model, never DVI.
		if (jsonPodMeta != null)
			return new AppDetectPODEndpointUtils();
		// DVI
		JSONObject jsonDviMeta= TydomParser.getJsonObjectFromName(meta, "openState");
		if (jsonDviMeta != null)
			return new AppDetectDVIEndpointUtils();
		// DO
		JSONObject jsonDoMetaintrusionDetect= TydomParser.getJsonObjectFromName(meta, "intrusionDetect");
		if (jsonDoMetaintrusionDetect != null)
			return new AppDetectDOEndpointUtils();
		// default
		return new AppUnknownFactory().getAppEndpoint(usage, name, meta, cmeta);
	}
}
