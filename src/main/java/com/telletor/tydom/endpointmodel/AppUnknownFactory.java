/*
 * Fallback model choice when no specific factory matched. An hvac endpoint carrying one of certain
 * named entries gets an outside-temperature model or is hidden. Other endpoints with non-trivial
 * metadata become an unknown model, and the rest are hidden.
 */
package com.telletor.tydom.endpointmodel;

import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHiddenEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppUnknownEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppUnknownFactory extends AppEndpointBaseFactory {
	private Logger log = LoggerFactory.getLogger(AppUnknownFactory.class);

	@Override
	protected AppEndpointUtils getAppEndpoint(String usage, String type, String metadata, String cMetadata) {
		if (AppUsage.hvac.name().equals(usage)) {
			if (TydomParser.getJsonObjectFromName(metadata, "outTemperature") != null)
				return new AppOutTemperatureEndpointUtils();
			if (TydomParser.getJsonObjectFromName(metadata, "hygroIn") != null)
				return new AppHiddenEndpointUtils();
			if (TydomParser.getJsonObjectFromName(metadata, "cumulativeRunningTime") != null)
				return new AppHiddenEndpointUtils();
			if (TydomParser.getJsonObjectFromName(metadata, "softVersion") != null)
				return new AppHiddenEndpointUtils();
		}
		// Strings of two characters or fewer count as empty, e.g. "[]" has length 2 and, with no
		// other metadata, leads to a hidden endpoint.
		if ((metadata != null && metadata.length() > 2) || (cMetadata != null && cMetadata.length() > 2)) {
			return new AppUnknownEndpointUtils();
		}
		return new AppHiddenEndpointUtils();
	}
}
